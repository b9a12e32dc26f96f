/*
 * Bridge between Java and the native mermaid engine. The native declarations cover init, input,
 * per-frame update, surface events and native-side callbacks for purchases and Tapjoy points. The
 * static Java methods are entry points that forward to GameActivity.getInstance() for purchases,
 * rating, Tapjoy and toasts, so they need onCreate to have run. Flurry events are built in steps:
 * Flurry_StatEvent returns an id, the SetAttr calls fill that event's string parameters, and
 * Flurry_SendEvent logs the event and drops it.
 */
package com.evneza.mermaid;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.evneza.engine.DSSoundManager;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameNative
{

    /**
     * Called once from onCreate after System.load; every native method here needs that library to
     * be loaded first.
     */
    public static native boolean nativeInit(String activityPath, String filePath,
            int displayMetricsWidth, int displayMetricsHeight, boolean isOpenGL2Supported);

    public static native void nativeSetSoundManager(DSSoundManager soundManager);

    public static native void nativeTouchScreenEvent(final int eventAction, final int pointerId,
            float x, float y);

    public static native void nativeTouchPadEvent(final int eventAction, final int pointerId,
            float x, float y);

    public static native void nativeKeyDown(final int keyCode);

    public static native void nativeKeyUp(final int keyCode);

    /**
     * A false result makes GameActivity.onDrawFrame finish the activity.
     */
    public static native boolean nativeUpdate();

    public static native boolean nativeSurfaceCreated(GL10 gl, EGLConfig config);

    /**
     * GameRenderer calls this only when the GL10 object differs from the last one it forwarded.
     */
    public static native boolean nativeSurfaceChanged(GL10 gl, int width, int height);

    public static native boolean nativeTerm();

    // /////////////////////////// CUSTOM ////////////////////////////////
    public static void PurchaseInApp(String inAppName)
    {
        // The activity builds the random payload and hands it to the purchase manager.
        GameActivity.getInstance().purchaseInApp(inAppName);
    }

    public static native void onPurchaseReceive(String productIdentifier, String orderID,
            String userID, String strarate, String ATTRRT, boolean IsReceive);

    public static native void onPurchaseCancel();

    public static void RateTheGame()
    {
        // startActivity throws ActivityNotFoundException when nothing handles the market: URI;
        // the request is then only logged.
        Intent myIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + GameActivity.getInstance().getApplicationContext().getPackageName()));
        try
        {
            GameActivity.getInstance().startActivity(myIntent);
        }
        catch (ActivityNotFoundException e)
        {
            Log.e(GameActivity.TAG, e.toString());
        }
    }

    public static void GetTapPointsAsync()
    {
        GameActivity.getInstance().mTapjoyMermaid.getPoints();
    }

    public static native void onTapjoyPointsReseive(int points);

    public static void ShowTapjoyOffers()
    {
        GameActivity.getInstance().mTapjoyMermaid.ShowOffers();
    }

    public static void SpendTapjoyPoints(int pointsToSpend)
    {
        GameActivity.getInstance().mTapjoyMermaid.SpendPoints(pointsToSpend);
    }

    public static native void onPointsSpended(int spent);

    public static void ShowToast(final String message)
    {
        // The toast is posted through runOnUiThread, so it is shown on the UI thread even when
        // this is called from the GL thread.
        GameActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(GameActivity.getInstance(), message, Toast.LENGTH_LONG).show();
                }
            });
    }

    public static void TapjoyGetDisplayAd(String currencyName, int viewId)
    {
        GameActivity.getInstance().mTapjoyMermaid.TapjoyGetDisplayAd(currencyName, viewId);
    }

    public static void TapjoyShowDisplayAd()
    {
        GameActivity.getInstance().mTapjoyMermaid.TapjoyShowDisplayAd();
    }

    public static void TapjoySetDisplayAdView(int x, int y, int width, int height)
    {
        GameActivity.getInstance().mTapjoyMermaid.TapjoySetDisplayAdView(x, y, width, height);
    }

    public static void TapjoyActionComplete(String actionID)
    {
        GameActivity.getInstance().mTapjoyMermaid.TapjoyActionComplete(actionID);
    }

    public static void TapjoyHideDisplayAd()
    {
        GameActivity.getInstance().mTapjoyMermaid.TapjoyHideDisplayAd();
    }

    //////////////////////// Flurry Analytics
    static class Flurry_StatEvent
    {
        /**
         * Attribute values are kept as strings; the numeric setters convert them with
         * String.valueOf.
         */
        public Map<String, String> params;
        public String              name;

        Flurry_StatEvent(String NAME)
        {
            params = new HashMap<String, String>();
            name = new String(NAME);
        }
    }

    /**
     * Events still being built, keyed by the id that Flurry_StatEvent returns; this is a plain
     * HashMap with no synchronisation.
     */
    static Map<Integer, Flurry_StatEvent> mStatEvents_Flurry = new HashMap<Integer, Flurry_StatEvent>();

    /**
     * The new id is the largest key plus one: keys {1, 4} give 5, and an empty map gives 1.
     * Because sent events are removed, ids can repeat: with keys {1, 2}, sending 2 makes the next
     * id 2 again.
     */
    public static int Flurry_StatEvent(String NAME)
    {
        int i = 0;
        Iterator<Entry<Integer, Flurry_StatEvent>> it = mStatEvents_Flurry.entrySet().iterator();
        while( it.hasNext() )
        {
            Map.Entry<Integer, Flurry_StatEvent> pairs = it.next();

            Integer currInt = pairs.getKey();
            if( i < currInt.intValue() )
                i = currInt.intValue();
        }

        i++;

        Flurry_StatEvent s = new Flurry_StatEvent(NAME);
        mStatEvents_Flurry.put(i, s);
        return i;
    }

    public static void Flurry_SendEvent(int Event)
    {
        // An unknown or already-sent id makes get return null, and reading s.name then throws
        // NullPointerException.
        Flurry_StatEvent s = mStatEvents_Flurry.get(Event);
        FlurryAgent.logEvent(s.name, s.params);

        // Removed after logging, so each id can be sent only once.
        mStatEvents_Flurry.remove(Event);
    }

    public static void Flurry_SetAttrStr(int Event, String ATTR, String VALUE)
    {
        Flurry_StatEvent s = mStatEvents_Flurry.get(Event);
        // Setting the same attribute name again overwrites its previous value.
        s.params.put(ATTR, VALUE);
    }

    public static void Flurry_SetAttrInt(int Event, String ATTR, int VALUE)
    {
        Flurry_StatEvent s = mStatEvents_Flurry.get(Event);
        s.params.put(ATTR, String.valueOf(VALUE));
    }

    public static void Flurry_SetAttrFloat(int Event, String ATTR, float VALUE)
    {
        Flurry_StatEvent s = mStatEvents_Flurry.get(Event);
        // The value is stored as text, for example 2.5f becomes "2.5".
        s.params.put(ATTR, String.valueOf(VALUE));
    }

}
