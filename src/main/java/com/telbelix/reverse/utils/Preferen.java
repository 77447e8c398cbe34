/*
 * Stores string settings in one private shared-preferences file named reverse_video.
 */
package com.telbelix.reverse.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings.
 */
public class Preferen {
    private final SharedPreferences preferences;

    public Preferen(Context context) {
        preferences = context.getSharedPreferences("reverse_video", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, while reads see the value at once.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A key never stored gives null.
        return preferences.getString(key, null);
    }
}
