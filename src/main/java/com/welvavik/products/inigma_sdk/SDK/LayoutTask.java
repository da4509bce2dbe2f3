/*
 * Runnable that lays out a CameraView at a rectangle captured when the task is built. The same
 * Rect object is kept, not a copy, so changes made to it before run executes take effect.
 */
package com.welvavik.products.inigma_sdk.SDK;

import android.graphics.Rect;

class LayoutTask implements Runnable
{
    final CameraView owner;
    private final Rect bounds;
    
    LayoutTask(CameraView previewView, Rect rect)
    {
        this.owner = previewView;
        bounds = rect;
    }
    
    @Override
    public void run()
    {
        try
        {
            owner.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
        catch (Throwable e)
        {
            System.out.println(e.toString());
        }
    }
}
