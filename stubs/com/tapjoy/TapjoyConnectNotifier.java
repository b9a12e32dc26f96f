/*
 * Stand-in for Tapjoy's connect notifier (the Tapjoy SDK is not served).
 */
package com.tapjoy;

public interface TapjoyConnectNotifier {
    void connectSuccess();

    void connectFail();
}
