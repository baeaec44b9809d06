/*
 * Wraps one Google Mobile Ads interstitial in the AdUnit lifecycle. prepare builds a new
 * InterstitialAd for the stored id and starts a request. The listener it installs updates the
 * loading and needsReload flags and passes each event on to the current owner. show displays a
 * loaded ad and marks the unit stale, and destroy detaches the listener and resets the flags.
 * setAdUnitId has to be called before prepare, because prepare does nothing while the id is null.
 */
package com.melvalia.emoji.themes.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobUnit extends AdUnit {
    private static String logTag = AdMobUnit.class.getSimpleName();

    private InterstitialAd ad;

    public AdMobUnit() {
    }

    @Override
    public boolean isReady() {
        // Ready only when an ad object exists, no request is pending, the last load succeeded and
        // has not been shown, and ad.isLoaded() reports true.
        return !(this.ad == null || this.loading || this.needsReload || !this.ad.isLoaded());
    }

    /**
     * Does nothing while a request is in flight, so one unit never has two loads running. A null
     * context is treated as a failed load and reports onFailed at once. Any throwable raised while
     * building or requesting the ad is caught and printed.
     */
    @Override
    public void prepare(Context context) {
        super.prepare(context);
        if (!this.loading && this.adUnitId != null) {
            try {
                if (context == null) {
                    this.needsReload = true;
                    if (getOwner() != null) {
                        getOwner().onFailed();
                    }
                    Log.d(logTag, "inner_ad_ids: onAdFailed Context must instanceof Activity");
                    return;
                }
                // Set before the request so that a second prepare during loading returns early;
                // the load and fail callbacks clear it.
                this.loading = true;
                this.ad = new InterstitialAd(context);
                this.ad.setAdUnitId(this.adUnitId);
                // Each override calls its superclass method first, then updates this unit's state
                // and notifies whatever owner is set at that moment.
                this.ad.setAdListener(new com.melvalia.emoji.themes.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        AdMobUnit.this.needsReload = false;
                        AdMobUnit.this.loading = false;
                        // Recorded only on success. InterstitialManager compares it with its
                        // expiry window to decide whether the cached ad can be reused.
                        AdMobUnit.this.lastLoadTime = System.currentTimeMillis();
                        if (AdMobUnit.this.getOwner() != null) {
                            AdMobUnit.this.getOwner().onLoaded();
                        }
                        Log.d(AdMobUnit.logTag, "inner_ad_ids: onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        // A failed load marks the unit for reload, so the next showAd prepares it
                        // again instead of reusing it.
                        AdMobUnit.this.needsReload = true;
                        AdMobUnit.this.loading = false;
                        if (AdMobUnit.this.getOwner() != null) {
                            AdMobUnit.this.getOwner().onFailed();
                        }
                        Log.d(AdMobUnit.logTag, "inner_ad_ids: onAdFailed" + i);
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        if (AdMobUnit.this.getOwner() != null) {
                            AdMobUnit.this.getOwner().onClicked();
                        }
                        Log.d(AdMobUnit.logTag, "inner_ad_ids: onAdClicked");
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        if (AdMobUnit.this.getOwner() != null) {
                            AdMobUnit.this.getOwner().onClosed();
                        }
                        Log.d(AdMobUnit.logTag, "inner_ad_ids: onAdClosed");
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        if (AdMobUnit.this.getOwner() != null) {
                            AdMobUnit.this.getOwner().onImpression();
                        }
                        Log.d(AdMobUnit.logTag, "inner_ad_ids: onAdImpression");
                    }
                });
                Log.d(logTag, "inner_ad_ids: preLoadAd");
                this.ad.loadAd(new AdRequest.Builder().build());
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    @Override
    public boolean show() {
        // Returns false with no state change when no ad is loaded.
        if (this.ad == null || !this.ad.isLoaded()) {
            return false;
        }
        this.ad.show();
        // The loaded ad is used up once shown, so the unit is marked stale. isReady then stays
        // false and showAd reloads it.
        this.needsReload = true;
        Log.d(logTag, "inner_ad_ids: show");
        return true;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (this.ad != null) {
            // Detaching the listener stops late callbacks from changing this unit or reaching its
            // former owner.
            this.ad.setAdListener(null);
            this.ad = null;
        }
        this.needsReload = true;
        this.loading = false;
        Log.d(logTag, "inner_ad_ids: destroy");
    }
}
