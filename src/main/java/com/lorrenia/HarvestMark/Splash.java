/*
 * Shows a splash image that fades out over three seconds and then hands over to Scan. Before that
 * it requests portrait, records the screen size and the device's Build strings into Globals, and
 * clears the scanning and cancel flags. This way Scanner later reads the portrait dimensions and
 * starts from a fresh state.
 */
package com.lorrenia.HarvestMark;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class Splash extends Activity
{	
	private static ImageView startscreen = null;
	protected static final int INVISIBLE =4; 

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// Requested before the metrics are read; Scanner later builds its preview rectangle from
		// these sizes.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		DisplayMetrics displaymetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    Globals.screenHeight = displaymetrics.heightPixels;
	    Globals.screenWidth = displaymetrics.widthPixels;
		Globals.MODEL=android.os.Build.MODEL;
		Globals.MFR=android.os.Build.MANUFACTURER;
		Globals.DEVICE=android.os.Build.DEVICE;
		Globals.DISPLAY=android.os.Build.DISPLAY;
		Globals.PRODUCT=android.os.Build.PRODUCT;
		// Build.VERSION.SDK is the API level as a string.
		Globals.OS_VERSION=android.os.Build.VERSION.SDK;

		Log.i(Globals.TAG,"MFR........."+Globals.MFR);
		Log.i(Globals.TAG,"MODEL......."+Globals.MODEL);
		Log.i(Globals.TAG,"DEVICE......"+Globals.DEVICE);
		Log.i(Globals.TAG,"DISPLAY....."+Globals.DISPLAY);
		Log.i(Globals.TAG,"PRODUCT....."+Globals.PRODUCT);
		Log.i(Globals.TAG,"OS_VERSION.."+Globals.OS_VERSION);
		Log.i(Globals.TAG,"SCREEN......"+Globals.screenWidth+"x"+Globals.screenHeight);

		// A fresh launch clears the shared flags that Scanner.onResume and the lookup dialog read,
		// so a cancel from an earlier session does not close the new scanner at once.
		Globals.scanningStarted=false;
		Globals.scanningEnded=false;
		Globals.wasCancelled=false;
		startAnimating();
	}
	@Override protected void onPause()
	{
		super.onPause();
	}
	@Override protected void onResume()
	{
		super.onResume();
	}
	
	private void startAnimating()
	{
		startscreen = (ImageView) findViewById(R.id.ImageView01);
        
		// Create an alpha animation
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        // The image fades from fully opaque to transparent over 3000 ms.
        animation.setDuration(3000);

        startscreen.startAnimation(animation);
        
        animation.setAnimationListener(new Animation.AnimationListener()
       {  
              public void onAnimationEnd(Animation animation)
              {
            	  // Hiding the image keeps it from reappearing at full opacity once the animation
            	  // is over; Splash then finishes, so Back does not return to it.
            	  startscreen.setVisibility(View.INVISIBLE);
        		  startActivity(new Intent(getApplicationContext(),Scan.class));
        		  finish();
              }

              public void onAnimationRepeat(Animation animation){}
              public void onAnimationStart(Animation animation){}
       });
	}
}
