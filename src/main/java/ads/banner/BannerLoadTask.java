package ads.banner;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.ISContainerParams;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import io.flutter.plugin.common.MethodChannel;

/**
 * On first use, adds a full-screen container and creates the banner, then loads an ad into it. The
 * holder's lock is held throughout, so a BannerVisibilityTask cannot run in the middle of a load.
 */
public final class BannerLoadTask implements Runnable {
   public final int adEventId;
   public final Activity activity;
   public final boolean adaptive;
   public final g_2 holder;
   public final int orientation;
   public final String placementName;
   public final MethodChannel.Result callback;
   public final int containerHeight;
   public final int containerWidth;
   public final String sizeName;
   public final int height;
   public final int width;

   public BannerLoadTask(g_2 holder, Activity activity, String sizeName, int width, int height, boolean adaptive, int containerWidth, int containerHeight, int orientation, String placementName, MethodChannel.Result callback, int adEventId) {
      this.holder = holder;
      this.activity = activity;
      this.sizeName = sizeName;
      this.width = width;
      this.height = height;
      this.adaptive = adaptive;
      this.containerWidth = containerWidth;
      this.containerHeight = containerHeight;
      this.orientation = orientation;
      this.placementName = placementName;
      this.callback = callback;
      this.adEventId = adEventId;
   }

   @Override
   public final void run() {
      g_2 holder = this.holder;
      Activity activity = this.activity;
      String sizeName = this.sizeName;
      int width = this.width;
      int height = this.height;
      boolean adaptive = this.adaptive;
      int containerWidth = this.containerWidth;
      int containerHeight = this.containerHeight;
      int orientation = this.orientation;
      String placementName = this.placementName;
      MethodChannel.Result callback = this.callback;
      int adEventId = this.adEventId;
      synchronized(holder) {
         try {
            // The container is added to the activity only once, filling the screen with a
            // transparent background. Later loads reuse it.
            if(holder.d == null) {
               FrameLayout container = new FrameLayout(activity);
               container.setFitsSystemWindows(true);
               container.setBackgroundColor(0);
               holder.d = container;
               // Applies any visibility requested before the container existed.
               container.setVisibility(holder.f);
               activity.addContentView(holder.d, new FrameLayout.LayoutParams(-1, -1));
            }

            // Size, position and margin take effect only when the banner is first created. Later
            // calls with other values only reload the ad.
            if(holder.e == null) {
               ISBannerSize size = g_2.d(width, height, sizeName);
               size.setAdaptive(adaptive);
               if(adaptive) {
                  size.setContainerParams(new ISContainerParams(containerWidth, containerHeight));
               }

               holder.e = IronSource.createBanner(activity, size);
               // Position 0, 1 and 2 map to top, center and bottom gravity.
               int gravity;
               if(orientation == 0) {
                  // Gravity values: 48 is TOP, 17 is CENTER, 80 is BOTTOM.
                  gravity = 48;
               } else if(orientation == 1) {
                  gravity = 17;
               } else {
                  if(orientation != 2) {
                     StringBuilder message = new StringBuilder();
                     message.append("BannerPosition: ");
                     message.append(orientation);
                     message.append(" is not supported.");
                     // This exception is caught below and reported through callback.error. The
                     // banner is dropped so that a later load sets it up again.
                     holder.e = null;
                     throw new IllegalArgumentException(message.toString());
                  }

                  gravity = 80;
               }

               FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2, gravity);
               // The sign picks the edge. Positive becomes a top margin, negative a bottom margin
               // (-50 gives bottomMargin 50), and zero leaves no margin.
               if(adEventId > 0) {
                  params.topMargin = Math.abs(adEventId);
               } else if(adEventId < 0) {
                  params.bottomMargin = Math.abs(adEventId);
               }

               ViewGroup parent = holder.d;
               if(parent != null) {
                  // Index 0 puts the banner beneath the container's other children.
                  parent.addView(holder.e, 0, params);
               }

               IronSourceBannerLayout banner = holder.e;
               if(banner != null) {
                  banner.setLevelPlayBannerListener(holder.k_2);
               }
            }

            View bannerView = holder.e;
            if(bannerView != null) {
               bannerView.setVisibility(holder.f);
            }

            // Without a placement name, the overload without a placement is used.
            if(placementName != null) {
               IronSource.loadBanner(holder.e, placementName);
            } else {
               IronSource.loadBanner(holder.e);
            }

            callback.success((Object)null);
         } catch (Throwable error) {
            Log.e("g", error.toString());
            callback.error("ERROR", "Failed to load banner", error);
         }
      }
   }
}
