package com.welvavik.products.inigma_sdk.SDK.Core;

// Интерфейс обратного вызова движка распознавания
public  interface DecodeListener
{
    public void onDone(); // Событие окончания процедуры
	
    public void onDecode(int eventCode, int symbolType, int symbolCount, int symbolVersion,
                         byte[] uncodedData, int dataLength);

}
