/*
 * Runs a barcode scan through the i-nigma SDK and turns the decoded content into a product lookup.
 * onCreate picks an orientation value, builds the SDK with this activity as observer and starts
 * scanning. The SDK reports back through OnDecode or OnError. OnDecode sorts QR contents into
 * trace codes, plain web links or rejects, stores the code in the static productNumber and starts
 * getTheData, whose background step saves it and queries RequestProcessor. onPostExecute then
 * routes to Error or Web. Cancels are tracked both in Globals.wasCancelled and in a class-local
 * flag, and both must be clear for routing to happen.
 */
package com.lorrenia.HarvestMark;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;

import java.net.URL;

public class Scanner extends Activity implements i_nigma_sdk_interface.Observer, i_nigma_sdk_interface.Orientation_Lock 
{	
	/**
	 * Orientation value handed to the SDK constructor and set by Identify; it keeps its default of
	 * 0 only if every Identify call throws before its first assignment.
	 */
	public int deviceorientation;
	/**
	 * Static so that the decode callback and the background lookup in getTheData share the last
	 * decoded code; only OnDecode assigns it.
	 */
	private static String productNumber = null;

	i_nigma_sdk_interface sdk = null;	
	/**
	 * Passed unchanged as the third argument of StartScanning.
	 */
	int scannerTimeout = 25;
	private static Button commBackButton = null;
	private static Button commEnterButton = null;
		
	//gives opportunity to know if user has cancelled the call
	private static boolean wasCancelled = false;

	/**
	 * Set in OnDecode when QR content passes the trace-host check or carries no http text at all.
	 */
	private boolean isvalidHMK = false;
	/**
	 * Set when the QR content is a plain http link; read and cleared by the Ok button of
	 * displayAlert.
	 */
	private boolean isValidHTTP;
	/**
	 * Raw decoded text, kept so that displayAlert can still open it after OnDecode has returned.
	 */
	private String strUrl;
	
	/**
	 * A new task is created for every accepted decode.
	 */
	private getTheData objGetTheData = null;

	@Override public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanner);
		Log.d(Globals.TAG,"SCANNER STARTED");
		// The orientation must be chosen before the SDK is built, because the constructor takes
		// it; a failed construction is only printed, so sdk stays null.
		try
		{
			CheckDeviceOrientation();
			sdk = new i_nigma_sdk_interface(this,this,deviceorientation);
		}
		catch (Exception e)
		{
			System.out.println("ERROR INSTANTIATING SDK: "+e.getMessage());
		}
		
		setupButtons();
		
		// symbologies to decode, as SDK flag bits
		int decodeFlags = 4120;
		Rect previewrect = new Rect();
		
		// The preview starts at the origin; right takes Globals.screenHeight and bottom takes
		// Globals.screenWidth, the sizes Splash measured after requesting portrait.
		previewrect.left = 0;
		previewrect.top = 0;
		previewrect.right = Globals.screenHeight;
		previewrect.bottom = Globals.screenWidth;

		Log.d(Globals.TAG,"STARTING SCANNER");
		// Marks the scan as running but not finished; the progress dialog's dismiss listener later
		// reads scanningEnded.
		Globals.scanningStarted=true;
		Globals.scanningEnded=false;		
		Globals.showStates();
		sdk.StartScanning(previewrect,decodeFlags,scannerTimeout);
	}

	protected void onResume()
	{
		super.onResume();
		Log.d(Globals.TAG,"SCANNER:onResume");
		Globals.showStates();
		// Leaving the scanner is driven by shared flags: a cancel in the lookup dialog or an exit
		// pushed elsewhere closes this activity as soon as it returns to the front.
		if (Globals.wasCancelled)
		{
			Log.d(Globals.TAG,"SCANNER FINISH 1");
			finish();
		}
		if (Globals.exitButtonPushed)
		{
			Log.d(Globals.TAG,"SCANNER FINISH 2");
			finish();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		Log.d(Globals.TAG,"SCANNER:KEY DOWN");
		return super.onKeyDown(keyCode, event);
    }

	private void setupButtons()
	{

	}
	
	
	/**
	Tries the device's identification strings in turn until one of them
	identifies the device, setting the screen orientation for the SDK.
	*/
	void CheckDeviceOrientation()
	{
		// Each call rewrites deviceorientation, so the value kept is the one from the last call
		// made; returning early keeps the value from the first identifying call.
		if(Identify(android.os.Build.MODEL,android.os.Build.MANUFACTURER ))return;
		if(Identify(android.os.Build.DEVICE,android.os.Build.MANUFACTURER ))return;
		if(Identify(android.os.Build.DISPLAY,android.os.Build.MANUFACTURER ))return;
		if(Identify(android.os.Build.PRODUCT,android.os.Build.MANUFACTURER ))return;
		
		return;
	}
	
	/**
	@param pltf String containing the platform (usually from the os.)
	@param mnfctr String containing the manufacturer (usually from the os.)

	This method is used to identify specific devices for the standard orientation 
	types required for those devices. Returns true if the device was identified.
	*/
	boolean Identify(String pltf, String mnfctr)
	{
		boolean identified = false;
		try
		{
			// trim and toUpperCase make the matches case-insensitive and ignore surrounding
			// spaces; a null Build string throws here, the throw is swallowed below, and false is
			// returned.
			String mfc = mnfctr.trim().toUpperCase();	// manufacturer
			String pl = pltf.trim().toUpperCase();		// platform

			//---------------------------------------------------------------------------------
			// HTC  
			//---------------------------------------------------------------------------------
			deviceorientation=LOCK_LANDSCAPE;
			// deviceorientation is set to 202 before any test, and every branch below assigns that
			// same value, so the branches differ only in whether identified becomes true.
			if((pl.startsWith("HTC")||mfc.startsWith("HTC"))&&((pl.endsWith("SAPPHIRE")||pl.endsWith("GDDJ-09"))))			
				{identified = true;	deviceorientation=LOCK_LANDSCAPE;}
			// This test needs no HTC prefix: for example, a platform of "HTC_WILDFIRE" or a plain
			// "WILDFIRE" from any maker is identified.
			if((pl.endsWith("BRAVO")|| pl.endsWith("DESIRE")|| pl.endsWith("BUZZ")|| pl.endsWith("WILDFIRE")|| pl.endsWith("LEGEND")))
				{identified = true; deviceorientation=LOCK_LANDSCAPE;}
			
			// BRAVO and DESIRE end the chain here; any other platform falls through to the maker
			// checks, even one already identified above.
			if(pl.endsWith("BRAVO")||pl.endsWith("DESIRE"))identified = true;
			else
			//---------------------------------------------------------------------------------
			// SAMSUNG
			//---------------------------------------------------------------------------------
			if((pl.startsWith("SAMSUNG")|| mfc.startsWith("SAMSUNG")))
			{
				// Samsung counts as identified only for these two model prefixes.
				if(pl.startsWith("GT-I9000")){identified = true;deviceorientation=LOCK_LANDSCAPE;}
				else
				if(pl.startsWith("GT-I5503"))	{identified = true;deviceorientation=LOCK_LANDSCAPE;}
			}
			else
			//---------------------------------------------------------------------------------
			// SONY ERICSSON
			//---------------------------------------------------------------------------------
			if(pl.startsWith("SONYERICSSON") || mfc.startsWith("SONYERICSSON")||pl.startsWith("SONY ERICSSON") || mfc.startsWith("SONY ERICSSON"))
			{
				// The X10 match also requires an API level below 5; on later releases such a
				// platform is not identified here.
				if(pl.startsWith("U20A")||pl.startsWith("X10 MINI"))	{identified = true;deviceorientation=LOCK_LANDSCAPE;}
				else
 				if((pl.startsWith("X10A")||pl.endsWith("X10A")||pl.startsWith("SO-01B")||pl.endsWith("SO-01B"))&&(android.os.Build.VERSION.SDK_INT<5))
 					{identified = true;deviceorientation=LOCK_LANDSCAPE;}
			}
			else
			//---------------------------------------------------------------------------------
			// MOTOROLA
			//---------------------------------------------------------------------------------
			if((pl.startsWith("MOTOROLA") || mfc.startsWith("MOTOROLA")) )
				{identified = true;deviceorientation=LOCK_LANDSCAPE;}
			else
			//---------------------------------------------------------------------------------
			// LG
			//---------------------------------------------------------------------------------
			if((pl.startsWith("LG")|| mfc.startsWith("LG")))
				{if((pl.startsWith("GT540")||mfc.startsWith("GT540"))){identified = true;deviceorientation=LOCK_LANDSCAPE;}
				}
			else
			//---------------------------------------------------------------------------------
			// SHARP
			//---------------------------------------------------------------------------------
			if((pl.startsWith("SHARP")|| mfc.startsWith("SHARP")))
				{deviceorientation=LOCK_LANDSCAPE;}
			else
			//---------------------------------------------------------------------------------
			// TOSHIBA
			//---------------------------------------------------------------------------------
			if((pl.startsWith("TOSHIBA")|| mfc.startsWith("TOSHIBA")))
				{deviceorientation=LOCK_LANDSCAPE;}
			else
				{deviceorientation=LOCK_LANDSCAPE;}
			// From API level 8 upward the value is forced to 202 for every device, after all the
			// brand checks.
			if(Build.VERSION.SDK_INT>=8) 
				deviceorientation=LOCK_LANDSCAPE;
		}	
		catch(Throwable e)
		{
		}
		// A Throwable anywhere above is ignored, and whatever identified held at that point is
		// returned.
		return identified;
	}

	
	
	
	/**
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * 
	 * Finishes the scanner on a result code of 0 and passes the result on to the SDK.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode,final Intent data)
	{
		Log.d(Globals.TAG,"SCANNER ON ACTIVITY RESULT "+resultCode);
		Globals.showStates();
		switch (resultCode)
		{
		// finish only schedules the close, so the result is still forwarded to the SDK below in
		// every case, code 0 included.
		case RESULT_CANCELED:
			Log.d(Globals.TAG, "CASE:NO ERROR");
			finish();
			break;
		}
		sdk.onActivityResult(requestCode, resultCode,data);
	}

	/**
	 * This routine is used to Stop the scanning Activity in the i-nigma SDK.
	 */
	void Stop()
	{
		Log.d(Globals.TAG,"STOP SCANNING");
		sdk.StopScanning();
	}
	
	/**
	 * This routine is used to revoke the license of the i-nigma SDK.
	 */
	void RevokeLicense()
	{
		sdk.RevokeLicense();
	}

	public void OnDecode(final int barCodeType,final byte[] content)
	{
		// The work is posted with runOnUiThread because it shows dialogs and starts an AsyncTask,
		// both of which need the UI thread.
		Runnable decodeRunnable = new Runnable() 
		{
			public void run() 
			{
				// codeText is what finally becomes productNumber; strUrl keeps the untouched text
				// for the browser prompt.
				String codeText=new String(content);
				strUrl = new String(content);
				if(barCodeType == Type_QR)
				{
					// Only content containing "HTTP" or "http" is parsed as a URL; any other QR
					// text is taken as a trace code just as it stands.
					if((strUrl.contains("HTTP"))|| (strUrl.contains("http")))
					{
						// Content without "//" fails an array index below; the catch rejects it.
						try
						{
							String[] arraySplitURL = strUrl.split("//");
							String[] arrayHTTP = arraySplitURL[0].split(":");
							String[] arraySplit = arraySplitURL[1].split("/");
							// Host and segment length must both match; the code then becomes the
							// URL path without its leading slash, here "ABCDEFGHIJKLMNOP".
							if(arraySplit.length > 1 && arraySplit[0].equalsIgnoreCase("trace.example") && arraySplit[1].length () == 16)
							{
								isvalidHMK = true;
								URL qr_url=new URL(codeText);
								codeText = qr_url.getPath().substring(1);
							}
							else if(arrayHTTP[0].equalsIgnoreCase("HTTP"))
							{
								// Any other http link is offered to the browser; https and other
								// schemes fail the equalsIgnoreCase test and get the reject alert.
								isValidHTTP = true;
								displayAlert("Info", "This QR Code does not contain a HarvestMark Code, would you like to open the URL in your browser?");
							}
							else
							{
								displayAlertForInvalidCode("Info", "This QR Code does not contain a HarvestMark Code.");
							}
						}
						catch(Exception e)
						{
							displayAlertForInvalidCode("Info", "This QR Code does not contain a HarvestMark Code.");
						}
					}
					else
					{
						isvalidHMK = true;	
					}
					// Only trace codes reach the lookup; the browser prompt and the reject alert
					// stop here.
					if(isvalidHMK)
					{
						/*
						 * C_ is only for the lot based code.
						 */
						if(codeText.startsWith("C_"))
						{
							Log.d(Globals.TAG, "Lot Based code detected: "+codeText);
							// Worked example: "C_12345" is stored as "12345".
							codeText = codeText.substring(2);
							Log.d(Globals.TAG, "code after stripping off the C_ is: "+codeText);
						}
					 	productNumber = codeText;
						// This must happen before execute; see the dismiss listener in getTheData.
						Globals.scanningEnded=true;
						objGetTheData=new getTheData();
						objGetTheData.execute();
					}
				}
				else
				{
					/*
					 * C_ is only for the lot based code.
					 */
					if(codeText.startsWith("C_"))
					{
						Log.d(Globals.TAG, "Lot Based code detected: "+codeText);
						codeText = codeText.substring(2);
						Log.d(Globals.TAG, "code after stripping off the C_ is: "+codeText);
					}
					
					// Non-QR symbologies skip all URL checks and go straight to the lookup after
					// the same C_ stripping.
					productNumber = codeText;
					Globals.scanningEnded=true;
					objGetTheData=new getTheData();
					objGetTheData.execute();
				}
			}
		};
		runOnUiThread(decodeRunnable);
	}


	/**
	 * @param code As found as a result of an error during the scanning phase. 
	 * Shows the error to the user; the scanner finishes when it is acknowledged.
	 */	
	public void OnError(int code)
	{
		String tp;
		Log.d(Globals.TAG,"SCANNER:ON ERROR "+code);
		Globals.showStates();
		// Code 0 produces no dialog at all.
		if (code!=Error_NoError)
		{
			// The known SDK codes -9 to -1, except -7, each get their own text; -7 and any other
			// code show "Unidentified Error".
			switch(code)
			{
				case Error_SDKNotInstalled:tp="SDK Not Installed";break;
				case Error_GeneralError:tp="General error";break;
				case Error_LicenseNotAcquired:tp="LicenseNotAcquired";break;
				case Error_LicenseNotValid:tp = "License not valid";	break;
				case Error_AbortBySystem:tp = "Abort by system";break;
				case Error_AbortByUser:tp = "Abort by user";Log.d(Globals.TAG,"Abort by user");break;
				case Error_ScaningTimeouted:
				{
					Log.d(Globals.TAG,"TIMEOUT");
					tp = "Timeout";
				}
				break;
				case Error_CameraCanNotBeOpened:tp = "Camera cannot be opened";break;
				default:tp="Unidentified Error";break;
			}
			Log.i(Globals.TAG,"Showing timeout error");
			AlertDialog.Builder adb = new AlertDialog.Builder(this);    
			adb.setTitle("Scanner Error");    
			adb.setMessage(tp);    
			adb.setPositiveButton("OK", new AlertDialog.OnClickListener()
			{    
				public void onClick(DialogInterface dialog, int id)
				{    
					finish();
				}    
			});
			adb.show();            
		} 
	}

	/**
	 * Runs the product lookup off the UI thread behind a cancellable progress dialog, then picks
	 * the next screen; it must be created and executed on the UI thread, as OnDecode does.
	 */
	private class getTheData extends AsyncTask<Void, Void, Void> 
	{
		 
	    private final ProgressDialog dialog = new ProgressDialog(Scanner.this);
	 
	    // can use UI thread here
	    protected void onPreExecute() 
	    {
			Log.d(Globals.TAG, "getTheData:Pre-execute");
			// The class-local flag is reset for each lookup; a cancel already recorded in Globals
			// skips the dialog entirely.
			wasCancelled=false;
			if (Globals.wasCancelled)
			{
				Log.d(Globals.TAG,"CANCELLED. NOT CONTINUING SEARCH");
			}
			else
			{
				Globals.wasCancelled=false;
			    this.dialog.setMessage("Please wait...");
				// A dismissal counts as a cancel only while scanningEnded is false; OnDecode sets
				// that flag to true before execute, so the dismiss in onPostExecute does not
				// trigger this path.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					public void onDismiss(DialogInterface dialog)
					{
						Log.d(Globals.TAG,"DIALOG WAS DISMISSED");
						Globals.showStates();
						if (!Globals.scanningEnded)
						{
							Log.d(Globals.TAG,"Setting wasCancelled to true");
							Globals.wasCancelled=true;
							wasCancelled=true;
							Stop();
							finish();
						}
						
					}
				});
			    // Sets both cancel flags, which suppress routing in onPostExecute, and stops the
			    // SDK before closing the scanner.
			    dialog.setButton("Cancel",new DialogInterface.OnClickListener()
				{
			    	public void onClick(DialogInterface dialog, int which)
			    	{
			    		Log.e(Globals.TAG,"CANCEL WAS CLICKED");
			    		
			    		Globals.wasCancelled=true;
			    		wasCancelled=true;
			    		Stop();
			    		finish();
			    	}
				}); 
			    dialog.show();
			}
	    }
	 
	    // automatically done on worker thread (separate from UI thread)
	    protected Void doInBackground(final Void... args) 
	    {
			Log.d(Globals.TAG,"DO IN BACKGROUND");
			Globals.showStates();
			if (Globals.wasCancelled)
			{
				Log.d(Globals.TAG,"WAS CANCELLED - BAILING");
			}
			// COMM_RESULT starts as OK and becomes NG only when the lookup call returns exactly
			// "NG".
			Globals.COMM_RESULT="OK";
			//Saves the scanned trace in shared preferences.
			if(productNumber.length() > 0)
	        {
				
				// An empty code is not saved, but the lookup below still runs with it.
				Boolean success = PreferenceHelper.saveStringToPreferences("lastTraceCode", productNumber, Scanner.this);
				Log.i("Saved last trace: ", "" + success);
	        }
			RequestProcessor reqProcessor = new RequestProcessor();
			if(reqProcessor.getMORPandRelatedData(productNumber, getApplicationContext()).compareTo("NG")==0)
			{
				Globals.COMM_RESULT="NG";
			}
			
	    	return null;
	    }
	 
	    // can use UI thread here
	    protected void onPostExecute(final Void unused) 
	    {
	    	super.onPostExecute(unused);
	    	// The dialog is closed in every case, after a cancel too.
	    	dialog.dismiss();

	    	// Both flags must be clear; after a cancel the task ends silently, because the
	    	// activity is already closing.
	    	if (!Globals.wasCancelled&&!wasCancelled)
	    	{
				// A communication failure shows an alert and leaves only on OK, without opening
				// another screen.
				if (Globals.COMM_RESULT.compareTo("NG")==0)
				{
					AlertDialog.Builder adb = new AlertDialog.Builder(Scanner.this);    
					adb.setTitle("Communications Error");    
					adb.setMessage("Cannot connect to the server");    
					adb.setPositiveButton("OK", new AlertDialog.OnClickListener()
					{    
						public void onClick(DialogInterface dialog, int id)
						{    
							finish();
						}    
					});
					adb.show();            
				}
				else
				{
		    		// Routes on Globals.productData.producerId: null sends the code to the Error
		    		// screen through Globals.BAD_CODE, "1" opens Web with ProductFound=false, and
		    		// anything else opens Web with MORP=true.
		    		if (Globals.productData.producerId == null)
		    		{
		    			Globals.BAD_CODE=productNumber;
		    			Globals.previousScreenName="Scanner";
		    			// finish only marks the activity to close, so the startActivity after it
		    			// still runs.
		    			finish();
		    			Scanner.this.startActivity(new Intent(getApplicationContext(),Error.class));
		    		}
					else if (Globals.productData.producerId.trim().compareTo("1")==0)
					{
						finish();
						Intent intent = new Intent(getApplicationContext(),Web.class);
						intent.putExtra("ProductFound", "false");						
						Scanner.this.startActivity(intent);
					}
					else
					{
						finish();
						Intent intent = new Intent(getApplicationContext(),Web.class);
						intent.putExtra("MORP", "true");	
						Scanner.this.startActivity(intent);
					}
				}
	    	}
	    	
	    }
	}

	public void displayAlert(String strTitle, String strMessage)
	{
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so only Ok or Cancel closes it; Ok opens strUrl in the
		// browser while isValidHTTP is set, and Cancel closes the scanner.
		alt_bld.setMessage(strMessage).setCancelable(
				false).setPositiveButton("Ok",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						if(isValidHTTP)
						{
							launchWebView(strUrl);
							isValidHTTP = false;
						}
					}
				}).setNegativeButton("Cancel",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
                        finish();
					}
				});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(strTitle);
		alert.show();
	}
	
	
	/**
	 * Used for QR links that are neither trace codes nor http links; Ok ends the scanner without
	 * any lookup.
	 */
	public void displayAlertForInvalidCode(String strTitle, String strMessage)
	{
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(strMessage).setCancelable(
				false).setPositiveButton("Ok",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						finish();
					}
				});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(strTitle);
		alert.show();
	}
	
	/**
	 * Opens the scanned HTTP URL with a view intent and finishes the scanner.
	 * @param url
	 */
	private void launchWebView(String url)
	{
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
		finish();
	}
}
