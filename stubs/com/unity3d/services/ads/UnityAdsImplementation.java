// Stand-in for the Unity Ads SDK (not served): offline, so no token is ever available.
package com.unity3d.services.ads;

import com.unity3d.ads.IUnityAdsTokenListener;

public class UnityAdsImplementation {
   public static void b(IUnityAdsTokenListener listener) {
      listener.onUnityAdsTokenReady(null);
   }
}
