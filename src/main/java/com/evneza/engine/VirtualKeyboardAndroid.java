/*
 * Virtual keyboard built on an EditText subclass that swallows ordinary key releases and logs each
 * text change before normal handling.
 */
package com.evneza.engine;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

public class VirtualKeyboardAndroid extends KeyboardAndroid {
    private static String TAG = "VKeyboard";
    private boolean _visibleRequested;

    protected class TextField extends EditText {
        public TextField(Context context) {
            super(context);
        }

        /**
         * Returning false lets system keys such as back reach default handling; returning true
         * consumes all other key-ups without calling EditText's own handler.
         */
        @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (isSystemKey(keyCode))
                return false;

            return true;
        }

        @Override protected void onTextChanged(CharSequence text, int start, int before, int after) {
            Debug.Log.d(TAG, "onTextChanged" +
                    " start:"  + start + 
                    " before:" + before + 
                    " after:"  + after  + 
                    " text:\"" + text + "\"");

            super.onTextChanged(text, start, before, after);
        }
    }
}
