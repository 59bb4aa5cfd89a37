package color.cam;

/**
 * One font element of a family: weight, ttc index, the font's resource id and file name, the
 * variation settings and whether it is italic.
 */
public final class f_2 {
   public final int weight;
   public final int ttcIndex;
   public final int resourceId;
   public final String fileName;
   public final String variationSettings;
   public final boolean italic;

   public f_2(int weight, int ttcIndex, int resourceId, String fileName, String variationSettings, boolean italic) {
      this.weight = weight;
      this.ttcIndex = ttcIndex;
      this.resourceId = resourceId;
      this.fileName = fileName;
      this.variationSettings = variationSettings;
      this.italic = italic;
   }
}
