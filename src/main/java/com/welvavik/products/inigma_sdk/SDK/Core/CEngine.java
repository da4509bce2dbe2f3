/*
 * Wraps the native SDKDecoder library for one decoding pass per camera frame. decode clears the
 * previous result and asks the native Decode for a match. If that fails and bit 0x80 of symbolMask
 * is set, it tries again on the inverted frame. It then reports to the DecodeListener: event 1
 * means data was found, and event 2 means no data or a failure, after which onDone is also called.
 * Init must run with the current symbolMask before decoding, and UnInit releases the native side.
 */
package com.welvavik.products.inigma_sdk.SDK.Core;

import com.welvavik.products.inigma_sdk.SDK.ScanEngine;

public class CEngine
{
	public static boolean isSupported()
	{
		return true;
	}

	/**
	 * decodeWithInversion treats a null return from Decode as no match and reads the type and
	 * version getters only after a non-null result.
	 */
	public native String Decode(byte[] frameData, int width, int height, int symbolMask, int qrMode);
	public native int GetSymbolType();
        public native int GetSymbolVersion();
	public native void Init(int symbolMask);
	public native void UnInit();
	
	/**
	 * Results of the last pass; decode resets them first so an earlier frame's result is never
	 * reported for a frame that fails.
	 */
	byte[] decodedData;
	public int symbolMask;
	int symbolType;
	int symbolCount;
        int symbolVersion; // Version of symbol to return to caller
	DecodeListener listener;

	public CEngine(int symbolMask, DecodeListener listener)
	{
		this.decodedData = null;
		this.symbolType = 0;
		this.symbolCount = 0;
                this.symbolVersion = 0;
		this.listener = listener;
		this.symbolMask = symbolMask;
		if (ScanEngine.initialized) LicenseKeyStore.sharedFlag++;
	}
    
    public void init()
    {
    	Init(this.symbolMask);
    }
	public void setListener(DecodeListener listener)
	{
		this.listener = listener;
	}
	/**
	 * Runs once when the class is initialized; if the library can't be loaded the error propagates
	 * and no native method can be called.
	 */
	static
	{
		System.loadLibrary("SDKDecoder");
	}
    
    public boolean decode(byte[] frame, int width, int height)
    {
        try {
        	decodedData = null;
        	symbolType = 0;
        	symbolCount = 0;
                symbolVersion = 0;
        	// The frame array may be changed in place, because the inverted retry overwrites its
        	// bytes.
        	byte[] uncodedData = decodeWithInversion(frame, width, height);

        	if ((uncodedData != null) && (uncodedData.length > 0))
            {
                // Copies the result into decodedData, which the listener callbacks then receive.
                decodedData = new byte[uncodedData.length];
                for (int i=0; i<uncodedData.length; i++)
                	decodedData[i] = uncodedData[i];

                notifyListener(1);
                return true;
            }
        } catch(Throwable ex) {
            // Both the exception path and the no-data path send event 2, but only the exception
            // path returns false; a frame with no match still returns true.
            notifyListener(2);
        	return false;
        }
        notifyListener(2);
        return true;
    }
    public void release()
    {
        UnInit();
    }
    void notifyListener(int event)
	{
    	try {
    		// dataLength is 0 whenever decodedData is null, as it is after every failed pass.
    		if (listener != null) listener.onDecode(event, symbolType, symbolCount, symbolVersion, decodedData, decodedData != null ? decodedData.length : 0);
		} catch (Throwable th) {
    		// If the listener throws, it gets one more call with event 2 so it still sees the
    		// attempt end.
    		System.out.println("Notify failed??!!! " + th.toString());
    		try {
    			if (listener != null) listener.onDecode(2, symbolType, symbolCount, symbolVersion, decodedData, decodedData != null ? decodedData.length : 0);
    		} catch (Throwable th2) {
    			System.out.println("Notify failed again??!!! " + th2.toString());
    		}
    	}
    	// onDone follows only when event 2 was requested, not when event 1 was downgraded to 2
    	// after a listener failure.
    	if ((event == 2) && (listener != null))  listener.onDone();
	}

	// Метод, который пробует извлечь и из перевернутого изображения, если не удалось извлечь
	// непосредственно из прямого
	byte[] decodeWithInversion(byte[] frame, int width, int height)
	{
		String encodedData = null;
		byte[] dec = null;

		// Обычное декодирование
		encodedData = Decode(frame, width, height, 8, 1);
		// Если настроено на распознавание перевертыша и не удалось распознать...
		if ((encodedData == null) && ((symbolMask & 0x80) != 0))
		{
			// Инвертируем изображение
			for (int i = 0, j = 0; j < height; j++)
			{
				for (int k = 0; k < width; k++)
				{
					// Inverts each of the width*height bytes, e.g. 0x10 becomes 0xEF; i advances
					// across rows, so the bytes are treated as one packed block from index 0.
					byte by = (byte)(255 - (frame[i] & 0xff));
					frame[i++] = by;  // записываем обратно в sourcedata
				}
			}

			//...и опять пытаемся декодировать
			encodedData = Decode(frame, width, height, 8, 1);
		}
		// Если, наконец, совпадение есть....
		if (encodedData != null)
		{
			dec = encodedData.getBytes();
                        // Version and type are read right after the successful Decode call whose
                        // symbol they describe.
                        symbolVersion = GetSymbolVersion();
			symbolType = GetSymbolType();
		}
                System.gc();

		return dec;
	}
}
