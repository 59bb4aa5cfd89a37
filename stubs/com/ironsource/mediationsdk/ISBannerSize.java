// Stand-in for the IronSource ad SDK's banner size (not served).
package com.ironsource.mediationsdk;

public class ISBannerSize {
   public final String description;
   public final int width;
   public final int height;
   public boolean adaptive;
   public ISContainerParams containerParams;

   public ISBannerSize(String description, int width, int height) {
      this.description = description;
      this.width = width;
      this.height = height;
   }

   public void setAdaptive(boolean adaptive) {
      this.adaptive = adaptive;
   }

   public void setContainerParams(ISContainerParams containerParams) {
      this.containerParams = containerParams;
   }
}
