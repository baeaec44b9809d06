// Stand-in for the ad SDK's listener (the SDK is not served here, and ads are not rebuilt).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdClicked() {}

    public void onAdClosed() {}

    public void onAdImpression() {}
}
