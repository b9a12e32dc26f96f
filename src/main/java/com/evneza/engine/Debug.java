package com.evneza.engine;

/**
 * Debug output of the engine helpers.
 */
public final class Debug {
    public static final class Log {
        public static void d(String tag, String msg) {
            android.util.Log.d(tag, msg);
        }
    }
}
