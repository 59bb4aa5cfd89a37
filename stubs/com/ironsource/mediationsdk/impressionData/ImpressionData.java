// Stand-in for the IronSource ad SDK's impression data (not served): the values it was given.
package com.ironsource.mediationsdk.impressionData;

import java.util.Map;

public class ImpressionData {
   private final Map<String, Object> values;

   public ImpressionData(Map<String, Object> values) {
      this.values = values;
   }

   private String text(String key) {
      return (String)values.get(key);
   }

   public String getAuctionId() { return text("auctionId"); }
   public String getAdUnit() { return text("adUnit"); }
   public String getMediationAdUnitName() { return text("adUnitName"); }
   public String getMediationAdUnitId() { return text("adUnitId"); }
   public String getAdFormat() { return text("adFormat"); }
   public String getCountry() { return text("country"); }
   public String getAb() { return text("ab"); }
   public String getSegmentName() { return text("segmentName"); }
   public String getPlacement() { return text("placement"); }
   public String getAdNetwork() { return text("adNetwork"); }
   public String getInstanceName() { return text("instanceName"); }
   public String getInstanceId() { return text("instanceId"); }
   /**
    * Most getters return null here because the stub's loadBanner fills only five keys, whereas the
    * SDK fills this data from the served impression.
    */
   public Double getRevenue() { return (Double)values.get("revenue"); }
   public String getPrecision() { return text("precision"); }
   public Double getLifetimeRevenue() { return (Double)values.get("lifetimeRevenue"); }
   public String getEncryptedCPM() { return text("encryptedCPM"); }
   public String getCreativeId() { return text("creativeId"); }
}
