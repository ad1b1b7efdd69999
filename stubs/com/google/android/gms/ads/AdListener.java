// Stand-in for Google Mobile Ads (an ad service, not rebuilt): hears how an ad load ended.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
