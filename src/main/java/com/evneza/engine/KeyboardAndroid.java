/*
 * Static helpers that classify Android key events, shared by keyboard subclasses.
 */
package com.evneza.engine;

import android.view.KeyEvent;

abstract class KeyboardAndroid {
    public KeyboardAndroid() {}

    /**
     * True for the eight home, back, call, end-call, volume, power and mute codes, and false for
     * every other code.
     */
    public static final boolean isSystemKey(int keyCode) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_HOME:
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_CALL:
        case KeyEvent.KEYCODE_ENDCALL:
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_POWER:
        case KeyEvent.KEYCODE_MUTE:
            return true;
        }
        return false;
    }

    public static final boolean isVirtualKeyboardEvent(KeyEvent event) {
        // FLAG_SOFT_KEYBOARD = 0x00000002
        return ((event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) != 0);
    }
    
}
