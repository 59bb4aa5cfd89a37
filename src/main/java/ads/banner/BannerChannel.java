package ads.banner;

/**
 * Adds no behaviour; everything comes from the superclass built on the given messenger.
 */
public final class BannerChannel extends r_2 {
   public BannerChannel(G6.f_2 messenger) {
      super(messenger);
   }
}
