package ads.banner;

import android.view.ViewGroup;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import io.flutter.plugin.common.MethodChannel;

/**
 * The banner holder: the container, the banner, the requested visibility and the listener each
 * new banner gets. The tasks lock on it.
 */
public final class BannerHolder {
   public ViewGroup container;
   public IronSourceBannerLayout banner;
   public int visibility;
   public final ChannelListener listener;

   public BannerHolder(MethodChannel channel) {
      // One listener for the holder's whole life, handed to each new banner.
      this.listener = new ChannelListener(channel);
   }

   /**
    * Takes width and height first, but ISBannerSize gets the name first.
    */
   public static ISBannerSize bannerSize(int width, int height, String sizeName) {
      return new ISBannerSize(sizeName, width, height);
   }
}
