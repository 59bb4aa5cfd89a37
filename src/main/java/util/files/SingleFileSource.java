/*
 * Abstract FileSource subclass whose constructor only forwards the file to its superclass.
 */
package util.files;

import java.io.File;

public abstract class SingleFileSource extends FileSource {
   public SingleFileSource(File file) {
      super(file);
   }
}
