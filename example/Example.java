/*
 * Drives several parts of the project once under Robolectric and prints what each does. It sends
 * four banner calls through the messenger as if from Dart and prints the calls that went back. It
 * round-trips one color through Cam16 and walks a small temporary directory tree. It then fills an
 * in-memory SQLite store, runs one DispatchRunnable against a backfill scheduler and prints when
 * the next run is due.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import ads.banner.BannerChannel;
import backfill.BackfillScheduler;
import color.cam.Cam16;
import color.cam.ViewingConditions;
import dispatch.DispatchRunnable;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import scheduling.WorkerQueue;
import storage.IndexBackfill;
import storage.SqlPersistence;
import util.files.LazyIterable;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Does the host's part once for each part of the project and prints what happened. */
@RunWith(RobolectricTestRunner.class)
public class Example {
   /**
    * One messenger for the whole run, so the channel opened in run() and every send share it, and
    * sentToDart gathers the calls sent back to Dart.
    */
   private final BinaryMessenger messenger = new BinaryMessenger();

   private void send(String method, Map<String, Object> arguments) {
      messenger.callFromDart("ads.banner", new MethodCall(method, arguments), new MethodChannel.Result() {
         public void success(Object result) { System.out.println(method + " -> success"); }
         public void error(String code, String message, Object details) { System.out.println(method + " -> " + code + ": " + message); }
         public void notImplemented() { System.out.println(method + " -> not implemented"); }
      });
      // Runs what the call posted to the main looper, so its result and events print before the
      // next call is sent.
      shadowOf(Looper.getMainLooper()).idle();
   }

   @Test
   public void run() throws Exception {
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      new BannerChannel(messenger).activity = activity;
      send("loadBanner", Map.of("sizeName", "BANNER", "width", 320, "height", 50, "adaptive", false, "containerWidth", 0,
            "containerHeight", 0, "orientation", 2, "placementName", "home", "adEventId", -20));
      send("hideBanner", null);
      send("showBanner", null);
      send("destroyBanner", null);
      for(MethodCall call : messenger.sentToDart) {
         System.out.println("to Dart: " + call.method + " " + call.arguments);
      }

      // 0xFF3366CC is opaque ARGB. The color goes to hue, chroma and lightness and back again, and
      // masking with 0xFFFFFF drops the alpha so that %06X prints six hex digits.
      Cam16 cam = Cam16.fromArgb(0xFF3366CC);
      System.out.printf("Cam16 of #3366CC: hue %.2f, chroma %.2f, J %.2f; back to #%06X%n", cam.hue, cam.chroma, cam.lightness,
            Cam16.fromJch(cam.lightness, cam.chroma, cam.hue).toArgb(ViewingConditions.defaultConditions) & 0xFFFFFF);

      // Paths print relative to the temporary directory's parent, so each one begins with the
      // directory's generated name.
      File root = Files.createTempDirectory("walk").toFile();
      new File(root, "docs").mkdir();
      Files.writeString(new File(root, "docs/readme.txt").toPath(), "hi");
      for(Iterator<?> files = new LazyIterable(root, 0).iterator(); files.hasNext(); ) {
         System.out.println("walked: " + root.getParentFile().toPath().relativize(((File)files.next()).toPath()));
      }

      // An in-memory database. SqlPersistence creates its tables when it is constructed, so the
      // insert below finds remote_documents.
      SqlPersistence persistence = new SqlPersistence(SQLiteDatabase.create(null));
      persistence.execute("INSERT INTO remote_documents (path, contents) VALUES (?, ?), (?, ?)", "a", "1", "b", "2");
      BackfillScheduler scheduler = new BackfillScheduler(new IndexBackfill(persistence), new WorkerQueue());
      // From here on android.util.Log output goes to standard output, so log lines written while
      // the runnable runs are printed.
      ShadowLog.stream = System.out;
      new DispatchRunnable(scheduler, 12).run();
      System.out.println("DispatchRunnable kind 12: next backfill in " + scheduler.getTask().getDelay(TimeUnit.SECONDS) + " s");
   }
}
