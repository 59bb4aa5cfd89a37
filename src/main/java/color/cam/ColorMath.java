/*
 * Static helpers shared by the color and font code. The constant tables hold the CAT16 matrix and
 * its inverse, a reference white, and the sRGB-to-XYZ matrix that Cam16 multiplies row by row.
 * lstarToArgb and linearize convert between perceptual lightness, linear channels and colors. The
 * remaining methods resolve theme or TypedArray values with a fallback, and parse a font-family
 * XML resource into either a font-provider request or a list of font files. The font parsing uses
 * skipSubtree to step over elements it does not read and readCertificates to decode Base64
 * certificate sets.
 */
package color.cam;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Xml;

import androidx.core.content.res.FontResourcesParserCompat.FamilyResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.ProviderResourceEntry;
import androidx.core.graphics.ColorUtils;
import androidx.core.provider.FontRequest;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ColorMath {
   /**
    * Cam16.fromArgb multiplies XYZ by cat16Matrix, and toArgb multiplies by cat16Inverse, so the
    * two tables must stay inverses for a round trip to hold.
    */
   public static final float[][] cat16Matrix = new float[][]{{0.401288F, 0.650173F, -0.051461F}, {-0.250268F, 1.204414F, 0.045854F}, {-0.002079F, 0.048952F, 0.953127F}};
   public static final float[][] cat16Inverse = new float[][]{{1.8620678F, -1.0112547F, 0.14918678F}, {0.38752654F, 0.62144744F, -0.00897398F}, {-0.0158415F, -0.03412294F, 1.0499644F}};
   /**
    * Reference white on a 0 to 100 scale; lstarToArgb multiplies its X, Y and Z ratios by these
    * three values.
    */
   public static final float[] whitePoint;
   /**
    * Each row gives X, Y or Z from linearized red, green and blue; row 1 sums to 1.0, so white
    * (100, 100, 100) gives Y = 100.
    */
   public static final float[][] srgbToXyz;
   public static final Object lock = new Object();
   public static Method reflectedMethod;
   public static boolean reflectionFailed;

   static {
      float[] white = new float[]{95.047F, 100.0F, 108.883F};
      whitePoint = white;
      float[] row0 = new float[]{0.41233894F, 0.35762063F, 0.18051042F};
      float[] row1 = new float[]{0.2126F, 0.7152F, 0.0722F};
      srgbToXyz = new float[][]{row0, row1, {0.01932141F, 0.11916382F, 0.9503448F}};
   }

   /**
    * Returns an attribute id, not a color: attr when resolving it ends at a resource id, otherwise
    * fallbackAttr.
    */
   public static int resolveThemeColorAttr(Context context, int attr, int fallbackAttr) {
      TypedValue value = new TypedValue();
      context.getTheme().resolveAttribute(attr, value, true);
      return value.resourceId != 0?attr:fallbackAttr;
   }

   /**
    * Uses the value at fallbackIndex only when the value at index is null.
    */
   public static String getStringOrFallback(TypedArray array, int index, int fallbackIndex) {
      String value = array.getString(index);
      return value != null?value:array.getString(fallbackIndex);
   }

   /**
    * L* below 1 returns opaque black. L* above 99 returns opaque white.
    */
   public static int lstarToArgb(float lstar) {
      if(lstar < 1.0F) {
         return Color.BLACK;
      } else if(lstar > 99.0F) {
         return Color.WHITE;
      } else {
         // Example: L* = 50 gives fy = 66/116, about 0.569.
         float fy = (16.0F + lstar) / 116.0F;
         float yRatio;
         if(lstar > 8.0F) {
            yRatio = fy * fy * fy;
         } else {
            // At L* of 8 or below, Y comes from the linear segment; for example, L* = 5 gives 5 /
            // 903.2963, about 0.0055.
            yRatio = lstar / 903.2963F;
         }

         // X and Z choose between the cube and the linear form by the size of fy cubed, not by L*.
         float cube = fy * fy * fy;
         boolean aboveEpsilon;
         if(cube > 0.008856452F) {
            aboveEpsilon = true;
         } else {
            aboveEpsilon = false;
         }

         float xRatio;
         if(aboveEpsilon) {
            xRatio = cube;
         } else {
            xRatio = (116.0F * fy - 16.0F) / 903.2963F;
         }

         float zRatio;
         if(!aboveEpsilon) {
            zRatio = (116.0F * fy - 16.0F) / 903.2963F;
         } else {
            zRatio = cube;
         }

         float[] white = whitePoint;
         // For L* = 50, each ratio is about 0.1842, giving XYZ of about (17.51, 18.42, 20.05), a
         // neutral grey.
         return ColorUtils.XYZToColor(white[0] * xRatio, white[1] * yRatio, white[2] * zRatio);
      }
   }

   public static float lstarMidGrayY() {
      // Y of L* = 50 on a 0 to 100 scale: 100 times (66/116) cubed, about 18.42.
      return 100.0F * (float)Math.pow((50.0F + 16.0D) / 116.0D, 3.0D);
   }

   /**
    * Example: 255 gives 1.0, taking the power branch, which returns 100; 10 gives 0.0392, taking
    * the linear branch, which returns about 0.30.
    */
   public static float linearize(int component) {
      float value = (float)component / 255.0F;
      if(value <= 0.04045F) {
         value /= 12.92F;
      } else {
         value = (float)Math.pow((value + 0.055F) / 1.055F, 2.4F);
      }

      return value * 100.0F;
   }

   /**
    * The root must be font-family. With authority, package and query present, it returns a
    * provider entry; otherwise it puts font children into a files entry. It returns null for any
    * other root or when no fonts are found.
    */
   public static FamilyResourceEntry parseFontFamily(XmlResourceParser parser, Resources resources) throws IOException, XmlPullParserException {
      // Skips everything before the first start tag and throws when the document ends without one.
      int type;
      do {
         type = parser.next();
         if(type == XmlPullParser.START_TAG) {
            break;
         }
      } while(type != XmlPullParser.END_DOCUMENT);

      if(type != XmlPullParser.START_TAG) {
         throw new XmlPullParserException("No start tag found");
      } else {
         // require throws unless the first element is font-family.
         parser.require(XmlPullParser.START_TAG, null, "font-family");
         if(parser.getName().equals("font-family")) {
            // All family attributes are copied out and the TypedArray is recycled before any child
            // is read.
            TypedArray familyAttrs = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.FontFamily);
            String authority = familyAttrs.getString(R.styleable.FontFamily_fontProviderAuthority);
            String packageName = familyAttrs.getString(R.styleable.FontFamily_fontProviderPackage);
            String query = familyAttrs.getString(R.styleable.FontFamily_fontProviderQuery);
            String fallbackQuery = familyAttrs.getString(R.styleable.FontFamily_fontProviderFallbackQuery);
            int certificatesId = familyAttrs.getResourceId(R.styleable.FontFamily_fontProviderCerts, 0);
            // A family without these attributes gets fetch strategy 1 and a 500 timeout.
            int fetchStrategy = familyAttrs.getInteger(R.styleable.FontFamily_fontProviderFetchStrategy, 1);
            int timeout = familyAttrs.getInteger(R.styleable.FontFamily_fontProviderFetchTimeout, 500);
            String systemFamily = familyAttrs.getString(R.styleable.FontFamily_fontProviderSystemFontFamily);
            familyAttrs.recycle();
            // A provider entry needs authority, package and query together; if any is missing, the
            // children are read as font files instead.
            if(authority != null && packageName != null && query != null) {
               while(true) {
                  if(parser.next() == XmlPullParser.END_TAG) {
                     // Certificates and requests are built only once the family's end tag is
                     // reached; the fallback request reuses the same authority, package and
                     // certificates.
                     List certificates = readCertificates(resources, certificatesId);
                     FontRequest fallbackRequest;
                     if(fallbackQuery != null) {
                        fallbackRequest = new FontRequest(authority, packageName, fallbackQuery, certificates);
                     } else {
                        fallbackRequest = null;
                     }

                     return new ProviderResourceEntry(new FontRequest(authority, packageName, query, certificates), fallbackRequest, fetchStrategy, timeout, systemFamily);
                  }

                  skipSubtree(parser);
               }
            } else {
               // Each font child becomes one file entry; other elements are skipped whole.
               ArrayList fontEntries = new ArrayList();

               while(parser.next() != XmlPullParser.END_TAG) {
                  if(parser.getEventType() != XmlPullParser.START_TAG) {
                     continue;
                  }

                  if(parser.getName().equals("font")) {
                     TypedArray fontAttrs = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.FontFamilyFont);
                     int weightIndex;
                     // Each font attribute prefers the app-namespace version and falls back to the
                     // android: one, for weight, style, ttcIndex, variation settings and file
                     // alike.
                     if(fontAttrs.hasValue(R.styleable.FontFamilyFont_fontWeight)) {
                        weightIndex = R.styleable.FontFamilyFont_fontWeight;
                     } else {
                        weightIndex = R.styleable.FontFamilyFont_android_fontWeight;
                     }

                     // Weight defaults to 400, and a font counts as italic only when the style
                     // value is exactly 1.
                     int weight = fontAttrs.getInt(weightIndex, 400);
                     boolean italic;
                     if(1 == fontAttrs.getInt(fontAttrs.hasValue(R.styleable.FontFamilyFont_fontStyle)?R.styleable.FontFamilyFont_fontStyle:R.styleable.FontFamilyFont_android_fontStyle, 0)) {
                        italic = true;
                     } else {
                        italic = false;
                     }

                     int ttcIndexAttr;
                     if(fontAttrs.hasValue(R.styleable.FontFamilyFont_ttcIndex)) {
                        ttcIndexAttr = R.styleable.FontFamilyFont_ttcIndex;
                     } else {
                        ttcIndexAttr = R.styleable.FontFamilyFont_android_ttcIndex;
                     }

                     int variationIndex;
                     if(fontAttrs.hasValue(R.styleable.FontFamilyFont_fontVariationSettings)) {
                        variationIndex = R.styleable.FontFamilyFont_fontVariationSettings;
                     } else {
                        variationIndex = R.styleable.FontFamilyFont_android_fontVariationSettings;
                     }

                     String variationSettings = fontAttrs.getString(variationIndex);
                     int ttcIndex = fontAttrs.getInt(ttcIndexAttr, 0);
                     int fileIndex;
                     if(fontAttrs.hasValue(R.styleable.FontFamilyFont_font)) {
                        fileIndex = R.styleable.FontFamilyFont_font;
                     } else {
                        fileIndex = R.styleable.FontFamilyFont_android_font;
                     }

                     // Both the resource id and the string form of the same file attribute are
                     // kept, and the id defaults to 0 when absent.
                     int resourceId = fontAttrs.getResourceId(fileIndex, 0);
                     String fileName = fontAttrs.getString(fileIndex);
                     fontAttrs.recycle();

                     // Consumes the font element's children so that the outer loop resumes after
                     // its end tag.
                     while(parser.next() != XmlPullParser.END_TAG) {
                        skipSubtree(parser);
                     }

                     fontEntries.add(new FontFileResourceEntry(fileName, weight, italic, variationSettings, ttcIndex, resourceId));
                  } else {
                     skipSubtree(parser);
                  }
               }

               // A family with no font children falls through and returns null.
               if(!fontEntries.isEmpty()) {
                  return new FontFamilyFilesResourceEntry((FontFileResourceEntry[])fontEntries.toArray(new FontFileResourceEntry[0]));
               }
            }
         } else {
            skipSubtree(parser);
         }

         return null;
      }
   }

   public static List readCertificates(Resources resources, int arrayId) {
      // Id 0 means no certificates were given and yields an empty list.
      if(arrayId == 0) {
         return Collections.emptyList();
      } else {
         TypedArray typedArray = resources.obtainTypedArray(arrayId);
         ArrayList result;
         try {
            // The early return still recycles the TypedArray through finally.
            if(typedArray.length() == 0) {
               return Collections.emptyList();
            }

            result = new ArrayList();
            // Entries are either references to string arrays or the Base64 strings themselves.
            if(typedArray.getType(0) == TypedValue.TYPE_REFERENCE) {
               // In the reference form, each item names its own string array and becomes one inner
               // list; items whose id resolves to 0 are skipped.
               for(int index = 0; index < typedArray.length(); ++index) {
                  int itemId = typedArray.getResourceId(index, 0);
                  if(itemId != 0) {
                     String[] encoded = resources.getStringArray(itemId);
                     ArrayList decoded = new ArrayList();
                     for(String item : encoded) {
                        decoded.add(Base64.decode(item, Base64.DEFAULT));
                     }

                     result.add(decoded);
                  }
               }
            } else {
               // Otherwise the array itself is read as one set of strings, so the result has a
               // single inner list.
               String[] encoded = resources.getStringArray(arrayId);
               ArrayList decoded = new ArrayList();
               for(String item : encoded) {
                  decoded.add(Base64.decode(item, Base64.DEFAULT));
               }

               result.add(decoded);
            }
         } finally {
            typedArray.recycle();
         }

         // Each element of the result is a list of decoded byte arrays, one list per certificate
         // set.
         return result;
      }
   }

   /**
    * Expects the parser to sit on a start tag, and returns once its matching end tag is read. For
    * <a><b/></a>, depth goes 1, 2, 1, 0 as it reads start b, end b and end a.
    */
   public static void skipSubtree(XmlResourceParser parser) throws IOException, XmlPullParserException {
      int depth = 1;

      while(depth > 0) {
         int type = parser.next();
         if(type != XmlPullParser.START_TAG) {
            if(type == XmlPullParser.END_TAG) {
               --depth;
            }
         } else {
            ++depth;
         }
      }

   }
}
