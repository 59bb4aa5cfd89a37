/*
 * Robolectric tests for ColorMath and Cam16 cover CAM16 values and round trips under default
 * viewing conditions, L* and sRGB linearization numbers, and theme attribute lookup. They also
 * check how font-family XML resources are parsed into the androidx FontResourcesParserCompat entry
 * types. The font tests read XML and array resources through the application's Resources and check
 * each parsed field. parse() returns the generic entry, which each test casts to the provider or
 * file-list form it expects.
 */
package color.cam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.Xml;

import androidx.core.content.res.FontResourcesParserCompat.FamilyResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.ProviderResourceEntry;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorCamTest {
   private final Context context = RuntimeEnvironment.getApplication();
   private final Resources resources = context.getResources();

   private FamilyResourceEntry parse(int id) throws Exception {
      return ColorMath.parseFontFamily(resources.getXml(id), resources);
   }

   @Test
   public void redUnderDefaultConditions() {
      // Expected CAM16 hue, chroma and lightness of opaque red under default conditions, each
      // within 0.01.
      Cam16 red = Cam16.fromArgb(0xFFFF0000);
      assertEquals(27.41, red.hue, 0.01);
      assertEquals(113.36, red.chroma, 0.01);
      assertEquals(46.45, red.lightness, 0.01);
   }

   @Test
   public void colorsRoundTripWithinOneStep() {
      // Primaries, two mixed colors and mid gray go to CAM16 and back through fromJch. Each
      // channel may differ from the original by at most 1 of 255.
      for(int argb : new int[]{0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFF123456, 0xFFFEDCBA, 0xFF808080}) {
         Cam16 cam = Cam16.fromArgb(argb);
         int back = Cam16.fromJch(cam.lightness, cam.chroma, cam.hue).toArgb(ViewingConditions.defaultConditions);
         assertEquals(Color.red(argb), Color.red(back), 1);
         assertEquals(Color.green(argb), Color.green(back), 1);
         assertEquals(Color.blue(argb), Color.blue(back), 1);
      }
   }

   @Test
   public void lstarAndLinearize() {
      // L* 0.5 and 99.5 land on black and white, and L* 50 gives 0x77 in each channel.
      assertEquals(0xFF000000, ColorMath.lstarToArgb(0.5F));
      assertEquals(0xFFFFFFFF, ColorMath.lstarToArgb(99.5F));
      assertEquals(0xFF777777, ColorMath.lstarToArgb(50.0F));
      // 18.42 is the CIE Y for L* 50: ((50 + 16) / 116)^3 * 100.
      assertEquals(18.42, ColorMath.lstarMidGrayY(), 0.01);
      // linearize takes 0..255 input and gives 0..100. Input 10 falls on the linear segment: 10 /
      // 255 / 12.92 * 100 = 0.3035. Input 128 falls on the power curve: ((128 / 255 + 0.055) /
      // 1.055)^2.4 * 100 = 21.59.
      assertEquals(100.0, ColorMath.linearize(255), 0.001);
      assertEquals(0.3035, ColorMath.linearize(10), 0.0001);
      assertEquals(21.59, ColorMath.linearize(128), 0.01);
   }

   @Test
   public void themeAttributeAndStringFallback() throws Exception {
      context.setTheme(android.R.style.Theme_Material_Light);
      assertEquals(android.R.attr.colorPrimary, ColorMath.resolveThemeColorAttr(context, android.R.attr.colorPrimary, 7));
      // The theme lacks fontProviderQuery, so the fallback 7 comes back.
      assertEquals(7, ColorMath.resolveThemeColorAttr(context, R.attr.fontProviderQuery, 7));

      XmlResourceParser parser = resources.getXml(R.xml.provider_defaults);
      // The two next() calls move the parser onto the element whose attributes the TypedArray
      // reads.
      parser.next();
      parser.next();
      TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.FontFamily);
      assertEquals("Sans", ColorMath.getStringOrFallback(array, R.styleable.FontFamily_fontProviderQuery, R.styleable.FontFamily_fontProviderAuthority));
      // fontProviderFallbackQuery gives no string here, so the authority attribute's string
      // "fonts.provider" is returned instead.
      assertEquals("fonts.provider", ColorMath.getStringOrFallback(array, R.styleable.FontFamily_fontProviderFallbackQuery, R.styleable.FontFamily_fontProviderAuthority));
   }

   @Test
   public void providerFamilies() throws Exception {
      ProviderResourceEntry full = (ProviderResourceEntry)parse(R.xml.provider_family);
      assertEquals("Sans", full.getRequest().getQuery());
      assertEquals("Serif", full.getFallbackRequest().getQuery());
      assertEquals("fonts.package", full.getFallbackRequest().getProviderPackage());
      assertEquals(0, full.getFetchStrategy());
      assertEquals(2000, full.getTimeout());
      assertEquals("sans-serif", full.getSystemFontFamilyName());
      assertEquals(2, full.getRequest().getCertificates().size());

      // provider_defaults is expected to give no fallback request, fetch strategy 1, timeout 500
      // and an empty certificate list.
      ProviderResourceEntry defaults = (ProviderResourceEntry)parse(R.xml.provider_defaults);
      assertNull(defaults.getFallbackRequest());
      assertEquals(1, defaults.getFetchStrategy());
      assertEquals(500, defaults.getTimeout());
      assertTrue(defaults.getRequest().getCertificates().isEmpty());
   }

   @Test
   public void fileFamiliesAndEmptyOnes() throws Exception {
      // files_family must give two font entries, each with its own weight, italic flag and TTC
      // index. empty_family gives null rather than an empty entry.
      FontFileResourceEntry[] fonts = ((FontFamilyFilesResourceEntry)parse(R.xml.files_family)).getEntries();
      assertEquals(2, fonts.length);
      assertEquals(300, fonts[0].getWeight());
      assertTrue(fonts[0].isItalic());
      assertEquals(2, fonts[0].getTtcIndex());
      assertEquals("'wght' 2", fonts[0].getVariationSettings());
      assertEquals(400, fonts[1].getWeight());
      assertTrue(fonts[1].isItalic());
      assertEquals(3, fonts[1].getTtcIndex());
      assertNull(parse(R.xml.empty_family));
   }

   @Test
   public void certificates() {
      // Resource id 0 gives an empty list. An array of arrays gives one certificate set per inner
      // array, while a plain array is read as a single set, whose second item is checked here.
      assertTrue(ColorMath.readCertificates(resources, 0).isEmpty());
      List<List<byte[]>> sets = ColorMath.readCertificates(resources, R.array.cert_sets);
      assertEquals(2, sets.size());
      assertArrayEquals(new byte[]{1, 2}, sets.get(0).get(0));
      assertArrayEquals(new byte[]{4, 5}, sets.get(1).get(0));
      List<List<byte[]>> plain = ColorMath.readCertificates(resources, R.array.cert_set_a);
      assertEquals(1, plain.size());
      assertArrayEquals(new byte[]{3}, plain.get(0).get(1));
   }
}
