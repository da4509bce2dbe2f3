/*
 * Runnable whose run does nothing; PreviewLayout.clearOverlay posts it to the UI thread.
 */
package com.welvavik.products.inigma_sdk.SDK;

class EmptyTask implements Runnable
{
    final PreviewLayout owner;

    EmptyTask(PreviewLayout previewLayout)
    {
        owner = previewLayout;
    }

    @Override
    public void run()
    {
        // nothing to do
    }
}
