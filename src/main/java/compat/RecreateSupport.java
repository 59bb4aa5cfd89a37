/*
 * Looks up the framework's hidden members for stopping and relaunching an activity once, when the
 * class loads, and shares one main-thread handler. RecreateWatcher reads these fields. Each lookup
 * catches any Throwable and leaves its field null, so a null field means the member was not found.
 */
package compat;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The framework members that recreating an activity needs on older SDKs, looked up once; each is
 * null where the running framework lacks it.
 */
public final class RecreateSupport {
   public static final Handler mainHandler = new Handler(Looper.getMainLooper());
   /**
    * Static fields initialize in textual order, so this must come before the threadMethod lookups.
    * If it is null, getDeclaredMethod throws, the throw is caught, and all three methods stay
    * null.
    */
   public static final Class<?> activityThreadClass = activityThread();
   public static final Field mainThreadField = activityField("mMainThread");
   public static final Field tokenField = activityField("mToken");
   /**
    * Both performStopActivity overloads are looked up, since a framework may have either one;
    * RecreateWatcher uses the three-argument one when it is present.
    */
   public static final Method stopThreeArgMethod = threadMethod("performStopActivity", IBinder.class, boolean.class, String.class);
   public static final Method stopTwoArgMethod = threadMethod("performStopActivity", IBinder.class, boolean.class);
   public static final Method relaunchMethod = threadMethod("requestRelaunchActivity", IBinder.class, List.class, List.class, int.class, boolean.class, Configuration.class, Configuration.class, boolean.class, boolean.class);

   private static Class<?> activityThread() {
      try {
         return Class.forName("android.app.ActivityThread");
      } catch (Throwable absent) {
         return null;
      }
   }

   private static Field activityField(String name) {
      try {
         Field field = Activity.class.getDeclaredField(name);
         // Needed because these members are not public; without it, get and invoke throw
         // IllegalAccessException.
         field.setAccessible(true);
         return field;
      } catch (Throwable absent) {
         return null;
      }
   }

   private static Method threadMethod(String name, Class<?>... parameterTypes) {
      try {
         Method method = activityThreadClass.getDeclaredMethod(name, parameterTypes);
         method.setAccessible(true);
         return method;
      } catch (Throwable absent) {
         return null;
      }
   }
}
