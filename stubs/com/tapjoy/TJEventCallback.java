/*
 * Stand-in for Tapjoy's event callback (the Tapjoy SDK is not served).
 */
package com.tapjoy;

public interface TJEventCallback {
    void contentDidShow(TJEvent event);

    void contentDidDisappear(TJEvent event);

    void contentIsReady(TJEvent event, int status);

    void didRequestAction(TJEvent event, TJEventRequest request);

    void sendEventCompleted(TJEvent event, boolean contentAvailable);

    void sendEventFail(TJEvent event, TJError error);
}
