// Stand-in for Flutter's FlutterJNI (the Flutter engine is not served): records the calls made.
package io.flutter.embedding.engine;

public class FlutterJNI {
   public int fontManagerPrefetches;

   public void prefetchDefaultFontManager() {
      fontManagerPrefetches++;
   }
}
