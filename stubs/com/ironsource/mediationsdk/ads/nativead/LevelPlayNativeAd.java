// Stand-in for the IronSource ad SDK's native ad (not served): records each call on the ad.
package com.ironsource.mediationsdk.ads.nativead;

public class LevelPlayNativeAd {
   public int calls;

   public static void c(LevelPlayNativeAd ad) {
      ad.calls++;
   }
}
