package ads.banner;

import android.view.View;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import io.flutter.plugin.common.MethodChannel;

/**
 * Runs a hide, show or destroy step on the holder while holding its lock, then replies success to
 * the callback.
 */
public final class BannerVisibilityTask implements Runnable {
   // 0 hides the banner, 1 shows it, anything else destroys it.
   public final int action;
   public final BannerHolder bannerHolder;
   public final MethodChannel.Result callback;

   public BannerVisibilityTask(BannerHolder holder, MethodChannel.Result result, int action) {
      this.action = action;
      this.bannerHolder = holder;
      this.callback = result;
   }

   @Override
   public final void run() {
      switch(this.action) {
      case 0:
         BannerHolder hideHolder = this.bannerHolder;
         MethodChannel.Result hideCallback = this.callback;
         synchronized(hideHolder) {
            // The holder keeps the requested visibility. BannerLoadTask applies it to views it
            // creates later, so a hide sent before loading still takes effect.
            hideHolder.visibility = View.GONE;
            View banner = hideHolder.banner;
            if(banner != null) {
               banner.setVisibility(View.GONE);
            }

            View container = hideHolder.container;
            if(container != null) {
               container.setVisibility(View.GONE);
            }

            hideCallback.success(null);
            break;
         }
      case 1:
         BannerHolder showHolder = this.bannerHolder;
         MethodChannel.Result showCallback = this.callback;
         synchronized(showHolder) {
            showHolder.visibility = View.VISIBLE;
            View banner = showHolder.banner;
            if(banner != null) {
               banner.setVisibility(View.VISIBLE);
            }

            View container = showHolder.container;
            if(container != null) {
               container.setVisibility(View.VISIBLE);
            }

            showCallback.success(null);
            break;
         }
      default:
         BannerHolder destroyHolder = this.bannerHolder;
         MethodChannel.Result destroyCallback = this.callback;
         synchronized(destroyHolder) {
            ViewGroup container = destroyHolder.container;
            // Views are removed before the destroy call. The container itself stays attached and
            // is reused by later loads.
            if(container != null) {
               container.removeAllViews();
            }

            IronSourceBannerLayout banner = destroyHolder.banner;
            if(banner != null) {
               IronSource.destroyBanner(banner);
               // Clearing the banner lets the next load create a new one. The visibility is reset
               // to visible only when a banner existed.
               destroyHolder.banner = null;
               destroyHolder.visibility = View.VISIBLE;
            }

            destroyCallback.success(null);
         }
      }

   }
}
