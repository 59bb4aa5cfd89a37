package ads.banner;

import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

import io.flutter.plugin.common.MethodChannel;

/**
 * Sends the ad SDK's events to Dart on the channel, always from the main thread.
 */
public class ChannelListener implements LevelPlayBannerListener {
   private final MethodChannel channel;
   /**
    * Bound to the main looper however this is built, so send works from any thread.
    */
   private final Handler mainThread = new Handler(Looper.getMainLooper());

   public ChannelListener(MethodChannel channel) {
      this.channel = channel;
   }

   public final void send(String method, Object args) {
      // SDK callbacks may come in on other threads. Flutter channel calls must run on the main
      // thread, so each one is posted there.
      this.mainThread.post(() -> this.channel.invokeMethod(method, args));
   }

   @Override
   public void onAdLoaded(String placementName) {
      this.send("onAdLoaded", placementName);
   }
}
