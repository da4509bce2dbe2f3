package com.welvavik.products.inigma_sdk.SDK.Core;

class RsaKey
{
    private BigNumber modulus;
    private BigNumber exponent;
    private boolean closed = false;
    boolean isPrivate;

    public RsaKey(boolean isPrivateKey, BigNumber keyModulus, BigNumber keyExponent)
    {

        isPrivate = isPrivateKey;

        modulus = keyModulus;
        exponent = keyExponent;

        closed = true;
    }

    public BigNumber getModulus()
    {
        return modulus;
    }

    public BigNumber getExponent()
    {
        return exponent;
    }
}
