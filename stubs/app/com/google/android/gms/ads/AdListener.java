// Stand-in for the Google Mobile Ads SDK's ad listener, which Maven Central does not serve. The
// stand-in InterstitialAd never calls it, as no ad is ever loaded here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
