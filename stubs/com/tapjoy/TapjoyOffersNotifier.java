/*
 * Stand-in for Tapjoy's offers notifier (the Tapjoy SDK is not served).
 */
package com.tapjoy;

public interface TapjoyOffersNotifier {
    void getOffersResponse();

    void getOffersResponseFailed(String error);
}
