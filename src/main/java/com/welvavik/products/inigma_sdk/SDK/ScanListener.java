package com.welvavik.products.inigma_sdk.SDK;

/*
 * Интерфейс для обработчика результатов сканирования
 */

public interface ScanListener {

// Обработчик успешного сканирования
public void finishWithResult(int type, byte[] data);

// Обработчик ошибки сканирования
public void finishWithCode(int error);

}
