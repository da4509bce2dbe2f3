package com.welvavik.products.inigma_sdk.SDK.Core;

/* Интерфейс для взаимодействия класса LicenseKeyStore с хранилищем данных ключа
 */
public abstract interface KeyStorage 
{
	public abstract boolean saveKey(final String key, final byte[] data);
	public abstract byte[] loadKey(final String key);
}
