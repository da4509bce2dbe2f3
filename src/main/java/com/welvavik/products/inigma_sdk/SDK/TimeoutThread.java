package com.welvavik.products.inigma_sdk.SDK;

class TimeoutThread extends Thread
{
    // Время ожидания ответа сервера лицензий
    static long timeoutMillis = 20000L;

    final HttpFetcher fetcher;

    TimeoutThread(HttpFetcher fetcher)
    {
        this.fetcher = fetcher;
    }

    @Override
    public void run()
    {
        try {
            Thread.sleep(timeoutMillis);
        } catch (InterruptedException ignored) {}

        synchronized (ScanEngine.lock) {
            // Загрузка уже завершилась или была сброшена
            if (this.fetcher.timeoutThreadId != getId()) return;
            // Отбрасываем загрузку и сообщаем об отсутствии данных
            this.fetcher.fetchThreadId = 0L;
            this.fetcher.deliver(null);
        }
    }
}
