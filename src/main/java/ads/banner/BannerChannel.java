/*
 * Constructs the inherited BannerCallHandler with the given Flutter binary messenger and adds
 * nothing else.
 */
package ads.banner;

import io.flutter.plugin.common.BinaryMessenger;

public final class BannerChannel extends BannerCallHandler {
   public BannerChannel(BinaryMessenger messenger) {
      super(messenger);
   }
}
