/*
 * Converts between sRGB colors and CAM16 appearance values: hue in degrees, chroma, lightness J, a
 * transformed lightness, and the two UCS coordinates. fromArgb runs the forward model: it
 * linearizes the channels, maps them to XYZ, applies the CAT16 matrix and the viewing-condition
 * factors, then derives opponent signals, hue, J and chroma. fromJch fills the derived fields from
 * J, C and h alone, while toArgb inverts the model through the inverse CAT16 matrix back to a
 * color. fromArgb and fromJch always use the default viewing conditions, so toArgb must receive
 * the same conditions for a round trip to return the starting color.
 */
package color.cam;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

public final class Cam16 {
   /**
    * hue is in degrees; redGreen and yellowBlue are the log-compressed colorfulness projected onto
    * the hue angle.
    */
   public final float chroma;
   public final float hue;
   public final float lightness;
   public final float brightness;
   public final float redGreen;
   public final float yellowBlue;

   public Cam16(float hue, float chroma, float lightness, float brightness, float redGreen, float yellowBlue) {
      this.hue = hue;
      this.chroma = chroma;
      this.lightness = lightness;
      this.brightness = brightness;
      this.redGreen = redGreen;
      this.yellowBlue = yellowBlue;
   }

   // Converts an sRGB color to CAM16 under the default viewing conditions.
   public static Cam16 fromArgb(int argb) {
      // Only the red, green and blue channels are read, so the alpha of the input has no effect.
      ViewingConditions viewingConditions = ViewingConditions.defaultConditions;
      int rInt = Color.red(argb);
      // Each channel becomes linear light on a 0 to 100 scale, matching the range of srgbToXyz.
      float rf = ColorMath.linearize(rInt);
      int gInt = Color.green(argb);
      float gf = ColorMath.linearize(gInt);
      int bInt = Color.blue(argb);
      float bf = ColorMath.linearize(bInt);
      float[][] xYZFromRGB = ColorMath.srgbToXyz;
      float[] cameraXYZRow0 = xYZFromRGB[0];
      float cameraXYZX = cameraXYZRow0[0] * rf + cameraXYZRow0[1] * gf + cameraXYZRow0[2] * bf;
      float[] cameraXYZRow1 = xYZFromRGB[1];
      float cameraXYZY = cameraXYZRow1[0] * rf + cameraXYZRow1[1] * gf + cameraXYZRow1[2] * bf;
      float[] cameraXYZRow2 = xYZFromRGB[2];
      float cameraXYZZ = cameraXYZRow2[0] * rf + cameraXYZRow2[1] * gf + cameraXYZRow2[2] * bf;
      // The CAT16 matrix turns XYZ into cone-like responses; toArgb undoes this step with
      // cat16Inverse.
      float[][] matrix = ColorMath.cat16Matrix;
      float[] cat16Row0 = matrix[0];
      float rC = cat16Row0[0] * cameraXYZX + cat16Row0[1] * cameraXYZY + cat16Row0[2] * cameraXYZZ;
      float[] cat16Row1 = matrix[1];
      float gC = cat16Row1[0] * cameraXYZX + cat16Row1[1] * cameraXYZY + cat16Row1[2] * cameraXYZZ;
      float[] cat16Row2 = matrix[2];
      float bC = cat16Row2[0] * cameraXYZX + cat16Row2[1] * cameraXYZY + cat16Row2[2] * cameraXYZZ;
      // The per-channel rgbD factors apply the partial adaptation of the viewing conditions.
      float[] rgbD = viewingConditions.rgbD;
      float rD = rgbD[0] * rC;
      float gD = rgbD[1] * gC;
      float bD = rgbD[2] * bC;
      // Compression works on the magnitude scaled by fl, and signum restores the sign below, so
      // negative responses stay negative.
      double rAF = Math.abs(rD) * viewingConditions.fl / 100.0D;
      float rA = (float)Math.pow(rAF, 0.42D);
      double gAF = Math.abs(gD) * viewingConditions.fl / 100.0D;
      float gA = (float)Math.pow(gAF, 0.42D);
      double bAF = Math.abs(bD) * viewingConditions.fl / 100.0D;
      float bA = (float)Math.pow(bAF, 0.42D);
      float rAComp = Math.signum(rD);
      float gAComp = Math.signum(gD);
      float bAComp = Math.signum(bD);
      // Each response is squashed to the range (-400, 400), approaching 400 as the compressed
      // value grows.
      float rA2 = rAComp * 400.0F * rA / (rA + 27.13F);
      float gA2 = gAComp * 400.0F * gA / (gA + 27.13F);
      float bA2 = bAComp * 400.0F * bA / (bA + 27.13F);
      double blueResponse = bA2;
      // a (red-green) and b (yellow-blue) opponent signals, combined from the three compressed
      // responses with fixed weights.
      float redGreenOpponent = (float)(gA2 * -12.0D + rA2 * 11.0D + blueResponse) / 11.0F;
      float yellowBlueOpponent = (float)(rA2 + gA2 - blueResponse * 2.0D) / 9.0F;
      float scaledGreen = gA2 * 20.0F;
      float u = (21.0F * bA2 + (rA2 * 20.0F + scaledGreen)) / 20.0F;
      float p2 = (rA2 * 40.0F + scaledGreen + bA2) / 20.0F;
      // atan2 gives -180 to 180 degrees, and the check below shifts negative angles into 0 to 360;
      // for example, -90 becomes 270.
      float hTDegrees = (float)Math.atan2(yellowBlueOpponent, redGreenOpponent) * 180.0F / (float)Math.PI;
      if (hTDegrees < 0.0F) {
         hTDegrees += 360.0F;
      } else if (hTDegrees >= 360.0F) {
         hTDegrees -= 360.0F;
      }

      float hueRadians = (float)Math.PI * hTDegrees / 180.0F;
      float ac = p2 * viewingConditions.nbb;
      // J is the achromatic signal relative to the white signal aw, raised to c times z and scaled
      // to 0 to 100.
      float lightness = (float)Math.pow(ac / viewingConditions.aw, viewingConditions.z * viewingConditions.c) * 100.0F;
      // Hues below 20.14 degrees are shifted up by 360 before the eccentricity term uses them.
      float huePrime = hTDegrees < 20.14D ? 360.0F + hTDegrees : hTDegrees;
      float eTemp = (float)(Math.cos(huePrime * Math.PI / 180.0D + 2.0D) + 3.8D) * 0.25F;
      // t grows with the length of the a,b vector and shrinks as the u term rises.
      float t = eTemp * 3846.1538F * viewingConditions.nc * viewingConditions.ncb * (float)Math.sqrt(yellowBlueOpponent * yellowBlueOpponent + redGreenOpponent * redGreenOpponent) / (u + 0.305F);
      float alpha = (float)Math.pow(1.64D - Math.pow(0.29D, viewingConditions.n), 0.73D) * (float)Math.pow(t, 0.9D);
      // Chroma scales alpha by the square root of J/100, so J = 0 gives zero chroma.
      float chroma = alpha * (float)Math.sqrt(lightness / 100.0D);
      float colorfulness = viewingConditions.flRoot * chroma;
      // M* = ln(1 + 0.0228 M) / 0.0228, compressing colorfulness for the UCS coordinates.
      float mstar = (float)Math.log(colorfulness * 0.0228F + 1.0F) * 43.85965F;
      float redGreen = mstar * (float)Math.cos(hueRadians);
      float yellowBlue = mstar * (float)Math.sin(hueRadians);
      float brightnessFactor = 0.007F * lightness + 1.0F;
      // The value stored as brightness is 1.7 J / (1 + 0.007 J); for J = 50 it is 85 / 1.35, about
      // 62.96.
      float brightness = 1.7F * lightness / brightnessFactor;
      return new Cam16(hTDegrees, chroma, lightness, brightness, redGreen, yellowBlue);
   }

   /**
    * Builds a Cam16 from J, C and h without any color conversion, computing only the UCS fields
    * and the transformed lightness from them under the default conditions.
    */
   public static Cam16 fromJch(float lightness, float chroma, float hue) {
      ViewingConditions viewingConditions = ViewingConditions.defaultConditions;
      float colorfulness = viewingConditions.flRoot * chroma;
      float mstar = (float)Math.log(colorfulness * 0.0228D + 1.0D) * 43.85965F;
      double hueRadians = (float)Math.PI * hue / 180.0F;
      float redGreen = mstar * (float)Math.cos(hueRadians);
      float yellowBlue = mstar * (float)Math.sin(hueRadians);
      float brightnessFactor = 0.007F * lightness + 1.0F;
      float brightness = 1.7F * lightness / brightnessFactor;
      return new Cam16(hue, chroma, lightness, brightness, redGreen, yellowBlue);
   }

   /**
    * Runs the forward model in reverse: it recovers t and the achromatic signal from chroma and J,
    * rebuilds the compressed responses, undoes compression and adaptation, and converts XYZ to a
    * color.
    */
   public int toArgb(ViewingConditions viewingConditions) {
      float alphaT;
      // Zero chroma or zero lightness forces alphaT to 0, which also avoids dividing by sqrt(0).
      if (this.chroma != 0.0F && this.lightness != 0.0F) {
         alphaT = this.chroma / (float)Math.sqrt(this.lightness / 100.0D);
      } else {
         alphaT = 0.0F;
      }

      // The exponent 1/0.9 reverses the 0.9 power that fromArgb applies to t.
      float t = (float)Math.pow(alphaT / Math.pow(1.64D - Math.pow(0.29D, viewingConditions.n), 0.73D), 1.1111111111111112D);
      double hRad = this.hue * (float)Math.PI / 180.0F;
      float eTemp = (float)(Math.cos(2.0D + hRad) + 3.8D) * 0.25F;
      // Inverts J = 100 (A/aw)^(c z) to recover the achromatic signal.
      float ac = viewingConditions.aw * (float)Math.pow(this.lightness / 100.0D, 1.0D / viewingConditions.c / viewingConditions.z);
      float p1 = eTemp * 3846.1538F * viewingConditions.nc * viewingConditions.ncb;
      float p2 = ac / viewingConditions.nbb;
      float hSin = (float)Math.sin(hRad);
      float hCos = (float)Math.cos(hRad);
      // gamma is the length of the a,b vector that reproduces t at this hue and lightness.
      float gamma = (0.305F + p2) * 23.0F * t / (t * 108.0F * hSin + (11.0F * t * hCos + p1 * 23.0F));
      float aComponent = hCos * gamma;
      float bComponent = gamma * hSin;
      float p2Scaled = p2 * 460.0F;
      // The fixed 1403 weights turn p2, a and b back into the three compressed responses.
      float red = (288.0F * bComponent + (451.0F * aComponent + p2Scaled)) / 1403.0F;
      float green = (p2Scaled - 891.0F * aComponent - 261.0F * bComponent) / 1403.0F;
      float blue = (p2Scaled - aComponent * 220.0F - bComponent * 6300.0F) / 1403.0F;
      // Inverts the x / (x + 27.13) compression; max clamps the base to 0 when |x| is 400 or more
      // and the ratio would turn negative.
      float baseR = (float)Math.max(0.0D, Math.abs(red) * 27.13D / (400.0D - Math.abs(red)));
      float signR = Math.signum(red);
      float scale = 100.0F / viewingConditions.fl;
      // The power 1/0.42 undoes the 0.42 power, and 100/fl undoes the fl scaling.
      float rCScaled = signR * scale * (float)Math.pow(baseR, 2.380952380952381D);
      float baseG = (float)Math.max(0.0D, Math.abs(green) * 27.13D / (400.0D - Math.abs(green)));
      float gCScaled = Math.signum(green) * scale * (float)Math.pow(baseG, 2.380952380952381D);
      float baseB = (float)Math.max(0.0D, Math.abs(blue) * 27.13D / (400.0D - Math.abs(blue)));
      float bCScaled = Math.signum(blue) * scale * (float)Math.pow(baseB, 2.380952380952381D);
      float[] rgbD = viewingConditions.rgbD;
      // Dividing by rgbD reverses the per-channel adaptation factors used in fromArgb.
      float rC = rCScaled / rgbD[0];
      float gC = gCScaled / rgbD[1];
      float bC = bCScaled / rgbD[2];
      float[][] matrix = ColorMath.cat16Inverse;
      float[] cat16Row0 = matrix[0];
      float x = cat16Row0[0] * rC + cat16Row0[1] * gC + cat16Row0[2] * bC;
      float[] cat16Row1 = matrix[1];
      float y = cat16Row1[0] * rC + cat16Row1[1] * gC + cat16Row1[2] * bC;
      float[] cat16Row2 = matrix[2];
      float z = rC * cat16Row2[0] + gC * cat16Row2[1] + bC * cat16Row2[2];
      // ColorUtils turns the XYZ values, on a 0 to 100 scale, into an sRGB color.
      return ColorUtils.XYZToColor(x, y, z);
   }
}
