/*
 * Runs one blocking HTTP GET for the fetcher off the caller's thread, with a null response on any
 * failure. It then clears the fetcher's timeoutThread fields and passes the response to deliver
 * only if fetchThreadId still matches this thread, so superseded requests are dropped.
 */
package com.welvavik.products.inigma_sdk.SDK;

class LicenseFetchThread extends Thread
{
    final HttpFetcher fetcher;
    private final String url;

    LicenseFetchThread(HttpFetcher fetcher, String url)
    {
        this.fetcher = fetcher;
        this.url = url;
    }

    @Override
    public void run()
    {
        String str = null;
        try {
            // Пытаемся получить информацию
            str = this.fetcher.httpGet(this.url);
        } catch (Throwable ignored) {} // Ничего не делаем

        this.fetcher.timeoutThreadId = 0L;
        this.fetcher.timeoutThread = null;

        if (this.fetcher.fetchThreadId == Thread.currentThread().getId()) {
            this.fetcher.deliver(str);
        }
    }
}
