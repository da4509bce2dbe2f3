/*
 * Runnable that lays out a FinderOverlay at the left, top, right and bottom of that overlay's own
 * bounds field, printing any exception instead of letting it escape.
 */
package com.welvavik.products.inigma_sdk.SDK;

class LayoutRunnable implements Runnable
{
    final FinderOverlay owner;
    
    LayoutRunnable(FinderOverlay owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        try
        {
            owner.layout(owner.bounds.left, owner.bounds.top, owner.bounds.right, owner.bounds.bottom);
        }
        catch (Throwable e)
        {
            System.out.println(e.toString());
        }
    }
}
