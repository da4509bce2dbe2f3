package com.welvavik.products.inigma_sdk.SDK.Core;

import com.welvavik.products.inigma_sdk.SDK.ScanEngine;

/* Класс, инкапсулирующий ключ расшифровки лицензий */
public class LicenseKeyStore {

    public static int sharedFlag = 0;

    // Лицензионный ключ внутри хранилища
    byte[] key = null;

    // Уникальный идентификатор приложения (проекта), привязанный к ключу
    int appId = 0;

    // Хранилище данных (файл) ключа
    KeyStorage storage = null;

    // Внутреннее представление лицензионного ключа
    KeyValueTable cipher = null;

    // Метод для поиска в массиве данных заданной подстроки
    private int indexOf(final byte[] input, final String needle) {

        int result = -1; // Для начала объявляем не вхождения

        // Проверка входноых значений
        if ((input == null) || (needle == null) || (input.length <= needle.length()))  return result;

        int curentPosition = 0; // Стартовая позиция текущего символа для проверки в блоке

        while ((curentPosition <= (input.length - needle.length()))) {
            byte[] needleBytes = needle.getBytes();
            boolean found = true; // Флаг вхождения - начинаем искать с предположения о совпадении
            int lastPosition = 0; // Значения счетчика сравнения символов
            while ((lastPosition < needle.length() && found)) {
                found = (input[(curentPosition + lastPosition)] == needleBytes[lastPosition]); // Символ есть ли
                lastPosition++; // Переходим на следующий символ
            }
            if (found) return curentPosition; // Если вышли по совпадению - возвращаем позицию
            curentPosition++; // Переходим к следующему проверяемому блоку строки
        }

        return result; // Возвращаем получившееся значение, ничего лучше не найдя
    }

    public String decrypt(String name)
    {
        String result = name;


            if (!hasKey()) {
                return null;
            }
            byte[] nameBytes = name.getBytes();
            byte[] valueBytes = this.cipher.lookup(nameBytes);
            if (valueBytes == null) {
                return null;
            }
            result = new String(valueBytes);


        return (String)result;
    }

    public LicenseKeyStore(KeyStorage keyStorage, int projectId)
    {
        boolean Boolean = (sharedFlag != 0);

        this.key = null;
        this.appId = 0;
        this.storage = null;

        this.cipher = null;

        this.storage = keyStorage;
        this.appId = projectId;

        loadKey();

        this.cipher = new KeyValueTable(this.key);
        if (Boolean) ScanEngine.initialized = !ScanEngine.initialized;
    }

    public boolean hasKey()
    {
        return (this.key != null) && (this.key.length > 0);
    }

    public boolean setKey(final byte[] content)
    {

        boolean result = false;

        clearKey();
        String str = "key:";
        if ((content != null) && (content.length > str.length()) && (indexOf(content, str) == 0))
        {
            this.key = new byte[content.length - str.length()];
            if (this.key == null) {
                return false;
            }

            int i = 0;
            do
            {
                if (i >= this.key.length) break;
                this.key[i] = content[(i + str.length())];
                i++;
            }
            while (i < this.key.length);

            this.cipher = new KeyValueTable(this.key);
            result = saveKey();
        }
        return result;
    }

    public void refresh()
    {
        clearKey();
        this.cipher = new KeyValueTable(this.key);
        saveKey();
    }

    void loadKey()
    {
        this.key = this.storage.loadKey("licensekey." + this.appId);
    }

    boolean saveKey()
    {
        return this.storage.saveKey("licensekey." + this.appId, this.key);
    }

    void clearKey()
    {
        this.key = null;
    }
}
