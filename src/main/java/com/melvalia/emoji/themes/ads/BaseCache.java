package com.melvalia.emoji.themes.ads;

/**
 * 缓存基类
 */
public abstract class BaseCache<K,T> {
}
