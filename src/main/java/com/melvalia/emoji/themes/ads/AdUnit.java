/*
 * Abstract base for one ad slot. It holds the ad unit id, the owner listener that receives load,
 * fail, click, close and impression events, and the state flags that InterstitialManager reads to
 * choose between reusing and reloading. In the base class prepare, hide and destroy do nothing and
 * show returns true; isReady must be supplied by each subclass.
 */
package com.melvalia.emoji.themes.ads;

import android.content.Context;

/**
 * 广告对象
 *
 */
public abstract class AdUnit {

    public static class AdListener {
        public void onLoaded() {}

        public void onFailed() {}

        public void onClicked() {}

        public void onClosed() {}

        public void onImpression() {}
    }

    protected AdListener owner;

    protected String adUnitId;

    public long lastLoadTime;//加载时间

    /**
     * Starts true, so a newly created unit is loaded on first use rather than treated as ready.
     */
    protected boolean needsReload = true;

    protected boolean loading = false;//只是正在请求，不代表此前没有请求成功

    public AdUnit(){}

    public long getLastLoadTime() {
        return lastLoadTime;
    }

    public void setOwner(AdListener adListener) {
        this.owner = adListener;
    }

    public AdListener getOwner() {
        return owner;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void prepare(Context context) {
    }

    public boolean show() {
        return true;
    }

    public void hide() {}

    public void destroy() {}

    public boolean isNeedsReload() {
        return needsReload;
    }

    public abstract boolean isReady();
}
