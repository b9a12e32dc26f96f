package com.evneza.mermaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlayStoreBilling;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private PlayStoreBilling store;
    private GameActivity activity;

    @Before
    public void launchWithStore() throws Exception {
        activity = Launcher.launch();
        store = Launcher.store;
        store.sell("pearl", "0,99 €", "EUR");
        // Idling lets the service binding complete, so the PurchaseManager has its billing service
        // before any test buys.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Buys through the engine's call and hands the store's answer back as its buy screen would. */
    private void buy(String sku, boolean pay) throws Exception {
        GameNative.PurchaseInApp(sku);
        // The buy screen must have been launched with 5001, and the result below is handed back
        // under that same code.
        assertEquals(5001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        if (pay)
            store.markPaid();
        // The result comes back through onActivityResult with the store's code and data, as the
        // buy screen would return it.
        shadowOf(activity).callOnActivityResult(5001, store.purchaseResultCode(), store.purchaseResult());
    }

    @Test
    public void paidBuyReachesTheEngine() throws Exception {
        buy("pearl", true);
        // A paid buy reports token, sku and details to the engine, with restored=0 at the end.
        assertTrue(Launcher.lastLog("engine"), Launcher.lastLog("engine").startsWith("onPurchaseReceive token-1 pearl "));
        assertTrue(Launcher.lastLog("engine"), Launcher.lastLog("engine").endsWith(" restored=0"));
    }

    @Test
    public void unpaidBuyIsCancelled() throws Exception {
        buy("pearl", false);
        assertEquals(Activity.RESULT_CANCELED, store.purchaseResultCode());
        assertEquals("onPurchaseCancel", Launcher.lastLog("engine"));
    }

    @Test
    public void ownedItemsAreRestoredAndNotBoughtAgain() throws Exception {
        store.own("pearl", "first");
        store.own("shell", "second");
        // Asking about crown, which is not owned, returns false yet reports both owned items; the
        // later buy of shell reports them again, the last with restored=1, and opens no buy
        // screen.
        assertFalse(activity.mPurchaseManager.ProcessNonconsumedTransactions("crown"));
        GameNative.PurchaseInApp("shell");
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        List<String> log = Launcher.lastLogs("engine", 4);
        // i % 2 alternates pearl with token-1 and shell with token-2 over the four lines.
        for (int i = 0; i < 4; i++)
            assertTrue(log.get(i), log.get(i).startsWith("onPurchaseReceive token-" + (i % 2 + 1) + " " + (i % 2 == 0 ? "pearl first" : "shell second")));
        assertTrue(log.get(3).endsWith(" restored=1"));
    }

    @Test
    public void unknownSkuOrServiceErrorIsCancelled() {
        // An sku the store does not sell cancels at once and opens no buy screen.
        GameNative.PurchaseInApp("ghost");
        assertEquals("onPurchaseCancel", Launcher.lastLog("engine"));
        assertNull(shadowOf(activity).getLastIntentSenderRequest());

        // A billing service whose sku lookup throws RemoteException also ends in a cancel, which
        // is the second one counted.
        activity.mPurchaseManager.mBillingService = new PlayStoreBilling(activity) {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException {
                throw new RemoteException("store gone");
            }
        };
        GameNative.PurchaseInApp("pearl");
        assertEquals(2, Launcher.engineLog().stream().filter("onPurchaseCancel"::equals).count());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void pricesAndCurrencyComeFromTheSkuDetails() {
        PurchaseManager purchases = activity.mPurchaseManager;
        // The price string drops the currency sign, 0,99 € giving 0,99, and the float reads the
        // comma as a decimal point, giving 0.99.
        assertEquals("0,99", purchases.getInAppPriceStringWithoutDeco("pearl"));
        assertEquals(0.99f, purchases.getInAppPriceFloat("pearl"), 0);
        assertEquals("EUR", purchases.getInAppCurrensyCode("pearl"));
        // An unknown sku gives empty strings and 0.
        assertEquals("", purchases.getInAppPriceStringWithoutDeco("ghost"));
        assertEquals(0, purchases.getInAppPriceFloat("ghost"), 0);
        assertEquals("", purchases.getInAppCurrensyCode("ghost"));
    }
}
