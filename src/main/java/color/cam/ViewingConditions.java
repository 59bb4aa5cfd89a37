package color.cam;

/**
 * CAM16 viewing conditions: the achromatic response of white (aw), the background and chromatic
 * induction factors (nbb, ncb), the surround exponent c, the chromatic induction nc, the
 * background ratio n, the degree-of-adaptation factors per channel (rgbD), the luminance
 * adaptation factor fl, its fourth root, and the base exponent z.
 */
public final class ViewingConditions {
   // D65, adapting luminance of a mid-gray surround, background L* 50, average surround.
   public static final ViewingConditions defaultConditions = make(ColorMath.whitePoint, (float)(200.0D / Math.PI * ColorMath.lstarMidGrayY() / 100.0D), ColorMath.lstarMidGrayY(), 2.0F, false);

   public final float aw;
   public final float nbb;
   public final float ncb;
   public final float c;
   public final float nc;
   public final float n;
   public final float[] rgbD;
   public final float fl;
   public final float flRoot;
   public final float z;

   /**
    * The constructor takes n first, unlike the field order, and all arguments are floats, so a
    * call with the wrong order still compiles.
    */
   private ViewingConditions(float n, float aw, float nbb, float ncb, float c, float nc, float[] rgbD, float fl, float flRoot, float z) {
      this.n = n;
      this.aw = aw;
      this.nbb = nbb;
      this.ncb = ncb;
      this.c = c;
      this.nc = nc;
      this.rgbD = rgbD;
      this.fl = fl;
      this.flRoot = flRoot;
      this.z = z;
   }

   /**
    * The standard CAM16 set-up. backgroundY is the background's Y on the white point's scale;
    * surround runs from 0 (dark) over 1 (dim) to 2 (average).
    */
   private static ViewingConditions make(float[] whitePoint, float adaptingLuminance, float backgroundY, float surround, boolean discountingIlluminant) {
      float[][] matrix = ColorMath.cat16Matrix;
      float[] rgbW = new float[3];
      for(int row = 0; row < 3; ++row) {
         // rgbW is the white point in CAT16 cone responses, one matrix row per channel.
         rgbW[row] = whitePoint[0] * matrix[row][0] + whitePoint[1] * matrix[row][1] + whitePoint[2] * matrix[row][2];
      }

      // Surround 0, 1 and 2 give f values of 0.8, 0.9 and 1.0.
      float f = 0.8F + surround / 10.0F;
      // c runs linearly from 0.525 (dark) to 0.59 (dim) to 0.69 (average). Surround 2 gives f 1.0
      // and so c 0.69.
      float c = f >= 0.9F ? 0.59F + (0.69F - 0.59F) * (f - 0.9F) * 10.0F : 0.525F + (0.59F - 0.525F) * (f - 0.8F) * 10.0F;
      // Degree of adaptation. Discounting the illuminant means full adaptation, 1.
      float degree = discountingIlluminant ? 1.0F : f * (1.0F - (float)Math.exp((-adaptingLuminance - 42.0F) / 92.0F) / 3.6F);
      // Clamped to 0..1, because the formula can leave that range.
      degree = Math.max(0.0F, Math.min(1.0F, degree));
      float[] rgbD = new float[3];
      for(int channel = 0; channel < 3; ++channel) {
         // Per-channel gain toward a white of 100. A degree of 0 leaves the gain at 1.
         rgbD[channel] = degree * (100.0F / rgbW[channel]) + 1.0F - degree;
      }

      // k = 1/(5·La + 1); fl blends La·k⁴ with a cube-root term weighted by (1 − k⁴)².
      float k = 1.0F / (5.0F * adaptingLuminance + 1.0F);
      float k4 = k * k * k * k;
      float k4F = 1.0F - k4;
      float fl = k4 * adaptingLuminance + 0.1F * k4F * k4F * (float)Math.cbrt(5.0D * adaptingLuminance);
      // Background ratio n. For example, 20 over 100 gives n 0.2, z about 1.93 and nbb about 1.00.
      float n = backgroundY / whitePoint[1];
      float z = 1.48F + (float)Math.sqrt(n);
      float nbb = 0.725F / (float)Math.pow(n, 0.2D);
      float[] rgbA = new float[3];
      for(int channel = 0; channel < 3; ++channel) {
         float factor = (float)Math.pow(fl * rgbD[channel] * rgbW[channel] / 100.0D, 0.42D);
         // Compression 400x/(x+27.13) keeps each response below 400.
         rgbA[channel] = 400.0F * factor / (factor + 27.13F);
      }

      float aw = (2.0F * rgbA[0] + rgbA[1] + 0.05F * rgbA[2]) * nbb;
      // nbb is passed for both nbb and ncb, and f is passed as nc.
      return new ViewingConditions(n, aw, nbb, nbb, c, f, rgbD, fl, (float)Math.pow(fl, 0.25D), z);
   }
}
