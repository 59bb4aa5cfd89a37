// Stand-in for the Unity Ads SDK's ShowOperationState (not served): records each call on its argument.
package com.unity3d.services.ads.operation.show;

public class ShowOperationState {
   public int calls;

   public static void a(ShowOperationState state) {
      state.calls++;
   }
}
