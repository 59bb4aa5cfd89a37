package util.files;

import java.io.File;

/**
 * Abstract base over a single file; subclasses decide how it is handed out.
 */
public abstract class SingleFileSource extends i_2 {
   public SingleFileSource(File file) {
      super(file);
   }
}
