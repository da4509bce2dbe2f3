/*
 * Holds an RSA modulus and exponent together with a private-key flag. RsaCipher reads both values
 * for modPow and uses the modulus bit length for its block sizes.
 */
package com.welvavik.products.inigma_sdk.SDK.Core;

import java.math.BigInteger;

class RsaKey
{
    private BigInteger modulus;
    private BigInteger exponent;
    private boolean closed = false;
    boolean isPrivate;

    public RsaKey(boolean isPrivateKey, BigInteger keyModulus, BigInteger keyExponent)
    {

        isPrivate = isPrivateKey;

        modulus = keyModulus;
        exponent = keyExponent;

        closed = true;
    }

    public BigInteger getModulus()
    {
        return modulus;
    }

    public BigInteger getExponent()
    {
        return exponent;
    }
}
