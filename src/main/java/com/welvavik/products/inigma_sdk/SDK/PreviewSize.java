/*
 * Holds a preview's width and height, both 0 until set.
 */
package com.welvavik.products.inigma_sdk.SDK;

class PreviewSize
{
    int width = 0;
    int height = 0;
}
