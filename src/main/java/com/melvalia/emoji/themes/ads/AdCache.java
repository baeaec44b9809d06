/*
 * Keeps one AdUnit per ad unit id in a map and creates a unit by reflection the first time an id
 * is asked for, so later requests for that id get the same object and its load state. The nested
 * holder builds the shared instance when getInstance is first called.
 */
package com.melvalia.emoji.themes.ads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AdCache extends BaseCache<AdUnit,String> {
    private Map<String, AdUnit> entries;


    private static class Holder{
        private static AdCache INSTANCE = new AdCache();
    }

    public static AdCache getInstance(){
        return Holder.INSTANCE;
    }

    public AdCache() {
        this.entries = new HashMap<>();
    }

    /**
     * Reuses the cached unit for adUnitId if there is one; otherwise it builds cls through its
     * no-arg constructor and caches it. If building throws, null is returned and nothing is
     * cached. When context and cls are both non-null, the id is written onto the unit again.
     */
    public AdUnit loadAd(Context context, Class<?> cls, String adUnitId) {
        AdUnit adUnit = getAd(adUnitId);
        if (adUnit == null) {
            try {
                adUnit = (AdUnit) cls.newInstance();
                entries.put(adUnitId, adUnit);
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
                return adUnit;
            }
        }
        if (context != null && cls != null) {
            adUnit.setAdUnitId(adUnitId);
        }
        return adUnit;
    }

    public AdUnit getAd(String key) {
        if (entries == null) {
            entries = new HashMap<>();
        }
        return entries.get(key);
    }

    public AdUnit removeAd(String key) {
        if (entries == null) {
            return null;
        }
        return entries.remove(key);
    }

}
