/*
 * Thin wrappers over android.util.Log that tag every SDK log line with CheroSdk.
 */
package com.melnovio.cherosdk.tool;

import android.util.Log;

public class CrLog {

    private static final String TAG = "CheroSdk";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
