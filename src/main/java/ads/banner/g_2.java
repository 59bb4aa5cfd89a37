package ads.banner;

import android.view.ViewGroup;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import io.flutter.plugin.common.MethodChannel;

/**
 * The banner holder: the container (d), the banner (e), the requested visibility (f) and the
 * listener each new banner gets (k_2). The tasks lock on it.
 */
public final class g_2 {
   public ViewGroup d;
   public IronSourceBannerLayout e;
   public int f;
   public final m_2 k_2;

   public g_2(MethodChannel channel) {
      this.k_2 = new m_2(channel);
   }

   public static ISBannerSize d(int width, int height, String sizeName) {
      return new ISBannerSize(sizeName, width, height);
   }
}
