/*
 * Wraps the Tapjoy SDK for the game: it connects at construction, forwards point balances and
 * spends to GameNative, and manages one display-ad banner. For the banner, TapjoySetDisplayAdView
 * records a position, and TapjoyShowDisplayAd posts UpdateBannerAd to the UI thread.
 * UpdateBannerAd requests an ad, scales it with scaleDisplayAd and attaches it through
 * updateDisplayAdInUI. The hideBanner flag, globalAdView and the global size are shared between
 * these steps and TapjoyHideDisplayAd, so a hide that lands while an ad request is pending stops
 * the ad from being added.
 */
package com.evneza.mermaid;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tapjoy.TJError;
import com.tapjoy.TJEvent;
import com.tapjoy.TJEventCallback;
import com.tapjoy.TJEventRequest;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyOffersNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.util.Hashtable;

public class TapjoyMermaid implements TapjoyNotifier, TJEventCallback {
   public static final String TAG = "TAPJOY EASY APP";

   public static View bannerView = null;
   public static LinearLayout linearLayout= null;


   /**
    * Size used for the banner's layout params when it is added; scaleDisplayAd sets it and a hide
    * resets it to 0.
    */
   int globalWidth = 0;
   int globalHeight = 0;

   /**
    * Set by the show and hide methods and checked on the UI thread, both before an ad is requested
    * and again before a received ad is added.
    */
   boolean hideBanner;

   /**
    * The banner currently attached, if any; it is detached from its parent before a new one
    * replaces it or when the banner is hidden.
    */
   View globalAdView = null;

   RelativeLayout relativeLayout;
   LinearLayout adLinearLayout;

   /**
    * Looks up the two ad layouts in GameActivity, so the activity's content view must already be
    * set; a missing layout is only logged. It then starts the Tapjoy connection.
    */
   TapjoyMermaid()
   {
      Log.e("Tapjoy", "Try connect1");

      globalAdView = null;

      relativeLayout = GameActivity.getInstance().findViewById(R.id.RelativeLayout01);
      adLinearLayout = GameActivity.getInstance().findViewById(R.id.AdLinearLayout);

      if (relativeLayout == null)
      {
         Log.e("Tapjoy", "Try connect no relative layout");
      }
      if (adLinearLayout == null)
      {
         Log.e("Tapjoy", "Try connect no linear layout");
      }

      Log.e("Tapjoy", "Try connect2");

      Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
      connectFlags.put("enable_logging", "true");

      Log.e("Tapjoy", "Try connect3");

      String tapjoyAppID = "YOUR_TAPJOY_APP_ID";
      String tapjoySecretKey = "YOUR_TAPJOY_SECRET_KEY";

      Log.e("Tapjoy", "Try connect4");

      // The connection result arrives through this notifier, and both outcomes only log.
      TapjoyConnect.requestTapjoyConnect(GameActivity.getInstance().getApplicationContext(), tapjoyAppID, tapjoySecretKey, connectFlags, new TapjoyConnectNotifier()
      {
         @Override
         public void connectSuccess()
         {
            onConnectSuccess();
         }

         @Override
         public void connectFail() {
            onConnectFail();
         }
      });


   }

   public void onConnectSuccess() {
      Log.e("Tapjoy", "Connection success");
   }

   public void onConnectFail() {
      Log.e("Tapjoy", "Connection failed");
   }

   /**
    * The balance comes back through getUpdatePoints or getUpdatePointsFailed, because this object
    * is passed as the TapjoyNotifier.
    */
   public void getPoints()
   {
      TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
   }

   public void ShowOffers()
   {
      TapjoyConnect.getTapjoyConnectInstance().showOffers(new TapjoyOffersNotifier() {
         //called when a server communication error occurs and the offers view cannot be shown
         public void getOffersResponseFailed(String error) {

         }
         //called when the offers view has been shown
         public void getOffersResponse() {

         }
      });
   }

   /**
    * Reports 1 to GameNative when the points were spent and 0 when the server call failed.
    */
   public void SpendPoints(int count)
   {
      TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(count, new TapjoySpendPointsNotifier(){
         //called when the points have been spent
         public void getSpendPointsResponse(String currencyName, int pointTotal) {
            GameNative.onPointsSpended(1);
         }

         //called when a server communication error occurs and points cannot be spent
         public void getSpendPointsResponseFailed(String error) {
            GameNative.onPointsSpended(0);
         }
      });
   }

   @Override
   public void getUpdatePointsFailed(String error) {
      // -1 tells the native side that the balance could not be fetched.
      GameNative.onTapjoyPointsReseive(-1);
   }

   @Override
   public void getUpdatePoints(String currencyName, int pointTotal) {
      GameNative.onTapjoyPointsReseive(pointTotal);
   }

   @Override
   public void contentDidShow(TJEvent event) {

   }
   @Override
   public void contentDidDisappear(TJEvent event) {

   }

   @Override
   public void contentIsReady(TJEvent event, int arg1) {

   }

   @Override
   public void didRequestAction(TJEvent event, TJEventRequest request) {

   }

   @Override
   public void sendEventCompleted(TJEvent event, boolean arg1) {

   }

   @Override
   public void sendEventFail(TJEvent event, TJError error) {

   }






   /**
    * Captures the banner position when it is created, so a later TapjoySetDisplayAdView does not
    * move an ad whose request is already queued.
    */
   private class UpdateBannerAd implements Runnable
   {
      public UpdateBannerAd(int banner_x, int banner_y, TapjoyMermaid _callbacker) {
         Log.e("Tapjoy", "Try show banner1");

         x = banner_x;
         y = banner_y;

         callbacker = _callbacker;
      }

      TapjoyMermaid callbacker;

      int x, y;
      public void run()
      {
         try{
            if(!hideBanner)
            {
               TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(true);

               TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(GameActivity.getInstance(), new TapjoyDisplayAdNotifier()
               {
                  public void getDisplayAdResponse(View view)
                  {
                     Log.e("Tapjoy", "Try show banner2");
                     Log.e("Tapjoy", "Try show banner3");
                     // Shrinks ads wider than 1920 pixels, then places the view at the captured
                     // position before handing it to the UI.
                     view = callbacker.scaleDisplayAd(view, 1920);
                     view.setX(x);
                     view.setY(y);
                     callbacker.updateDisplayAdInUI(view);


                     Log.e("Tapjoy", "Try show banner4");
                  }

                  public void getDisplayAdResponseFailed(String error)
                  {
                  }
               });
            }
         }catch(Exception ex)
         {
            // Any exception from the request is logged rather than thrown out of the UI-thread
            // runnable.
            Log.e("Tapjoy", "exception adding banner: " + ex.toString());
         }
      }

   }

   /**
    * Both arguments are ignored; the call clears the hide flag and shows the banner at the last
    * stored position.
    */
   public int TapjoyGetDisplayAd(String bannerType, int isAutofresh)
   {

      hideBanner = false;

      TapjoyShowDisplayAd();
      return 0;
   }

   int bannerX;
   int bannerY;

   /**
    * Only the position is stored, for the next show call; the width and height arguments are
    * ignored.
    */
   public int TapjoySetDisplayAdView(int x, int y, int w, int h)
   {
      bannerX = x;
      bannerY = y;

      return 0;
   }

   public int TapjoyShowDisplayAd()
   {
      Log.e("Tapjoy", "Try show banner");

      hideBanner = false;

      GameActivity.getInstance().runOnUiThread(new UpdateBannerAd(bannerX, bannerY, this));

      return 0;
   }

   public int TapjoyActionComplete(String actionID)
   {
      TapjoyConnect.getTapjoyConnectInstance().actionComplete(actionID);

      return 0;
   }


   /**
    * Sets hideBanner before the UI work, so an ad response that arrives afterwards is recorded but
    * not added. It also turns off auto refresh, then detaches the current banner on the UI thread
    * and resets the stored size.
    */
   public int TapjoyHideDisplayAd()
   {
      hideBanner = true;

      TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false);

      GameActivity.getInstance().runOnUiThread(new Runnable()
      {
         public void run()
         {
            if (linearLayout != null)
            {
               linearLayout.removeAllViews();
            }

            if (globalAdView != null)
            {
               ViewGroup vg = (ViewGroup)globalAdView.getParent();
               if (vg!=null) vg.removeView(globalAdView);
               globalAdView = null;
            }

            globalWidth = 0;
            globalHeight = 0;
         }
      });
      return 0;
   }


   /**
    * Fits an ad to targetWidth while keeping its aspect ratio. For example a 3840x600 ad with a
    * target of 1920 gives val 0.5 and an initial scale of 50, with layout params of 1920x300. An
    * ad no wider than the target keeps its own layout size, which is also what the globals then
    * hold. Only an ad that needs shrinking is treated as a WebView.
    */
   public View scaleDisplayAd(View adView, int targetWidth)
   {
      int adWidth = adView.getLayoutParams().width;
      int adHeight = adView.getLayoutParams().height;

      Log.e("Tapjoy", "Try show banner7");

      globalWidth = adWidth;
      globalHeight = adHeight;

      // shrink the ad to the target width, keeping its aspect ratio
      if (adWidth > targetWidth)
      {
         double val = targetWidth/(double)adWidth;
         // WebView initial scale is a percentage, so 0.5 becomes 50; the cast truncates any
         // fraction.
         int scale = (int)(val*100);

         ((WebView) adView).getSettings().setSupportZoom(true);
         ((WebView) adView).setPadding(0, 0, 0, 0);
         ((WebView) adView).setVerticalScrollBarEnabled(false);
         ((WebView) adView).setHorizontalScrollBarEnabled(false);
         ((WebView) adView).setInitialScale(scale);

         // The height uses integer division, so it is rounded down: 1920*333/1000 gives 639.
         ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(targetWidth, targetWidth*adHeight/adWidth);
         globalWidth = targetWidth;
         globalHeight = targetWidth*adHeight/adWidth;
         adView.setLayoutParams(layout);
      }

      Log.e("Tapjoy", "Try show banner8");

      return adView;
   }


   /**
    * Posts the swap to the UI thread, because the SDK callback that calls this may run on another
    * thread.
    */
   public void updateDisplayAdInUI(final View view)
   {
      GameActivity.getInstance().runOnUiThread(new Runnable() {
         public void run()
         {
            Log.e("Tapjoy", "Try show banner5");

            // Detaching the previous banner first keeps only one ad attached at a time.
            if (globalAdView != null)
            {
               ViewGroup vg = (ViewGroup)globalAdView.getParent();
               if (vg!=null) vg.removeView(globalAdView);
            }

            // The new view is recorded even while hidden, so the next update or hide can still
            // find and detach it.
            globalAdView = view;

            if (!hideBanner)
            {
               Log.e("Tapjoy", "Try show banner6");

               // Adds the ad as an extra content view over the activity's layout, sized by the
               // globals and placed by the x and y set earlier.
               GameActivity.getInstance().addContentView(view, new ViewGroup.LayoutParams(globalWidth, globalHeight));
            }
         }
      });
   }
}
