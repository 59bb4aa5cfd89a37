// Stand-in for Flutter's MethodCall (the Flutter engine is not served): a method name and its
// arguments, a map when the call has named arguments.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
   public final String method;
   public final Object arguments;

   public MethodCall(String method, Object arguments) {
      this.method = method;
      this.arguments = arguments;
   }

   @SuppressWarnings("unchecked")
   public <T> T argument(String key) {
      // Null arguments throw here; Flutter returns null.
      return (T)((Map<String, Object>)arguments).get(key);
   }
}
