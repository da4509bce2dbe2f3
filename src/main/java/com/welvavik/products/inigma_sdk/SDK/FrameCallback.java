/*
 * Receives camera frames as byte data with their width and height, plus integer result codes;
 * PreviewLayout implements it.
 */
package com.welvavik.products.inigma_sdk.SDK;

public interface FrameCallback
{
    public boolean onFrame(
        byte[] rgb_data,
        int width,
        int height);

    public void onResultCode(int resultCode);
}
