// Stand-in for Google Mobile Ads, which no registry serves: the members that the app calls, and
// no ads. See README.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds
{
    public static void initialize(Context context)
    {
    }
}
