package com.melvalia.emoji.themes.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Account {

    /**
     * The config reply comes as Base64 of UTF-8 text.
     */
    public static String decode(String text) {
        // DEFAULT accepts line breaks; input that is not Base64 throws IllegalArgumentException.
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
