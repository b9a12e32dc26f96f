/*
 * Stand-in for Tapjoy's connection (the Tapjoy SDK is not served; no ad network is reached).
 * Connecting succeeds at once; the instance keeps a local points balance, 0 unless a test sets
 * it, which getTapPoints reports and spendTapPoints draws on; an offer wall and an action are
 * only logged; a display ad is an empty WebView whose layout params carry the stand-in ad size.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Hashtable;

public class TapjoyConnect {
    private static final String  TAG      = "TapjoyConnect";
    private static TapjoyConnect instance = null;

    private int tapPoints = 0;
    public int  adWidth   = 320;
    public int  adHeight  = 50;

    public static void requestTapjoyConnect(Context context, String appID, String secretKey,
            Hashtable<String, Object> flags, TapjoyConnectNotifier notifier) {
        Log.i(TAG, "connect " + appID);
        instance = new TapjoyConnect();
        notifier.connectSuccess();
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    /** Sets the balance, as the ad network would after the user earned points. */
    public void setTapPoints(int points) {
        tapPoints = points;
    }

    public void getTapPoints(TapjoyNotifier notifier) {
        notifier.getUpdatePoints("points", tapPoints);
    }

    public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
        if (amount > tapPoints) {
            notifier.getSpendPointsResponseFailed("balance " + tapPoints + " is short of " + amount);
            return;
        }
        tapPoints -= amount;
        notifier.getSpendPointsResponse("points", tapPoints);
    }

    public void showOffers(TapjoyOffersNotifier notifier) {
        Log.i(TAG, "showOffers");
        notifier.getOffersResponse();
    }

    public void enableDisplayAdAutoRefresh(boolean enable) {
        Log.i(TAG, "enableDisplayAdAutoRefresh " + enable);
    }

    public void getDisplayAd(Activity activity, TapjoyDisplayAdNotifier notifier) {
        WebView ad = new WebView(activity);
        ad.setLayoutParams(new ViewGroup.LayoutParams(adWidth, adHeight));
        notifier.getDisplayAdResponse(ad);
    }

    public void actionComplete(String actionID) {
        Log.i(TAG, "actionComplete " + actionID);
    }
}
