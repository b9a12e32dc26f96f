package com.evneza.mermaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.tapjoy.TapjoyConnect;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TapjoyFlurryHelpersTest {
    private GameActivity activity;

    /**
     * JUnit runs this before every test, so each test works on a newly launched activity.
     */
    @Before
    public void launch() throws Exception {
        activity = Launcher.launch();
    }

    @Test
    public void pointsSpendOffersAndActionsReachTapjoyAndTheEngine() {
        TapjoyConnect.getTapjoyConnectInstance().setTapPoints(50);
        GameNative.GetTapPointsAsync();
        GameNative.SpendTapjoyPoints(30);
        GameNative.GetTapPointsAsync();
        GameNative.SpendTapjoyPoints(30);
        assertEquals(List.of("onTapjoyPointsReseive 50", "onPointsSpended 1", "onTapjoyPointsReseive 20", "onPointsSpended 0"),
                Launcher.lastLogs("engine", 4));

        GameNative.ShowTapjoyOffers();
        GameNative.TapjoyActionComplete("reef");
        assertTrue(Launcher.log("TapjoyConnect").containsAll(List.of("showOffers", "actionComplete reef")));
    }

    @Test
    public void displayAdIsPlacedScaledAndHidden() {
        TapjoyConnect.getTapjoyConnectInstance().adWidth = 3840;
        TapjoyConnect.getTapjoyConnectInstance().adHeight = 640;
        GameNative.TapjoySetDisplayAdView(100, 40, 0, 0);
        GameNative.TapjoyGetDisplayAd("banner", 0);
        View ad = activity.mTapjoyMermaid.globalAdView;
        assertTrue(ad.getParent() != null);
        assertEquals(100, ad.getX(), 0);
        assertEquals(40, ad.getY(), 0);
        assertEquals(1920, ad.getLayoutParams().width);
        assertEquals(320, ad.getLayoutParams().height);

        GameNative.TapjoyHideDisplayAd();
        assertNull(ad.getParent());
        assertNull(activity.mTapjoyMermaid.globalAdView);
        // A view that arrives after the ad was hidden must not be attached, so a late ad response
        // cannot bring a hidden banner back.
        View late = new WebView(activity);
        activity.mTapjoyMermaid.updateDisplayAdInUI(late);
        assertNull(late.getParent());
    }

    @Test
    public void flurrySessionsAndEvents() {
        // The session is expected to have started during launch with the configured key, and
        // stopping the activity ends it.
        assertTrue(Launcher.log("FlurryAgent").contains("onStartSession " + Consts.FLURRY_KEY));
        activity.onStop();
        assertEquals("onEndSession", Launcher.lastLog("FlurryAgent"));

        int level = GameNative.Flurry_StatEvent("level");
        int shop = GameNative.Flurry_StatEvent("shop");
        assertEquals(level + 1, shop);
        GameNative.Flurry_SetAttrStr(level, "name", "reef");
        GameNative.Flurry_SetAttrInt(level, "score", 7);
        GameNative.Flurry_SetAttrFloat(level, "time", 1.5f);
        GameNative.Flurry_SendEvent(shop);
        // Sending an event frees its id, so after shop is sent the next StatEvent gets that same
        // id again.
        assertEquals(shop, GameNative.Flurry_StatEvent("again"));
        GameNative.Flurry_SendEvent(shop);
        GameNative.Flurry_SendEvent(level);
        // Only the level event carries attributes. The test does not fix the order in which the
        // map prints, so each pair is checked with contains.
        String sent = Launcher.lastLog("FlurryAgent");
        assertTrue(sent, sent.startsWith("logEvent level {") && sent.contains("name=reef") && sent.contains("score=7") && sent.contains("time=1.5"));
    }

    @Test
    public void helpersForTheEngine() throws Exception {
        GameNative.RateTheGame();
        // Rating must open the store's details page for this package.
        assertEquals("market://details?id=com.evneza.mermaid", shadowOf(activity).getNextStartedActivity().getDataString());
        GameNative.ShowToast("pearl found");
        assertEquals("pearl found", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getExternalFilesDir(null).getCanonicalPath(), GameActivity.getAppPath());

        InputMethodManager ime = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // These static helpers are checked through the input method of the launched activity, read
        // back via its Robolectric shadow.
        GameActivity.showKeyboard();
        assertTrue(shadowOf(ime).isSoftInputVisible());
        GameActivity.hideKeyboard();
        assertFalse(shadowOf(ime).isSoftInputVisible());
    }
}
