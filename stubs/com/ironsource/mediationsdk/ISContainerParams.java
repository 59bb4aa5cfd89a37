// Stand-in for the IronSource ad SDK's adaptive container size (not served).
package com.ironsource.mediationsdk;

public class ISContainerParams {
   public final int width;
   public final int height;

   public ISContainerParams(int width, int height) {
      this.width = width;
      this.height = height;
   }
}
