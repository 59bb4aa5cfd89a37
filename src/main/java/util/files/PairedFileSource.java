package util.files;

import java.io.File;

/**
 * Passes both files and the reason string to the superclass unchanged.
 */
public final class PairedFileSource extends c_2 {
   public PairedFileSource(File file, File other, String reason) {
      super(file, other, reason);
   }
}
