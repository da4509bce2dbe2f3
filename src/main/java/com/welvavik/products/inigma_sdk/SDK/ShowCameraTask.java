/*
 * UI-thread task from PreviewLayout.showCamera that hides the camera and overlay views, shows the
 * status view and makes the layout the activity's content view.
 */
package com.welvavik.products.inigma_sdk.SDK;

import android.view.View;

class ShowCameraTask implements Runnable
{
    final PreviewLayout owner;
    private final PreviewLayout contentView; // content view

    ShowCameraTask(PreviewLayout owner, PreviewLayout contentView)
    {
        this.owner = owner;
        this.contentView = contentView;
    }

    @Override
    public void run()
    {
        try
        {
            owner.preview.setVisibility(View.INVISIBLE);
            owner.overlay.setVisibility(View.INVISIBLE);
            owner.status.setVisibility(View.VISIBLE);
            // owner.owner is the Activity held by the PreviewLayout; setContentView is called here
            // because view changes must run on the UI thread.
            owner.owner.setContentView(this.contentView);
        }
        catch (Throwable e)
        {
            System.out.println(e.toString());
        }
    }
}
