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
   public final g_2 bannerHolder;
   public final MethodChannel.Result callback;

   public BannerVisibilityTask(g_2 holder, MethodChannel.Result result, int action) {
      this.action = action;
      this.bannerHolder = holder;
      this.callback = result;
   }

   @Override
   public final void run() {
      switch(this.action) {
      case 0:
         g_2 hideHolder = this.bannerHolder;
         MethodChannel.Result hideCallback = this.callback;
         synchronized(hideHolder) {
            // f keeps the requested visibility (8 is View.GONE, 0 is View.VISIBLE). BannerLoadTask
            // applies f to views it creates later, so a hide sent before loading still takes
            // effect.
            hideHolder.f = 8;
            View banner = hideHolder.e;
            if(banner != null) {
               banner.setVisibility(8);
            }

            View container = hideHolder.d;
            if(container != null) {
               container.setVisibility(8);
            }

            hideCallback.success((Object)null);
            break;
         }
      case 1:
         g_2 showHolder = this.bannerHolder;
         MethodChannel.Result showCallback = this.callback;
         synchronized(showHolder) {
            showHolder.f = 0;
            View banner = showHolder.e;
            if(banner != null) {
               banner.setVisibility(0);
            }

            View container = showHolder.d;
            if(container != null) {
               container.setVisibility(0);
            }

            showCallback.success((Object)null);
            break;
         }
      default:
         g_2 destroyHolder = this.bannerHolder;
         MethodChannel.Result destroyCallback = this.callback;
         synchronized(destroyHolder) {
            ViewGroup container = destroyHolder.d;
            // Views are removed before the destroy call. The container itself stays attached and
            // is reused by later loads.
            if(container != null) {
               container.removeAllViews();
            }

            IronSourceBannerLayout banner = destroyHolder.e;
            if(banner != null) {
               IronSource.destroyBanner(banner);
               // Clearing e lets the next load create a new banner. f is reset to visible only
               // when a banner existed.
               destroyHolder.e = null;
               destroyHolder.f = 0;
            }

            destroyCallback.success((Object)null);
         }
      }

   }
}
