/*
 * Checks the engine's keyboard helpers on their own: which key codes count as system keys, how the
 * soft-keyboard flag marks an event as virtual, and how the text field built inside
 * VirtualKeyboardAndroid treats key-ups and logs its edits.
 */
package com.evneza.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.evneza.mermaid.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    @Test
    public void systemAndVirtualKeysAreTold() {
        assertTrue(KeyboardAndroid.isSystemKey(KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(KeyboardAndroid.isSystemKey(KeyEvent.KEYCODE_A));
        // The long KeyEvent constructor is used because it is the one that takes flags;
        // FLAG_SOFT_KEYBOARD there is what marks the event virtual, while the short form below
        // carries no flags.
        assertTrue(KeyboardAndroid.isVirtualKeyboardEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0, 0, -1, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD)));
        assertFalse(KeyboardAndroid.isVirtualKeyboardEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void textFieldConsumesKeyUpsButSystemKeysAndLogsEdits() {
        // TextField is an inner class, so it is built from a VirtualKeyboardAndroid instance.
        VirtualKeyboardAndroid.TextField field = new VirtualKeyboardAndroid().new TextField(RuntimeEnvironment.getApplication());
        assertTrue(field.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        assertFalse(field.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        field.setText("ab");
        field.append("c");
        // setText("ab") then append("c") changes the text at position 2, replacing nothing and
        // adding one character, giving start:2 before:0 after:1; the line is read back from
        // Robolectric's captured log through Launcher.
        assertEquals("onTextChanged start:2 before:0 after:1 text:\"abc\"",
                Launcher.lastLog("VKeyboard"));
    }
}
