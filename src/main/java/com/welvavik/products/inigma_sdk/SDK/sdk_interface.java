/*
 * Activity that runs a scan through a ScanEngine and returns the outcome to its caller as an
 * activity result. Launch extras set orientation, an action, scan flags, a timeout and a target
 * rectangle; onResume reads them on every resume and then starts, cancels or aborts.
 * finishWithResult returns RESULT_OK with "type" and "content" extras. finishWithCode,
 * finishWithCancel and finishWithAbort return RESULT_CANCELED, and only finishWithCode adds an
 * extra, "code".
 */
package com.welvavik.products.inigma_sdk.SDK;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;

public class sdk_interface extends Activity implements ScanListener
{
    public static int orientationFlag = 0;
    
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    static Activity activity = null; // the running activity
    ScanEngine controller = null; // scanner controller
    
    void finishWithCancel()
    {
        // Scanning is stopped before the result is set, whereas finishWithCode and
        // finishWithResult leave the engine alone.
        controller.stopScan();
        
        try
        {
            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
        }
        catch (Throwable e)
        {
            System.out.println(e.toString());
        }
        finish();
    }

    @Override
    public void finishWithCode(int resultCode)
    {
        try
        {
            Intent intent = new Intent();
            intent.putExtra("code", resultCode);
            // The code travels on a RESULT_CANCELED result, so a caller must look for the "code"
            // extra to tell it apart from a cancel or abort, which send no extras.
            setResult(Activity.RESULT_CANCELED, intent);
        }
        catch (Throwable e)
        {
            System.out.println(e.toString());
        }
        finish();
    }

    @Override
    public void finishWithResult(int formatCode, byte[] content)
    {
        try
        {
            Intent intent = new Intent();
            intent.putExtra("type", formatCode);
            intent.putExtra("content", content);
            setResult(Activity.RESULT_OK, intent);
        }
        catch (Throwable e)
        {
            System.out.println(e.toString());
        }
        finish();
    }

    void startCapture(Rect target_rect, int scFlag, int timeout)
    {
        controller.scan(target_rect, scFlag, timeout);
    }

    public void finishWithAbort()
    {
        controller.reset();
        try
        {
            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
        }
        catch (Throwable e)
        {
            System.out.println(e.toString());
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        activity = this;
        
        try
        {
            // With no extras, getExtras returns null and getInt throws, so the catch leaves the
            // orientation unchanged; a missing "orientation" key gives 0, which matches neither
            // value.
            Bundle extras = getIntent().getExtras();
            int orientation = extras.getInt("orientation");
            // 201 requests portrait, 202 landscape
            if (orientation == 201)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (orientation == 202)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        catch (Throwable e)
        {
            System.out.println(e.toString());
        }
        // The engine is built after the orientation request and receives this activity twice.
        controller = new ScanEngine(this, this);
    }

    @Override
    protected void onDestroy()
    {
        // Dropping both references lets the engine and the activity be collected; System.gc only
        // requests a collection.
        controller = null;
        activity = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // Scanning stops whenever the activity leaves the foreground; onResume starts again from
        // the launch extras.
        controller.stopScan();
        super.onPause();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        // These defaults apply when the extras lack a key: flags 127, timeout 45, the whole
        // display as target, and action 4.
        int scFlag = 127;
        int timeout = 45;
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        Rect target_rect = new Rect(0, 0, width, height); // default rectangle
        int action = 4;
        
        // Any scan left from an earlier resume is stopped first, whatever action follows.
        controller.stopScan();
        
        try
        {
            Bundle intent_extras = getIntent().getExtras();
            // Each getInt falls back to the value above when its key is missing; with no extras at
            // all the first call throws and every default stays.
            action = intent_extras.getInt("action", action);
            scFlag = intent_extras.getInt("flags", scFlag);
            timeout = intent_extras.getInt("timeout", timeout);
            // Example: extras holding only left 10 and top 20 on a 480 by 800 display give the
            // target rectangle (10, 20, 480, 800).
            target_rect.left = intent_extras.getInt("left", target_rect.left);
            target_rect.right = intent_extras.getInt("right", target_rect.right);
            target_rect.top = intent_extras.getInt("top", target_rect.top);
            target_rect.bottom = intent_extras.getInt("bottom", target_rect.bottom);
            int orientation = intent_extras.getInt("orientation");

            if (orientation == 201)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (orientation == 202)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        catch (Throwable e)
        {
            System.out.println(e.toString());
        }
        super.onResume();

        // action 4 starts a scan, 5 cancels it, 6 aborts it
        if (4 == action)
        {
            startCapture(target_rect, scFlag, timeout);
            return;
        }
        
        // Any other action value does nothing more, leaving the activity open with the scan
        // stopped.
        if (5 == action)
        {
            finishWithCancel();
            return;
        }
        
        if (6 == action)
        {
            finishWithAbort();
        }
    }
}
