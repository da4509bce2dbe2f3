package com.welvavik.products.inigma_sdk.SDK;

class Bounds
{
    final FinderOverlay owner;

    public int left = 0;
    public int top= 0;
    public int right= 0;
    public int bottom= 0;

    public Bounds(FinderOverlay owner, int left, int top, int right, int bottom)
    {
        this.owner = owner;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
