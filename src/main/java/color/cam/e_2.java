package color.cam;

/**
 * A font family given as font files, one entry per font element.
 */
public final class e_2 extends d_2 {
   public final f_2[] entries;

   public e_2(f_2[] entries) {
      this.entries = entries;
   }
}
