// Stand-in for the IronSource ad SDK's banner view (not served): an empty FrameLayout.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends FrameLayout {
   public final ISBannerSize size;
   public LevelPlayBannerListener listener;
   public boolean destroyed;

   public IronSourceBannerLayout(Activity activity, ISBannerSize size) {
      super(activity);
      this.size = size;
   }

   public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
      this.listener = listener;
   }
}
