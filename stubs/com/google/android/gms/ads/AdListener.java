// Stand-in for Google Mobile Ads, which no registry serves. See README.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdClosed()
    {
    }
}
