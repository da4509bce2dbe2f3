package com.welvavik.products.inigma_sdk.SDK;

import android.view.View;

class ShowCameraTask implements Runnable
{
    final PreviewLayout owner;
    private final PreviewLayout contentView; // content view

    ShowCameraTask(PreviewLayout owner, PreviewLayout contentView0)
    {
        this.owner = owner;
        this.contentView = contentView0;
    }

    @Override
    public void run()
    {
        try
        {
            owner.preview.setVisibility(View.INVISIBLE);
            owner.overlay.setVisibility(View.INVISIBLE);
            owner.status.setVisibility(View.VISIBLE);
            owner.owner.setContentView(this.contentView);
        }
        catch (Throwable e10)
        {
            System.out.println(new StringBuffer().append(e10.toString()).toString());
        }
    }
}
