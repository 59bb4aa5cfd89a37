// Stand-in for Flutter's BinaryMessenger (the Flutter engine is not served): passes method calls
// between the plugin and an in-process "Dart" side, with no codec.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
   private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
   /** What the plugin sent to Dart, in order. */
   public final List<MethodCall> sentToDart = new ArrayList<>();

   public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
      handlers.put(channel, handler);
   }

   public void send(String channel, MethodCall call) {
      sentToDart.add(call);
   }

   /** Dart's side: hands a call to the handler on that channel. */
   public void callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
      // A missing handler throws here; Flutter sends back an empty reply.
      handlers.get(channel).onMethodCall(call, result);
   }
}
