/*
 * Runs in-app purchases through the Google Play billing service (API version 3) and reports each
 * outcome to GameNative. Every billing call goes through mBillingService, which mServiceConnection
 * sets on connect and clears on disconnect, so the service must be connected before any purchase
 * or price method runs. PurchaseInApp first replays owned purchases through
 * ProcessNonconsumedTransactions, and only when the requested SKU is not among them does it look
 * the SKU up and launch the store's buy intent from GameActivity. The store's answer comes back
 * through ReceivePurchaseWithIntent, and the price helpers share GetFullInappResponse to read one
 * SKU's details.
 */
package com.evneza.mermaid;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager {
	/**
	 * Bound billing service; it is null until onServiceConnected runs and again after a
	 * disconnect.
	 */
	IInAppBillingService mBillingService;
	
	public final int BILLING_VERSION = 3;
	/**
	 * Request code given to startIntentSenderForResult, so the activity result of the purchase
	 * flow carries 5001.
	 */
	public final int RESULT_CODE=5001;
	
	PurchaseManager()
	{
		
	}
	
	ServiceConnection mServiceConnection = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       mBillingService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name,
	      IBinder service) {
	       mBillingService = IInAppBillingService.Stub.asInterface(service);
	   }
	};
	
	/**
	 * Asks the service for owned in-app purchases and hands each one to
	 * GameNative.onPurchaseReceive. It returns true only when one of the owned SKUs equals
	 * calledInApp, which tells PurchaseInApp not to buy it again.
	 */
	boolean ProcessNonconsumedTransactions(String calledInApp)
	{
		Log.e("Purchaser", "1");
		
		boolean ret = false;
		Bundle ownedItems = null;
		try {
			ownedItems = mBillingService.getPurchases(BILLING_VERSION, GameActivity.getInstance().getPackageName(), "inapp", null);
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
		
		// A response code of 0 is the billing API's success value; any other value skips the
		// replay and returns false.
		int response = ownedItems.getInt("RESPONSE_CODE");
		
		Log.e("Purchaser", "2");
		
		if (response == 0) {
			// The three lists are parallel: entry i of each describes the same purchase, which is
			// why they share the index i below.
			ArrayList<String> ownedSkus =
					ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			ArrayList<String> dataSignatures =
					ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			ArrayList<String> purchaseDataList =
					ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			
			Log.e("Purchaser", "3");
			
			for (int i = 0; i < purchaseDataList.size(); ++i) {
				try
				{
					String purchaseData = purchaseDataList.get(i);
					JSONObject jo = new JSONObject(purchaseData);
					
					String purchaseToken = jo.getString("purchaseToken");
					String developerPayload = jo.getString("developerPayload");
					String sku = null;
					if (ownedSkus != null)
						sku = ownedSkus.get(i);
					
					// The last argument is true for purchases that were already owned, while
					// ReceivePurchaseWithIntent passes false for a fresh buy.
					GameNative.onPurchaseReceive(purchaseToken, sku, developerPayload, purchaseData, dataSignatures.get(i), true);
					if(sku.equals(calledInApp)) ret = true;
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Buys one SKU unless it is already owned, in which case that owned purchase was just
	 * redelivered and nothing more happens. Otherwise it checks that the store knows the SKU and
	 * launches its buy flow. Each failure path here, from a bad response code to a thrown
	 * exception, reports GameNative.onPurchaseCancel.
	 */
	void PurchaseInApp(String inappSKU, String developerPayload)
	{
		if(!ProcessNonconsumedTransactions(inappSKU))
		{
			Log.e("Purchaser", "4: " + inappSKU);
			
			ArrayList<String> skuList = new ArrayList<String> ();
			skuList.add(inappSKU);
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
			
			Log.e("Purchaser", "5");
			
			Bundle skuDetails;
			try {
				skuDetails = mBillingService.getSkuDetails(BILLING_VERSION, GameActivity.getInstance().getPackageName(), "inapp", querySkus);
				int response = skuDetails.getInt("RESPONSE_CODE");
				if (response == 0) {
					ArrayList<String> responseList
							= skuDetails.getStringArrayList("DETAILS_LIST");
					
					// An empty details list means the store returned nothing for the requested
					// SKU.
					if(responseList.size()==0)
					{
						Log.e("Purchaser", "6");
						GameNative.onPurchaseCancel();
					}
					else {
						boolean wasFound = false;
						for (String thisResponse : responseList) {
							JSONObject object = new JSONObject(thisResponse);
							String sku = object.getString("productId");
							String price = object.getString("price");
							if (sku.equals(inappSKU)) {
								wasFound = true;
								
								System.out.println("price " + price);
								
								
								// The developerPayload passed here is returned inside the purchase
								// JSON, which ReceivePurchaseWithIntent reads back.
								Bundle buyIntentBundle = mBillingService.getBuyIntent(BILLING_VERSION, GameActivity.getInstance().getPackageName(),
										sku, "inapp", developerPayload);
								System.out.println("Response " + buyIntentBundle.getByte("RESPONSE_CODE"));
								
								PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.get("BUY_INTENT");
								if (pendingIntent != null) {
									Log.e("Purchaser", "8");
									
									// The three trailing zeros are the flag mask, flag values and
									// extra flags, so the intent is sent unchanged.
									GameActivity.getInstance().startIntentSenderForResult(pendingIntent.getIntentSender(), Integer.valueOf(RESULT_CODE), new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
								} else {
									Log.e("Purchaser", "7");
									GameNative.onPurchaseCancel();
								}
							}
						}
						
						// Reached when no detail entry had a productId equal to the requested SKU,
						// so no buy flow was started.
						if(!wasFound)
						{
							Log.e("Purchaser", "9");
							GameNative.onPurchaseCancel();
						}
					}
				}
				else
				{
					Log.e("Purchaser", "10: " + response);
					GameNative.onPurchaseCancel();
				}
				
			} catch (RemoteException e) {
				Log.e("Purchaser", "11");
				GameNative.onPurchaseCancel();
				e.printStackTrace();
			} catch (JSONException e) {
				Log.e("Purchaser", "12");
				GameNative.onPurchaseCancel();
				e.printStackTrace();
			} catch (IntentSender.SendIntentException e) {
				Log.e("Purchaser", "13");
				GameNative.onPurchaseCancel();
				e.printStackTrace();
			}
		}
		
	}
	
	void ConsumePurchase(String purchaseToken)
	{
	}
	
	/**
	 * Handles the result of the buy flow. On RESULT_OK the purchase JSON supplies the SKU, token
	 * and payload, and the unparsed JSON plus its signature go to GameNative. A parse failure or
	 * any other result code reports a cancel instead.
	 */
	void ReceivePurchaseWithIntent(Intent data, int resultCode)
	{
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		
		if (resultCode == Activity.RESULT_OK) {
			try {
				JSONObject jo = new JSONObject(purchaseData);
				String sku = jo.getString("productId");
				String purchaseToken = jo.getString("purchaseToken");
				String developerPayload = jo.getString("developerPayload");
				
				Log.e("sku",sku);
				Log.e("developerPayload",developerPayload);
				Log.e("dataSignature",dataSignature);
				
				GameNative.onPurchaseReceive(purchaseToken, sku, developerPayload, purchaseData, dataSignature, false);
			}
			catch (JSONException e) {
				GameNative.onPurchaseCancel();
				System.out.println("Failed to parse purchase data.");
				e.printStackTrace();
			}
		}
		else
		{
			GameNative.onPurchaseCancel();
			Log.e("Purcahse", "Something going wrong");
		}
	}
	
	
	/**
	 * Queries the details of one SKU and returns the first detail object whose productId contains
	 * inAppName as a substring, so "coins" would match "coins_100". It returns null on a remote
	 * error, a non-zero response code, a parse error or no match.
	 */
	private JSONObject GetFullInappResponse(String inAppName)
	{
		ArrayList<String> skuList = new ArrayList<String> ();
		skuList.add(inAppName);
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		
		Bundle skuDetails;
		try {
			skuDetails = mBillingService.getSkuDetails(BILLING_VERSION, GameActivity.getInstance().getPackageName(), "inapp", querySkus);
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
		
		int response = skuDetails.getInt("RESPONSE_CODE");
		if (response == 0) {
			ArrayList<String> responseList
					= skuDetails.getStringArrayList("DETAILS_LIST");
			
			for (String thisResponse : responseList) {
				JSONObject object;
				try {
					object = new JSONObject(thisResponse);
					String sku = object.getString("productId");

					if (sku.contains(inAppName))
					{
						return object;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}

			}
		}
		
		return null;
	}
	
	

	/**
	 * Turns the trimmed price into a number, accepting a comma as the decimal mark: "1,99" becomes
	 * "1.99" and then 1.99f. An empty price gives 0.
	 */
	public float getInAppPriceFloat(String inAppName)
	{
		String price = getInAppPriceStringWithoutDeco(inAppName);
		if(price.length()==0) return 0;
		else return Float.parseFloat(price.replace(',', '.'));
	}
	
	
	/**
	 * Characters kept by the price trimming: digits and both decimal separators.
	 */
	final String nums = "0123456789.,";
	/**
	 * Reads the SKU's formatted price and keeps only the leading run of digits and separators. For
	 * example "4,99 €" becomes "4,99", while "$0.99" becomes "" because its first character
	 * already stops the scan.
	 */
	public String getInAppPriceStringWithoutDeco(String inAppName)
	{
		String ret = "";
		JSONObject object = GetFullInappResponse(inAppName);
		if(object==null) ret="";
		else
			try {
				ret = object.getString("price");
				// cut the price at the first character that is not a digit or separator
				for (int i=0; i<ret.length(); i++)
				{
					if(nums.indexOf(ret.charAt(i))<0)
					{
						ret = ret.substring(0, i);
						// Setting i past the shortened string ends the loop after the first cut.
						i=ret.length();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ret = "";
			}
		
		return ret;
	}
	
	/**
	 * Returns the price_currency_code field of the SKU's details, or an empty string if the
	 * details cannot be fetched or lack that field.
	 */
	public String getInAppCurrensyCode(String inAppName)
	{
		String ret = "";
		JSONObject object = GetFullInappResponse(inAppName);
		if(object==null) ret="";
		else
			try {
				ret = object.getString("price_currency_code");
			} catch (JSONException e) {
				e.printStackTrace();
				ret = "";
			}
		
		return ret;
	}
}
