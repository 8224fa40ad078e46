/*
 * Wraps one private SharedPreferences file of strings: put writes asynchronously through apply,
 * get returns null for an absent key, and clear removes every key.
 */
package com.telnolor.prsadapter.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own SharedPreferences.
 */
public class SharedHelper {

    private static final String NAME = "prsadapter";

    private final SharedPreferences sp;

    public SharedHelper(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String get(String key) {
        return sp.getString(key, null);
    }

    public void clear() {
        sp.edit().clear().apply();
    }
}
