package color.cam;

import L.c_2;

/**
 * A font family fetched from a provider: the request, the fallback request (or null), the fetch
 * strategy, the timeout in ms and the system family to use meanwhile.
 */
public final class g_2 extends d_2 {
   public final c_2 request;
   public final c_2 fallbackRequest;
   public final int fetchStrategy;
   public final int timeout;
   public final String systemFontFamily;

   public g_2(c_2 request, c_2 fallbackRequest, int fetchStrategy, int timeout, String systemFontFamily) {
      this.request = request;
      this.fallbackRequest = fallbackRequest;
      this.fetchStrategy = fetchStrategy;
      this.timeout = timeout;
      this.systemFontFamily = systemFontFamily;
   }
}
