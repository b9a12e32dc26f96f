/*
 * Gates the game's logging behind one static switch: each of d, i, w and e forwards to
 * android.util.Log only after setEnable(true), and every message is dropped while it is off.
 */
package com.evneza.mermaid;

/**
 * The game's log: passes messages on to android.util.Log while enabled.
 */
public final class Log {
    /**
     * Starts false, so anything logged before setEnable(true) is lost rather than held back.
     */
    private static boolean _enabled = false;

    public static void setEnable(boolean enabled) {
        _enabled = enabled;
    }

    public static void d(String tag, String msg) {
        if (_enabled)
            android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (_enabled)
            android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (_enabled)
            android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (_enabled)
            android.util.Log.e(tag, msg);
    }
}
