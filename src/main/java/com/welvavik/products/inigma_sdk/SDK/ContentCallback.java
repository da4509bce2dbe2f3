/*
 * Receives content bytes from HttpFetcher.deliver, which passes null when it has no text.
 */
package com.welvavik.products.inigma_sdk.SDK;

public interface ContentCallback
{
    public void onContent(byte[] content);
}
