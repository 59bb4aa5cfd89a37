// Stand-in for the Unity Ads SDK's BiddingBaseManager (not served): records each call on its argument.
package com.unity3d.services.ads.gmascar.managers;

public class BiddingBaseManager {
   public int calls;

   public static void c(BiddingBaseManager manager) {
      manager.calls++;
   }
}
