/*
 * Forwards each IronSource impression-data callback to Flutter as an onImpressionSuccess event
 * through the inherited send. The ImpressionData getters are copied into a map under fixed key
 * names, with the two revenue values kept as Double and the rest as strings. A null data object
 * still sends the event, with null arguments.
 */
package ads.banner;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class ImpressionLogger extends ChannelListener implements ImpressionDataListener {
   public ImpressionLogger(MethodChannel channel) {
      super(channel);
   }

   @Override
   public final void onImpressionSuccess(ImpressionData data) {
      HashMap params = null;
      if(data != null) {
         // The array length must equal the number of keys filled below, indexes 0 through 16.
         Pair[] pairs = new Pair[17];
         String auctionId = data.getAuctionId();
         pairs[0] = new Pair("auctionId", auctionId);
         String adUnit = data.getAdUnit();
         pairs[1] = new Pair("adUnit", adUnit);

         // The mediation ad unit name and id go under the shorter keys adUnitName and adUnitId.
         String name = data.getMediationAdUnitName();
         pairs[2] = new Pair("adUnitName", name);

         name = data.getMediationAdUnitId();
         pairs[3] = new Pair("adUnitId", name);

         name = data.getAdFormat();
         pairs[4] = new Pair("adFormat", name);

         name = data.getCountry();
         pairs[5] = new Pair("country", name);

         name = data.getAb();
         pairs[6] = new Pair("ab", name);
         name = data.getSegmentName();
         pairs[7] = new Pair("segmentName", name);
         name = data.getPlacement();
         pairs[8] = new Pair("placement", name);
         name = data.getAdNetwork();
         pairs[9] = new Pair("adNetwork", name);
         name = data.getInstanceName();
         pairs[10] = new Pair("instanceName", name);
         name = data.getInstanceId();
         pairs[11] = new Pair("instanceId", name);
         // Revenue values stay boxed Doubles, so a null from the getter is passed on as null
         // rather than zero.
         Double revenue = data.getRevenue();
         pairs[12] = new Pair("revenue", revenue);
         name = data.getPrecision();
         Pair pair = new Pair("precision", name);
         revenue = data.getLifetimeRevenue();
         Pair pair2 = new Pair("lifetimeRevenue", revenue);
         name = data.getEncryptedCPM();
         Pair pair3 = new Pair("encryptedCPM", name);
         name = data.getCreativeId();
         Pair pair4 = new Pair("creativeId", name);
         // These four pairs were built first and are stored last, at indexes 13 to 16.
         pairs[13] = pair;
         pairs[14] = pair2;
         pairs[15] = pair3;
         pairs[16] = pair4;
         // The resulting HashMap keeps no order, so the receiver must look values up by key.
         params = MapsKt.hashMapOf(pairs);
      }

      this.send("onImpressionSuccess", params);
   }
}
