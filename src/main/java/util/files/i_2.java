package util.files;

import java.io.File;

/**
 * One step of a file walk over the file a: a() hands out the next file, or null when done.
 */
public abstract class i_2 {
   public final File a;

   public i_2(File file) {
      this.a = file;
   }

   public abstract File a();
}
