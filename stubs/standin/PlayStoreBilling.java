/*
 * Stand-in for the Play Store's billing service (a store that cannot be had here). It sells what
 * a test's own sell() puts in its catalog and reports what own() marks as owned. It answers
 * unpaid: a buy ends RESULT_CANCELED unless a test's own markPaid() pays for it.
 */
package standin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBilling extends IInAppBillingService.Stub {
    public static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";

    private final Context                 context;
    private final Map<String, JSONObject> catalog = new LinkedHashMap<String, JSONObject>();
    private final ArrayList<String>       ownedSkus = new ArrayList<String>();
    private final ArrayList<String>       ownedData = new ArrayList<String>();
    private String  buySku, buyPayload;
    private boolean paid;
    private int     purchases;

    public PlayStoreBilling(Context context) {
        this.context = context;
    }

    public void sell(String productId, String price, String currencyCode) throws JSONException {
        catalog.put(productId, new JSONObject().put("productId", productId).put("price", price)
                .put("price_currency_code", currencyCode));
    }

    public void own(String productId, String developerPayload) throws JSONException {
        ownedSkus.add(productId);
        ownedData.add(purchaseData(productId, developerPayload));
    }

    /** Pays for the buy that is under way. */
    public void markPaid() {
        paid = true;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
        ArrayList<String> signatures = new ArrayList<String>();
        for (String data : ownedData)
            signatures.add(sign(data));
        Bundle owned = new Bundle();
        owned.putInt("RESPONSE_CODE", 0);
        owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedSkus));
        owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(ownedData));
        owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return owned;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
        ArrayList<String> details = new ArrayList<String>();
        for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST"))
            if (catalog.containsKey(id))
                details.add(catalog.get(id).toString());
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
        Bundle answer = new Bundle();
        if (!catalog.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", 4);
            return answer;
        }
        buySku = sku;
        buyPayload = developerPayload;
        paid = false;
        Intent buy = new Intent(ACTION_BUY).setPackage("com.android.vending").putExtra("sku", sku);
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /** The result code of the buy under way, as the store's buy screen gives it back. */
    public int purchaseResultCode() {
        return paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    /** The data of the buy under way, as the store's buy screen gives it back. */
    public Intent purchaseResult() throws JSONException {
        Intent result = new Intent();
        if (!paid)
            return result.putExtra("RESPONSE_CODE", 1);
        String data = purchaseData(buySku, buyPayload);
        return result.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", sign(data));
    }

    private String purchaseData(String productId, String developerPayload) throws JSONException {
        purchases++;
        return new JSONObject().put("productId", productId).put("purchaseToken", "token-" + purchases)
                .put("developerPayload", developerPayload).toString();
    }

    /** A digest of the data stands in for the store's signature. */
    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
