/*
 * Counts down the scan idle timeout once per second. Each tick, under ScanEngine.lock, a positive
 * idleCounter is decremented; when it reaches zero the preview is hidden and error -2 is
 * scheduled. startEngine sets the counter to scanTimeout and stopScan sets it to 0, so a timeout
 * of 45 fires after about 45 ticks. The loop ends once the activity is finishing.
 */
package com.welvavik.products.inigma_sdk.SDK;

import android.app.Activity;

class ScanTimeoutThread extends Thread
{
    final ScanEngine engine;
    private final Activity activity;

    ScanTimeoutThread(ScanEngine engine, Activity activity)
    {
        this.engine = engine;
        this.activity = activity;

    }

    @Override
    public void run()
    {
        if ((sdk_interface.orientationFlag != 0) || (!this.activity.isFinishing()))
            do
            {
                try
                {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                // Shares the lock with stopScan, so a counter reset there can't interleave with
                // this decrement and zero check.
                synchronized (ScanEngine.lock) {
                    if (this.engine.idleCounter > 0) {
                        this.engine.idleCounter -= 1;
                        if (this.engine.idleCounter == 0) {
                            this.engine.reader.hidePreview();
                            this.engine.scheduleError(-2);
                        }
                    }
                }
            }
            while (!this.activity.isFinishing());
    }
}
