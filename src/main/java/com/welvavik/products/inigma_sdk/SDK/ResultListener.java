/*
 * Listener interface for a readiness check, result codes, bounds rectangles and a boolean toggle.
 */
package com.welvavik.products.inigma_sdk.SDK;

import android.graphics.Rect;

public interface ResultListener
{
    public boolean isReady();
    public void onCode(int resultCode);
    public void onBounds(Rect bounds);
    public void onToggle(boolean flag);
}
