/*
 * Runs one banner load request against a shared BannerHolder, holding the holder's lock for the
 * whole run so BannerVisibilityTask updates cannot interleave with it. On first use it adds a
 * transparent full-screen FrameLayout to the activity. When the holder has no banner, it builds an
 * IronSource banner of the requested size, places it by orientation and signed margin, and
 * attaches the holder's listener. It then reapplies the holder's stored visibility, starts a load
 * and answers the Flutter result once, with an error result if any step throws.
 */
package ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.ISContainerParams;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import io.flutter.plugin.common.MethodChannel;

public final class BannerLoadTask implements Runnable {
   /**
    * Signed margin for the banner: a positive value sets the top margin, a negative one the bottom
    * margin, and zero neither. For example, -48 gives bottomMargin 48.
    */
   public final int adEventId;
   public final Activity activity;
   public final boolean adaptive;
   public final BannerHolder holder;
   /**
    * Any value other than 0, 1 or 2 makes run report an error instead of attaching a banner.
    */
   public final int orientation;
   public final String placementName;
   public final MethodChannel.Result callback;
   /**
    * The container size is read only when adaptive is true, where it becomes the ISContainerParams
    * of the banner size.
    */
   public final int containerHeight;
   public final int containerWidth;
   public final String sizeName;
   public final int height;
   public final int width;

   public BannerLoadTask(BannerHolder holder, Activity activity, String sizeName, int width, int height, boolean adaptive, int containerWidth, int containerHeight, int orientation, String placementName, MethodChannel.Result callback, int adEventId) {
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
      synchronized(holder) {
         try {
            // The container is created once per holder and kept afterwards, because destroy only
            // removes its children.
            if(holder.container == null) {
               FrameLayout container = new FrameLayout(activity);
               container.setFitsSystemWindows(true);
               container.setBackgroundColor(Color.TRANSPARENT);
               holder.container = container;
               container.setVisibility(holder.visibility);
               // MATCH_PARENT in both directions lets gravity and margins place the banner
               // anywhere over the activity content.
               activity.addContentView(holder.container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // A banner is built only when none exists, so repeated loads reuse it and only the
            // size, position and margin of the first load take effect.
            if(holder.banner == null) {
               ISBannerSize size = BannerHolder.bannerSize(width, height, sizeName);
               size.setAdaptive(adaptive);
               if(adaptive) {
                  size.setContainerParams(new ISContainerParams(containerWidth, containerHeight));
               }

               // createBanner runs before the position check, so an unsupported position still
               // creates a banner that is then dropped.
               holder.banner = IronSource.createBanner(activity, size);
               // Position 0, 1 and 2 map to top, center and bottom gravity.
               int gravity;
               if(orientation == 0) {
                  gravity = Gravity.TOP;
               } else if(orientation == 1) {
                  gravity = Gravity.CENTER;
               } else {
                  if(orientation != 2) {
                     StringBuilder message = new StringBuilder();
                     message.append("BannerPosition: ");
                     message.append(orientation);
                     message.append(" is not supported.");
                     // This exception is caught below and reported through callback.error. The
                     // banner is dropped so that a later load sets it up again.
                     holder.banner = null;
                     throw new IllegalArgumentException(message.toString());
                  }

                  gravity = Gravity.BOTTOM;
               }

               FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
               // Example: adEventId 60 gives topMargin 60 under TOP, CENTER or BOTTOM gravity
               // alike.
               if(adEventId > 0) {
                  params.topMargin = Math.abs(adEventId);
               } else if(adEventId < 0) {
                  params.bottomMargin = Math.abs(adEventId);
               }

               ViewGroup parent = holder.container;
               if(parent != null) {
                  // Index 0 places the banner before any other children, so it draws beneath them.
                  parent.addView(holder.banner, 0, params);
               }

               IronSourceBannerLayout banner = holder.banner;
               if(banner != null) {
                  banner.setLevelPlayBannerListener(holder.listener);
               }
            }

            // Visibility is reapplied on every load, including reloads of an existing banner.
            View bannerView = holder.banner;
            if(bannerView != null) {
               bannerView.setVisibility(holder.visibility);
            }

            // A null placement name calls the loadBanner overload that takes no placement.
            if(placementName != null) {
               IronSource.loadBanner(holder.banner, placementName);
            } else {
               IronSource.loadBanner(holder.banner);
            }

            // Success here means the load was requested, not that an ad has arrived.
            callback.success(null);
         } catch (Throwable error) {
            Log.e("g", error.toString());
            callback.error("ERROR", "Failed to load banner", error);
         }
      }
   }
}
