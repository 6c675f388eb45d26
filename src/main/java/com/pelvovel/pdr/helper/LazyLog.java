/*
 * Writes debug lines to Logcat, turning a null message into "null".
 */
package com.pelvovel.pdr.helper;

import android.util.Log;

/**
 * Debug logging through android.util.Log.
 */
public class LazyLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
