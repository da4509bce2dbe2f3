/*
 * Decrypts ASCII-hex data with raw RSA modPow and strips type-2 block padding to get a string.
 * setPublicKey must run first: it installs the built-in modulus and a fixed exponent as the static
 * current key in public mode. decryptToString then turns hex pairs into bytes and runs process.
 * findPadEnd locates where the payload starts, and the remaining bytes become characters. All
 * state is static and shared by every caller.
 */
package com.welvavik.products.inigma_sdk.SDK.Core;

import java.math.BigInteger;

public class RsaCipher
{

    private static String publicKeyModulus = "";
    private static RsaKey currentKey = null;
    private static boolean usePrivate = false;
    private static int padding = 0;

    private static RsaKey buildKey()
            throws Exception
    {
        if ((publicKeyModulus == null) || (publicKeyModulus.equals(""))) {
            throw new Exception("RSA public key modulus is not initilized");
        }
        // new BigInteger(byte[]) reads two's complement, so a leading byte of 0x80 or above would
        // make the value negative; a leading 00 byte keeps it positive. The exponent comes from
        // the three bytes 01 00 AB.
        currentKey = new RsaKey(false, new BigInteger(hexToBytes(publicKeyModulus)), new BigInteger(hexToBytes("0100AB")));

        return currentKey;
    }

    private static void setKey(boolean decoder, RsaKey key)
    {
        currentKey = key;
        usePrivate = decoder;


        // Records how many unused high bits the top byte of a block has; e.g. a 1020-bit modulus
        // gives padding 4 and a 1024-bit one gives 0.
        int keyLenBits = currentKey.getModulus().bitLength();
        if (keyLenBits % 8 == 0) {
            padding = 0;
            if (KeyValueTable.flag == 0) {
                return;
            }
        }
        padding = (8 - keyLenBits % 8);
    }

    private static byte[] hexToBytes(String hex)
    {
        int j = 0;
        byte[] result = new byte[hex.length() / 2];
        int m = 0;
        while (m < result.length)
        {
            // Reads two characters per byte, so an odd-length string drops its final character; a
            // non-hex pair throws NumberFormatException.
            result[m] = ((byte)Integer.parseInt(hex.substring(j, j + 2), 16));

            m++;
            j += 2;
        }

        return result;
    }

    private static byte[] asciiHexToBytes(byte[] data)
    {
        int j = 0;

        byte[] result = new byte[data.length / 2];
        int m = 0;
        while (m < result.length)
        {
            // Same pairing as hexToBytes, but the hex digits come as ASCII bytes, e.g. the bytes
            // '4','1' become 0x41.
            result[m] = ((byte)Integer.parseInt(new String(data, j, 2), 16));

            m++;
            j += 2;
        }

        return result;
    }

    private static byte[] process(byte[] data, int offset, int length)
    {
        if (length > getInputBlockSize() + 1) {
            throw new RuntimeException("input too large for RSA cipher.\n");
        }

        // Because >> binds tighter than &, this tests data[offset] & (128 >> padding). With
        // padding 0, a full-length block whose top bit is set is rejected.
        if ((length == getInputBlockSize() + 1) && ((data[offset] & 128 >> padding) != 0)) {
            throw new RuntimeException("input too large for RSA cipher.\n");
        }

        byte[] input = data;
        byte[] output;
        if ((offset != 0) || (length != data.length))
        {
            output = new byte[length];
            System.arraycopy(data, offset, output, 0, length);

            input = output;
            if (KeyValueTable.flag != 0) {
                input = data;

            }

        }
        // The signum 1 makes the input unsigned. toByteArray drops leading zero bytes but may add
        // one 0x00 sign byte.
        output = new BigInteger(1, input).modPow(currentKey.getExponent(), currentKey.getModulus()).toByteArray();




        // Only private mode normalizes the length to the output block size. e.g. with 1024 bits,
        // 129 bytes with a leading zero are trimmed to 128, and 120 bytes get 8 leading zeros.
        // Public mode returns the raw toByteArray result.
        if (usePrivate)
        {
            if ((output[0] == 0) && (output.length > getOutputBlockSize()))
            {
                byte[] trimmed = new byte[output.length - 1];

                System.arraycopy(output, 1, trimmed, 0, trimmed.length);

                output = trimmed;
            }
            else if (output.length < getOutputBlockSize())
            {
                byte[] padded = new byte[getOutputBlockSize()];

                System.arraycopy(output, 0, padded, padded.length - output.length, output.length);

                output = padded;
            }
        }

        return output;
    }

    /**
     * e.g. a 1024-bit modulus gives 128 in public mode and 127 in private mode; getOutputBlockSize
     * returns the opposite pair.
     */
    private static int getInputBlockSize()
    {
        int result = 0;
        int bitLength = currentKey.getModulus().bitLength();
        if (usePrivate) {
            result = (bitLength + 7) / 8 - 1;

        }
        else {
            result = (bitLength + 7) / 8;
        }
        return result;
    }

    private static int getOutputBlockSize()
    {
        int result = 0;
        int bitLength = currentKey.getModulus().bitLength();
        if (usePrivate) {
            result = (bitLength + 7) / 8;

        }
        else {
            result = (bitLength + 7) / 8 - 1;
        }
        return result;
    }

    // Returns -1 on error (input not valid padded block, etc)
    // Returns start of actual data in input array on success
    private static int findPadEnd(byte[] input)
    {
        int result = -1;
        int index = 0; // Substitute of internal counting

        int i;
        // toByteArray already dropped a block's leading zero byte, so a padded block starts here
        // with 2.
        if (input[(index++)] == 2) // Is padded?
        {
            for (i = 0; i < input.length - 1; i++)
            {
                // Returns the index just past the first zero after the marker, e.g. {2, 5, 9, 0,
                // 'A'} gives 4, where the payload starts.
                if (input[(index++)] == 0) {
                    // ZERO found; this is what we are looking for
                    result = index;
                    return result;
                }
            }
        }
        return result;
    }

    public static String decryptToString(byte[] data)
    {

        String s;
        try
        {
            s = "";

            byte[] input = asciiHexToBytes(data);


            input = process(input, 0, input.length);


            byte[] block = input;


            // When j is -1, the first block[i] access throws, and the catch turns that into an
            // empty string.
            int j = findPadEnd(block);


            for (int i = j; i < block.length; i++)
            {
                // Each byte is cast straight to char, so bytes of 0x80 or above become chars from
                // U+FF80 up rather than Latin-1 characters.
                char ch = (char)block[i];
                s = s + ch;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            s = "";
        }



        return s;
    }

    /**
     * Returns true once the current key is built and installed in public mode, and false if
     * buildKey throws. The stored modulus is the built-in constant, not the argument.
     */
    public static boolean setPublicKey(String modulus)
    {
        boolean result = false;
        try
        {
            publicKeyModulus = modulus;
            publicKeyModulus = "0087C660132B3EF0029A1B40B30E9AFD3C9EB6A90F945E045BDF1E0B7685E56B3095C5B6442C7238A23D4AA192206ADA81A751B36067818075B6CF53D315BF4A7764E23CC353E7F5449F25500D26960496C6DB13A06B68FCCBF1705E9F7811D2B8849FD1600C0BB8549C175294A2FA78DE7965A02722098428F78D21491DE458FB";
            RsaKey key = buildKey();

            setKey(false, key);
            result = true;
        }
        catch (Exception e)
        {
        }
        return result;
    }
}
