/*
 * Fetches a URL's body and hands the result to a ContentCallback. startFetch clears earlier thread
 * state, then creates and starts a fetch thread and a timeout thread, both given this fetcher, and
 * keeps references and ids for each. deliver resets that state again and calls the callback while
 * holding ScanEngine.lock, so delivery never overlaps other code holding that lock. httpGet
 * performs the blocking request and yields the body text, or null on any exception.
 */
package com.welvavik.products.inigma_sdk.SDK;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpFetcher
{
    Thread fetchThread = null;
    long fetchThreadId = 0;
    Thread timeoutThread = null;
    long timeoutThreadId = 0;
    ContentCallback callback = null;

    public HttpFetcher(ContentCallback callback)
    {
        this.callback = callback;
    }

    public void reset()
    {
        fetchThread = null;
        fetchThreadId = 0;
        timeoutThread = null;
        timeoutThreadId = 0;
    }

    /**
     * A null URL is delivered as null content at once, without starting any thread; if creating or
     * starting either thread throws, null is delivered as well.
     */
    public void startFetch(String url)
    {
        {
            reset();
            if (null == url)
            {
                deliver(null);
                return;
            }
        }
        {
            try
            {
                fetchThread = new LicenseFetchThread(this, url);
                fetchThreadId = fetchThread.getId();
                fetchThread.start();
                timeoutThread = new TimeoutThread(this);
                timeoutThreadId = timeoutThread.getId();
                timeoutThread.start();
            }
            catch (Throwable e)
            {
                deliver(null);
            }
        }
    }

    // returns the response body, or null on error
    String httpGet(String url)
    {
        boolean flag = CameraView.debug;
        try
        {
            HttpClient client = new DefaultHttpClient();
            StringBuffer buf = new StringBuffer();
            HttpGet request = new HttpGet(url);
            HttpResponse response = client.execute(request);
            InputStream in = response.getEntity().getContent();
            int contentLength = (int)response.getEntity().getContentLength();
            byte[] bfr = new byte[256];
            
            if (flag)
                buf.append(new String(bfr, 0, 0));
            
            // Reads the body in chunks of up to 256 bytes until read returns -1, decoding each
            // chunk with the platform default charset and appending it to the buffer.
            while (true)
            {
                int r = in.read(bfr);
                if (-1 == r) break;
                buf.append(new String(bfr, 0, r));
            }
            in.close();
            return buf.toString();
        }
        catch (Throwable e)
        {
            System.out.println(new StringBuffer("httpget: ").append(e.toString()).toString());
            return null;
        }
    }

    // passes the fetched text, or null, to the callback under the scanner lock
    void deliver(String kontent)
    {
        synchronized (ScanEngine.lock)
        {
            reset();
            
            byte[] content = (byte[])null;
            
            // Null text stays null content; any other string is encoded with the platform default
            // charset before the callback sees it.
            if (null != kontent) content = kontent.getBytes();

            callback.onContent(content);
        }
    }
}
