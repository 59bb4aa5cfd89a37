package util.files;

import java.io.File;

/**
 * One step of a file walk over one file: nextFile() hands out the next file, or null when done.
 */
public abstract class FileSource {
   public final File file;

   public FileSource(File file) {
      this.file = file;
   }

   /**
    * May hand out its own file first. FileTreeIterator tells that apart by identity.
    */
   public abstract File nextFile();
}
