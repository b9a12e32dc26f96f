/*
 * Stand-in for Tapjoy's spend notifier (the Tapjoy SDK is not served).
 */
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
    void getSpendPointsResponse(String currencyName, int pointTotal);

    void getSpendPointsResponseFailed(String error);
}
