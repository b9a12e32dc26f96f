/*
 * Stand-in for Tapjoy's points notifier (the Tapjoy SDK is not served).
 */
package com.tapjoy;

public interface TapjoyNotifier {
    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
