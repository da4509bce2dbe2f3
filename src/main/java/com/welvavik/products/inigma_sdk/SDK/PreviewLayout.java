/*
 * Stacks a camera view, a finder overlay and a status view in one FrameLayout. It receives frames
 * and result codes through FrameCallback and passes each straight to its FrameListener. Visibility
 * changes go through tasks posted with runOnUiThread, so hidePreview, showPreview and showCamera
 * can be called from any thread. The bounds field is shared with those tasks: HidePreviewTask
 * clears it, while updateBounds and onLayout fill it and pass it to the camera and overlay views.
 */
package com.welvavik.products.inigma_sdk.SDK;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.widget.FrameLayout;

public class PreviewLayout extends FrameLayout implements FrameCallback
{
    Activity owner = null;
    CameraView preview = null;
    FinderOverlay overlay = null;
    LicenseView status = null;
    Rect bounds = null;
    FrameListener listener = null;

    public PreviewLayout(
        Activity activity,
        FrameListener frame_listener)
    {
        super(activity);
        boolean flag = CameraView.debug;

        owner = activity;
        listener = frame_listener;
        // Children are added in this order, so in the FrameLayout the status view draws above the
        // overlay, which draws above the camera view.
        preview = new CameraView(activity, this);
        addView(preview);
        overlay = new FinderOverlay(activity);
        addView(overlay);
        status = new LicenseView(activity);
        addView(status);
        if (ScanEngine.initialized)
        {
            CameraView.debug = !flag;
        }
    }

    public void hidePreview()
    {
        owner.runOnUiThread(new HidePreviewTask(this));
    }

    @Override
    public void onResultCode(int resultCode)
    {
        listener.onResultCode(resultCode);
    }

    public void showPreview(boolean show)
    {
        owner.runOnUiThread(new ShowPreviewTask(this, this, show));
    }

    public boolean updateBounds(Rect bounds)
    {
        // If no bounds were stored yet, only the copy is kept and the next onLayout applies it;
        // otherwise the new rectangle goes to the camera and overlay views at once.
        boolean hadBounds = (this.bounds != null);
        this.bounds = new Rect(bounds);
        if (hadBounds)
        {
            preview.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
            overlay.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
        // The return value reports whether the phone-state, internet and camera permissions are
        // all granted; it has nothing to do with the bounds update above.
        return 
            (PackageManager.PERMISSION_GRANTED == owner.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE)) &&
            (PackageManager.PERMISSION_GRANTED == owner.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET)) &&
            (PackageManager.PERMISSION_GRANTED == owner.checkCallingOrSelfPermission(android.Manifest.permission.CAMERA));
    }

    @Override
    public boolean onFrame(
        byte[] rgb_data,
        int width,
        int height)
    {
        return listener.onFrame(rgb_data, width, height);
    }
    
    public void showCamera()
    {
        owner.runOnUiThread(new ShowCameraTask(this, this));
    }

    public void setMaxPixels(int maxPixels)
    {
        preview.setMaxPixels(maxPixels);
    }

    public void clearOverlay(boolean flag)
    {
        owner.runOnUiThread(new EmptyTask(this));
    }

    @Override
    public void onLayout(
        boolean changed, 
        int left, 
        int top, 
        int right, 
        int bottom)
    {
        // A rectangle stored earlier by updateBounds takes priority over the layout's own edges;
        // only when none is stored do the layout edges become the bounds.
        if (bounds == null) bounds = new Rect(left, top, right, bottom);
        preview.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        overlay.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        super.onLayout(changed, left, top, right, bottom);
    }
}
