/*
 * Shared log tag, plus a helper that logs an exception under a function name.
 */
package com.evneza.engine;

public final class DSCommon {
    public final static String TAG = "jengine";

    public static void exceptionLog(Exception ex, String fctName) {
        Debug.Log.d(TAG, fctName + " : " + ex + " / " + ex.getMessage());
    }
}
