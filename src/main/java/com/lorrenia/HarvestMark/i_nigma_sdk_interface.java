/*
 * Drives an external i-nigma barcode scanner activity through intents and reports what it returns
 * to an Observer. Start, stop and license-revoke requests all go to the same action string, each
 * with an "action" code and one shared request code. StartScanning also passes the format flags,
 * timeout, orientation lock and scan rectangle. The host activity must forward its
 * onActivityResult calls here, where results for that request code clear the scanning flag and
 * become OnDecode or OnError callbacks. If no activity answers the intent, the observer gets
 * Error_SDKNotInstalled, and other exceptions are dropped silently.
 */
package com.lorrenia.HarvestMark;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;

class i_nigma_sdk_interface {
	/**
	 * Bit flags for scanningflags that can be ORed together, for example Decode_EAN13 | Decode_QR
	 * = 10.
	 */
	public static final int Decode_EAN8 = 1;
	public static final int Decode_EAN13 = 2;
	public static final int Decode_EAN128 = 4;
	public static final int Decode_QR = 8;
	public static final int Decode_DataMatrix = 16;
	public static final int Decode_EAN39 = 32;
	public static final int Decode_PDF = 64;
	public static final int Decode_BlackOnWhite =  0x01000;
	
	/**
	 * Request code for every launch; onActivityResult ignores results that carry any other code.
	 */
	private static final int REQUET = 24609315;
	private static final int REVOKELICENSE = 6;
	private static final int STARTSCAN = 4;
	private static final int STOPSCAN = 5;
	
	
	static final String sdk_full_path = "com.lorrenia.HarvestMark.i_nigma_sdk";

	private Observer observer = null;
	private boolean scanning = false;
	
	private Activity activity = null;
	
	private int forceorientation = Orientation_Lock.LOCK_NONE;
	
	public i_nigma_sdk_interface(Activity activity, Observer o, int forceorientation)
	{
		this.activity = activity;
		this.observer = o;
		this.forceorientation = forceorientation;
	}
	
	public boolean StartScanning(Rect rect, int scanningflags, int seconds_timeout)
	{
		Log.d(Globals.TAG, "NIGMA:START_SCANNING");
		try
		{
			
			// A second call while a scan is pending sends nothing and just returns true.
			if(!scanning) {
				Intent intent = new Intent( sdk_full_path );
		        intent.putExtra("action",
		        		STARTSCAN);
		        intent.putExtra("flags", scanningflags);
		        intent.putExtra("timeout", seconds_timeout);
		        intent.putExtra("orientation",
		        		forceorientation);
		        intent.putExtra("left", rect.left);
		        intent.putExtra("right",rect.right);
		        intent.putExtra("bottom", rect.bottom);
		        intent.putExtra("top", rect.top);
		        this.activity.startActivityIfNeeded(intent, REQUET);
		        
				// Set only after the launch call returns, so a thrown exception leaves it false
				// and the method returns false.
				scanning = true;
			}
		}
		catch (ActivityNotFoundException e)
		{
			observer.OnError(Observer.Error_SDKNotInstalled);
		}
		catch (Throwable e) {// any error
		}
		
		return scanning;
	}
	
	public void StopScanning()
	{
		try
		{
			Intent intent = new Intent(sdk_full_path);
			intent.putExtra("action",
					STOPSCAN);
			this.activity.startActivityIfNeeded(intent, REQUET);
			scanning = false;
		}
		catch (ActivityNotFoundException e)
		{
			observer.OnError(Observer.Error_SDKNotInstalled);
		}
		catch (Throwable e) {// any error
		}
	}
	
	public void RevokeLicense()
	{
		try
		{
			Intent intent = new Intent(sdk_full_path);
			intent.putExtra("action",
					REVOKELICENSE);
			this.activity.startActivityIfNeeded(intent, REQUET);
			scanning = false;
		}
		catch (ActivityNotFoundException e)
		{
			observer.OnError(Observer.Error_SDKNotInstalled);
		}
		catch (Throwable e) {// any error
		}
	}
	
	public boolean IsScanning()
	{
		return scanning;
	}

	
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUET)
		{
			// Any result for this request ends the scan, whatever its outcome, so StartScanning
			// may launch again.
			scanning = false;
			if (resultCode == Activity.RESULT_OK)
			{
				Bundle b = data.getExtras();
				int t = b.getInt("type");
				byte[] c = b.getByteArray("content");
				observer.OnDecode(t, c);
			}
			else
				if (resultCode == Activity.RESULT_CANCELED)
				{
					// If data or its extras are missing, the lookup throws and the observer
					// receives Error_NoError instead of a code.
					try
					{
						Bundle b = data.getExtras();
						int c = b.getInt("code");
						observer.OnError(c);
					} catch(Throwable e) {
						observer.OnError(Observer.Error_NoError);
					 };
				}
		}
	}
	
	public interface Observer
	{
		/**
		 * Result type codes are sequential, unlike the Decode_ bit flags: Decode_EAN128 (4) is
		 * reported as Type_EAN128 (3).
		 */
		int Type_Unknown = 0;
		int Type_EAN8 = 1;
		int Type_EAN13 = 2;
		int Type_EAN128 = 3;
		int Type_QR = 4;
		int Type_DataMatrix = 5;
		int Type_EAN39 = 6;
		int Type_PDF = 7;
		
		int Error_NoError = 0;
		int Error_CameraCanNotBeOpened = -1;
		int Error_ScaningTimeouted = -2;
		int Error_AbortByUser = -3;
		int Error_AbortBySystem = -4;
		int Error_LicenseNotValid = -5;
		int Error_LicenseNotAcquired = -6;
		int Error_SecurityError = -7;
		int Error_GeneralError = -8;
		int Error_SDKNotInstalled = -9;
		
		void OnDecode(int type, byte[] data);
		void OnError(int error);
	}
	
	public interface Orientation_Lock
	{
		int LOCK_NONE = 200;
		int LOCK_PORTRAIT = 201;
		int LOCK_LANDSCAPE = 202;
	}
}
