// Stand-in for the IronSource ad SDK (not served): no network; a banner loads at once and reports
// from what it was given.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class IronSource {
   private static final List<ImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();

   public static void addImpressionDataListener(ImpressionDataListener listener) {
      impressionListeners.add(listener);
   }

   public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
      return new IronSourceBannerLayout(activity, size);
   }

   public static void loadBanner(IronSourceBannerLayout banner) {
      loadBanner(banner, null);
   }

   /**
    * Reports the load and an impression at once on the calling thread, while the IronSource SDK
    * fetches the ad over the network first.
    */
   public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
      if(banner.listener != null) {
         banner.listener.onAdLoaded(placementName);
      }
      Map<String, Object> values = new HashMap<>();
      values.put("adUnit", "banner");
      values.put("adFormat", "banner");
      values.put("placement", placementName);
      values.put("instanceName", banner.size.description + " " + banner.size.width + "x" + banner.size.height);
      values.put("instanceId", Integer.toHexString(System.identityHashCode(banner)));
      for(ImpressionDataListener listener : impressionListeners) {
         listener.onImpressionSuccess(new ImpressionData(values));
      }
   }

   public static void destroyBanner(IronSourceBannerLayout banner) {
      banner.destroyed = true;
      banner.listener = null;
   }
}
