// Stand-in for the ad SDK's listener (the SDK is not served here, and ads are not rebuilt):
// the callbacks keep the short names the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad loaded. */
    public void a() {}

    public void onAdFailedToLoad(int errorCode) {}

    /** The ad was clicked. */
    public void b() {}

    /** The ad was closed. */
    public void c() {}

    /** The ad was seen. */
    public void d() {}
}
