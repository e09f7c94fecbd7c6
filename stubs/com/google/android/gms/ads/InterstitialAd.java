// Stand-in for Google Mobile Ads, which no registry serves. It shows no ad: a load succeeds at
// once, and show() logs and reports the ad closed to its AdListener at once. See README.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd
{
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void loadAd(AdRequest request)
    {
        loaded = true;
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void show()
    {
        loaded = false;
        Log.i("InterstitialAd", "Interstitial ad shown");
        if(adListener != null)
            adListener.onAdClosed();
    }
}
