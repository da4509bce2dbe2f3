/*
 * UI-thread task posted by PreviewLayout.hidePreview; it stops the camera view and hides the
 * camera, overlay and status views.
 */
package com.welvavik.products.inigma_sdk.SDK;

import android.view.View;

class HidePreviewTask implements Runnable
{
    final PreviewLayout owner;

    HidePreviewTask(PreviewLayout previewLayout)
    {
        owner = previewLayout;
    }

    @Override
    public void run()
    {
        try
        {
            // With bounds cleared, the next onLayout rebuilds them from its own arguments, and the
            // next updateBounds only stores its rectangle instead of pushing it to the child
            // views.
            owner.bounds = null;
            owner.preview.stop();
            owner.preview.setVisibility(View.INVISIBLE);
            owner.overlay.setVisibility(View.INVISIBLE);
            owner.status.setVisibility(View.INVISIBLE);
        }
        catch (Throwable e)
        {
            System.out.println(e.toString());
        }
    }
}
