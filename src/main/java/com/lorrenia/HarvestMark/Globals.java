/*
 * State shared by every screen: the device strings Splash records, the scan and exit flags, and
 * the product that the last trace lookup found.
 */
package com.lorrenia.HarvestMark;

import android.util.Log;

public class Globals
{
	public static final String TAG = "HarvestMark";
	public static final int MAX_ATTRIBUTES = 20;

	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static String MODEL;
	public static String MFR;
	public static String DEVICE;
	public static String DISPLAY;
	public static String PRODUCT;
	public static String OS_VERSION;

	public static boolean scanningStarted = false;
	public static boolean scanningEnded = false;
	public static boolean wasCancelled = false;
	public static boolean exitButtonPushed = false;

	public static ProductData productData = new ProductData();
	/** The page that producer "HOME" shows. */
	public static String webImageUrl = "http://trace.example/";
	public static String MORP_URL = null;
	public static String COMM_RESULT = "OK";
	public static String BAD_CODE = null;
	public static String previousScreenName = null;

	public static void showStates()
	{
		Log.d(TAG, "STATES: scanningStarted=" + scanningStarted + " scanningEnded=" + scanningEnded
				+ " wasCancelled=" + wasCancelled + " exitButtonPushed=" + exitButtonPushed);
	}
}
