// Stand-in for the IronSource ad SDK's impression listener (not served).
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
   void onImpressionSuccess(ImpressionData data);
}
