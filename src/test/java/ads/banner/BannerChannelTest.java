/*
 * Robolectric tests drive the banner channel the way Dart would. Each call goes through the
 * messenger on "ads.banner", each reply is recorded as a string, and the main looper is idled
 * before the test asserts. Loads go through the stub IronSource SDK, so a banner loads at once.
 * The tests check the result in the activity's content view, in the stub banner's fields and in
 * the calls the messenger records toward Dart.
 */
package ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.IronSourceBannerLayout;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerChannelTest {
   /**
    * Records the calls sent toward Dart in sentToDart, which the last two tests read by index.
    */
   private final BinaryMessenger messenger = new BinaryMessenger();
   private final List<String> replies = new ArrayList<>();
   private Activity activity;

   @Before
   public void attach() {
      activity = Robolectric.buildActivity(Activity.class).setup().get();
      // The channel object is not kept, so the tests reach it only through messenger calls. The
      // activity it is given hosts the container that the helpers below look up.
      new BannerChannel(messenger).activity = activity;
   }

   /**
    * Each reply becomes one string in replies ("success", "code: message" or "notImplemented"), so
    * tests can compare whole reply sequences. Idling the main looper lets posted work finish
    * before the test asserts.
    */
   private void call(String method, Map<String, Object> arguments) {
      messenger.callFromDart("ads.banner", new MethodCall(method, arguments), new MethodChannel.Result() {
         public void success(Object result) { replies.add("success"); }
         public void error(String code, String message, Object details) { replies.add(code + ": " + message); }
         public void notImplemented() { replies.add("notImplemented"); }
      });
      shadowOf(Looper.getMainLooper()).idle();
   }

   /**
    * Only orientation and adEventId vary; the BANNER size, the adaptive flag, the 400x60 container
    * and placement "home" stay fixed.
    */
   private void load(int orientation, int adEventId) {
      Map<String, Object> arguments = new HashMap<>();
      arguments.put("sizeName", "BANNER");
      arguments.put("width", 320);
      arguments.put("height", 50);
      arguments.put("adaptive", true);
      arguments.put("containerWidth", 400);
      arguments.put("containerHeight", 60);
      arguments.put("orientation", orientation);
      arguments.put("placementName", "home");
      arguments.put("adEventId", adEventId);
      call("loadBanner", arguments);
   }

   /**
    * Asserts that the content view holds exactly one child, the container, so repeated loads are
    * checked not to stack containers.
    */
   private ViewGroup container() {
      ViewGroup content = activity.findViewById(android.R.id.content);
      assertEquals(1, content.getChildCount());
      return (ViewGroup)content.getChildAt(0);
   }

   private IronSourceBannerLayout banner() {
      return (IronSourceBannerLayout)container().getChildAt(0);
   }

   @Test
   public void loadPlacesTheBannerInOneContainer() {
      load(2, -50);
      load(0, 30);
      assertEquals(List.of("success", "success"), replies);
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)banner().getLayoutParams();
      // 80 is Gravity.BOTTOM.
      assertEquals(80, params.gravity);
      assertEquals(50, params.bottomMargin);
      assertEquals(1, container().getChildCount());
      assertEquals(400, banner().size.containerParams.width);
   }

   @Test
   public void unsupportedPositionRepliesError() {
      // Orientation 3 yields one error reply with code "ERROR" and no success reply.
      load(3, 0);
      assertEquals(List.of("ERROR: Failed to load banner"), replies);
   }

   @Test
   public void hideAndShow() {
      load(1, 0);
      call("hideBanner", null);
      assertEquals(View.GONE, banner().getVisibility());
      assertEquals(View.GONE, container().getVisibility());
      call("showBanner", null);
      assertEquals(View.VISIBLE, banner().getVisibility());
      assertEquals(View.VISIBLE, container().getVisibility());
   }

   @Test
   public void hideBeforeFirstLoadKeepsTheBannerHidden() {
      // Hiding before any banner exists is remembered: the first load after it creates both views
      // already GONE.
      call("hideBanner", null);
      load(0, 0);
      assertEquals(View.GONE, banner().getVisibility());
      assertEquals(View.GONE, container().getVisibility());
   }

   @Test
   public void destroyKeepsTheContainerAndTheNextLoadCreatesANewBanner() {
      load(0, 0);
      IronSourceBannerLayout first = banner();
      call("destroyBanner", null);
      assertEquals(0, container().getChildCount());
      // destroyed is the stub flag that IronSource.destroyBanner sets.
      assertEquals(true, first.destroyed);
      load(0, 0);
      assertNotSame(first, banner());
      assertEquals(List.of("success", "success", "success"), replies);
   }

   @Test
   public void impressionsReachDart() {
      load(0, 0);
      // Index 1 is used because the stub loadBanner sends onAdLoaded before impressions. The 17
      // entries match the number of getters in the stub ImpressionData, though loadBanner fills
      // only five keys.
      MethodCall impression = messenger.sentToDart.get(1);
      assertEquals("onImpressionSuccess", impression.method);
      Map<?, ?> data = (Map<?, ?>)impression.arguments;
      assertEquals(17, data.size());
      assertEquals("home", data.get("placement"));
      assertEquals("banner", data.get("adFormat"));

      // A null impression still reaches Dart, as a third call with null arguments.
      new ImpressionLogger(new MethodChannel(messenger, "ads.banner")).onImpressionSuccess(null);
      shadowOf(Looper.getMainLooper()).idle();
      assertNull(messenger.sentToDart.get(2).arguments);
   }

   @Test
   public void bannerLoadReachesDart() {
      load(0, 0);
      MethodCall loaded = messenger.sentToDart.get(0);
      assertEquals("onAdLoaded", loaded.method);
      assertEquals("home", loaded.arguments);
   }
}
