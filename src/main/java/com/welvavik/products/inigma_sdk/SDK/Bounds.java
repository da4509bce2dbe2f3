/*
 * Holds a rectangle as position and size, together with the FinderOverlay it belongs to; all four
 * values are set once in the constructor and stay public for direct change.
 */
package com.welvavik.products.inigma_sdk.SDK;

class Bounds
{
    final FinderOverlay owner;

    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    public Bounds(FinderOverlay owner, int x, int y, int width, int height)
    {
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
