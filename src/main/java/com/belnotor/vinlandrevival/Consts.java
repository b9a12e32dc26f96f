/*
 * Holds app-wide static settings: a log tag, a dev-build flag, a key string and a target frame
 * rate.
 */
package com.belnotor.vinlandrevival;

public class Consts {
    public static String LogTag = "memraid";
    public static boolean DEV_BUILD = true;
    public static String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
    public static int TARGET_FPS = 30;

    /**
     * Reassigns FLURRY_KEY only when DEV_BUILD is true.
     */
    public static void Init() {
        if (Consts.DEV_BUILD) {
            Consts.FLURRY_KEY = "YOUR_FLURRY_API_KEY";
        }
    }

}
