package ads.banner;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

import java.util.HashMap;

/**
 * Forwards each impression to the superclass as a map under "onImpressionSuccess". When data is
 * null, params stays null and the event is still sent.
 */
public final class ImpressionLogger extends m_2 implements ImpressionDataListener {
   public ImpressionLogger(G6.r_2 channel) {
      super(channel);
   }

   @Override
   public final void onImpressionSuccess(ImpressionData data) {
      HashMap params = null;
      if(data != null) {
         // The array size must equal the number of keys. Slots 13 to 16 are filled only after all
         // four pairs are built, so a size mismatch leaves a null entry.
         t7.e_2[] map = new t7.e_2[17];
         String auctionId = data.getAuctionId();
         map[0] = new t7.e_2("auctionId", auctionId);
         String adUnit = data.getAdUnit();
         map[1] = new t7.e_2("adUnit", adUnit);

         String name = data.getMediationAdUnitName();
         map[2] = new t7.e_2("adUnitName", name);

         name = data.getMediationAdUnitId();
         map[3] = new t7.e_2("adUnitId", name);

         name = data.getAdFormat();
         map[4] = new t7.e_2("adFormat", name);

         name = data.getCountry();
         map[5] = new t7.e_2("country", name);

         name = data.getAb();
         map[6] = new t7.e_2("ab", name);
         name = data.getSegmentName();
         map[7] = new t7.e_2("segmentName", name);
         name = data.getPlacement();
         map[8] = new t7.e_2("placement", name);
         name = data.getAdNetwork();
         map[9] = new t7.e_2("adNetwork", name);
         name = data.getInstanceName();
         map[10] = new t7.e_2("instanceName", name);
         name = data.getInstanceId();
         map[11] = new t7.e_2("instanceId", name);
         Double revenue = data.getRevenue();
         map[12] = new t7.e_2("revenue", revenue);
         name = data.getPrecision();
         t7.e_2 pair = new t7.e_2("precision", name);
         revenue = data.getLifetimeRevenue();
         t7.e_2 pair2 = new t7.e_2("lifetimeRevenue", revenue);
         name = data.getEncryptedCPM();
         t7.e_2 pair3 = new t7.e_2("encryptedCPM", name);
         name = data.getCreativeId();
         t7.e_2 pair4 = new t7.e_2("creativeId", name);
         map[13] = pair;
         map[14] = pair2;
         map[15] = pair3;
         map[16] = pair4;
         params = u7.u_2.u0(map);
      }

      // This runs even when data is null, so the receiver gets the event with null arguments.
      this.h("onImpressionSuccess", params);
   }
}
