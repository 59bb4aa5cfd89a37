// Stand-in for the IronSource ad SDK's banner listener (not served).
package com.ironsource.mediationsdk.sdk;

public interface LevelPlayBannerListener {
   void onAdLoaded(String placementName);
}
