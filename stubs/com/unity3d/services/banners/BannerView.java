// Stand-in for the Unity Ads SDK's BannerView (not served): records each call on its argument.
package com.unity3d.services.banners;

public class BannerView {
   public int calls;

   public static void a(BannerView view) {
      view.calls++;
   }
}
