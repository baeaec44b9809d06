// Stand-in for the ad SDK's request (the SDK is not served here, and ads are not rebuilt).
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
