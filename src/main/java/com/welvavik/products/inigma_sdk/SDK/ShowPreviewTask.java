/*
 * UI-thread task from PreviewLayout.showPreview that shows the camera and overlay views, hides the
 * status view, installs the layout as content and then starts the camera preview with the given
 * flag.
 */
package com.welvavik.products.inigma_sdk.SDK;

import android.view.View;

class ShowPreviewTask implements Runnable
{
    final PreviewLayout owner;
    private final PreviewLayout contentView; // content view
    private final boolean showResult;

    ShowPreviewTask(PreviewLayout previewLayout, PreviewLayout view, boolean show)
    {
        this.owner = previewLayout;
        this.contentView = view;
        this.showResult = show;
    }

    @Override
    public void run()
    {
        try
        {
            owner.preview.setVisibility(View.VISIBLE);
            owner.overlay.setVisibility(View.VISIBLE);
            owner.status.setVisibility(View.INVISIBLE);
            owner.owner.setContentView(contentView);
            // Runs last, after the views are visible and installed as content; if any earlier step
            // throws, the exception is printed and the preview is not started.
            owner.preview.startPreview(showResult);
        }
        catch (Throwable e)
        {
            System.out.println(e.toString());
        }
    }
}
