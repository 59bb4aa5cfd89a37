package L;

import java.util.List;

/**
 * A request for a downloadable font: the provider's authority and package, the query, and the
 * provider's certificates (one list of encoded certificates per set).
 */
public final class c_2 {
   public final String authority;
   public final String packageName;
   public final String query;
   public final List certificates;

   public c_2(String authority, String packageName, String query, List certificates) {
      this.authority = authority;
      this.packageName = packageName;
      this.query = query;
      this.certificates = certificates;
   }
}
