/*
 * Stand-in for Tapjoy's display ad notifier (the Tapjoy SDK is not served).
 */
package com.tapjoy;

import android.view.View;

public interface TapjoyDisplayAdNotifier {
    void getDisplayAdResponse(View view);

    void getDisplayAdResponseFailed(String error);
}
