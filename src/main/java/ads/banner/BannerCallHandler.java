package ads.banner;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Opens the plugin's method channel on the messenger and answers the banner calls by posting a
 * task on the activity's UI thread. Every task shares one holder.
 */
public class BannerCallHandler implements MethodChannel.MethodCallHandler {
   private final BannerHolder holder;
   // Handed in by the engine once the plugin is attached to its activity.
   public Activity activity;

   /**
    * The holder and the impression logger use this same channel, so ad events and method results
    * share one channel name.
    */
   public BannerCallHandler(BinaryMessenger messenger) {
      MethodChannel channel = new MethodChannel(messenger, "ads.banner");
      this.holder = new BannerHolder(channel);
      channel.setMethodCallHandler(this);
      IronSource.addImpressionDataListener(new ImpressionLogger(channel));
   }

   @Override
   public void onMethodCall(MethodCall call, MethodChannel.Result result) {
      Runnable task;
      switch(call.method) {
      case "loadBanner":
         task = new BannerLoadTask(this.holder, this.activity, call.argument("sizeName"), call.<Integer>argument("width"), call.<Integer>argument("height"), call.<Boolean>argument("adaptive"), call.<Integer>argument("containerWidth"), call.<Integer>argument("containerHeight"), call.<Integer>argument("orientation"), call.argument("placementName"), result, call.<Integer>argument("adEventId"));
         break;
      case "hideBanner":
         // Visibility codes: 0 for hide, 1 for show and 2 for destroy.
         task = new BannerVisibilityTask(this.holder, result, 0);
         break;
      case "showBanner":
         task = new BannerVisibilityTask(this.holder, result, 1);
         break;
      case "destroyBanner":
         task = new BannerVisibilityTask(this.holder, result, 2);
         break;
      default:
         // Unknown methods are answered here at once and never reach the UI thread.
         result.notImplemented();
         return;
      }

      // Every known call is posted to the UI thread and answered from its task. activity must
      // already be set, or this throws.
      this.activity.runOnUiThread(task);
   }
}
