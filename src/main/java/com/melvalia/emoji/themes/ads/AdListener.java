package com.melvalia.emoji.themes.ads;

/**
 * The ad SDK's listener, as AdMobUnit subclasses it.
 */
public abstract class AdListener extends com.google.android.gms.ads.AdListener {
}
