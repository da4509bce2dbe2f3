/*
 * Mutable pair of integer x and y offsets, both starting at zero.
 */
package com.welvavik.products.inigma_sdk.SDK;

class Offset
{
    int x = 0;
    int y = 0;

    public Offset()
    {
    }
}
