package com.welvavik.products.inigma_sdk.SDK.Core;

/* Поля лицензионного ключа: записи ИМЯ=шестнадцатеричный блок, разделенные ';' или пробелами.
 * Значение поля - блок, расшифрованный открытым ключом RsaCipher */
class KeyValueTable
{
    public static int flag = 0;

    private final String text;

    KeyValueTable(byte[] key)
    {
        this.text = (key == null) ? "" : new String(key);
        RsaCipher.setPublicKey(null);
    }

    // Значение поля или null, если поля нет или его блок не расшифровывается
    byte[] lookup(byte[] name)
    {
        String wanted = new String(name);
        for (String entry : this.text.split("[;\\s]+"))
        {
            int eq = entry.indexOf('=');
            if ((eq <= 0) || !entry.substring(0, eq).equals(wanted)) continue;
            String value = RsaCipher.decryptToString(entry.substring(eq + 1).getBytes());
            return (value.length() == 0) ? null : value.getBytes();
        }
        return null;
    }
}
