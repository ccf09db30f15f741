package com.dorrito.freecamerafiltersandeffects.Helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Hands the edited image from FiltersActivity to ShareActivity as a Base64 string: setByte writes it
 * and getByte reads it back, under one key.
 */
public class Preferences {
    private static final String IMAGE_KEY = "image";
    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public void setByte(String encodedImage) {
        preferences.edit().putString(IMAGE_KEY, encodedImage).commit();
    }

    public String getByte() {
        return preferences.getString(IMAGE_KEY, null);
    }
}
