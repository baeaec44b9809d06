/*
 * Entry point for interstitials. showAd fetches or creates the cached unit for an id. If that unit
 * holds a loaded, unshown and unexpired ad, the listener is told at once; otherwise a fresh load
 * starts through prepare. The listener becomes the unit's owner and receives later events. The
 * autoShow variant uses those events to show the ad once it loads and to destroy and uncache it
 * once it is closed.
 */
package com.melvalia.emoji.themes.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialManager {
    private static String logTag = InterstitialManager.class.getSimpleName();
    private static InterstitialManager instance = new InterstitialManager();

    public static InterstitialManager getInstance() {
        return instance;
    }

    private InterstitialManager() {
    }

    /**
     * With autoShow false the ad is only loaded and cached, and showCached must be called later to
     * display it.
     */
    public void showAd(Context context,final String adId,final boolean autoShow) {
        showAd(context,adId, new AdUnit.AdListener() {
            @Override
            public void onClosed() {
                super.onClosed();
                destroyAd(adId);
            }

            @Override
            public void onLoaded() {
                super.onLoaded();
                if (autoShow) {
                    showCached(adId);
                }
            }
        });
    }

    public void showAd(Context context, String adId, AdUnit.AdListener adListener) {
        showAd(context, adId, adListener, AdMobUnit.class);
    }

    public void showAd(Context context,String adId,AdUnit.AdListener adListener,Class<? extends AdMobUnit> adUnitClass) {
        AdUnit adUnit = AdCache.getInstance().loadAd(context, adUnitClass, adId);
        if (adUnit == null) {
            Log.d(logTag, "Interstitial error,check code!");
        } else if (!adUnit.isNeedsReload() && !isExpired(adUnit.getLastLoadTime())) {
            adUnit.setOwner(adListener);
            if (adListener != null) {
                adListener.onLoaded();
            }
        } else {
            adUnit.setOwner(adListener);
            adUnit.prepare(context);// show时prepare
        }
    }

    public boolean destroyAd(String adId) {
        AdUnit adUnit = AdCache.getInstance().removeAd(adId);
        if (adUnit != null) {
            adUnit.setOwner(null);
            adUnit.destroy();
            return true;
        }
        return false;
    }

    public boolean isExpired(long loadTime) {
        // Example: with loadTime equal to t and the current time t + 3,300,000, the difference
        // equals the limit, so the ad counts as expired; at t + 3,299,999 it is still reused.
        return System.currentTimeMillis() - loadTime >= 3300000L;//定义广告过期时间为55分钟
    }

    /**
     * Does nothing if the unit is missing or not ready, so a call made before loading finishes is
     * dropped.
     */
    public void showCached(String adUnitId) {
        AdUnit adUnit = AdCache.getInstance().getAd(adUnitId);
        if (adUnit != null && adUnit.isReady()) {
            adUnit.show();
        }
    }

    /**
     * Clears the owner so later events reach no listener; unlike destroyAd, the unit stays in the
     * cache.
     */
    public void closeAd(String adUnitId) {
        AdUnit adUnit = AdCache.getInstance().getAd(adUnitId);
        if (adUnit != null) {
            adUnit.setOwner(null);
            adUnit.hide();
        }
    }
}
