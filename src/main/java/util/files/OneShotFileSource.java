package util.files;

import java.io.File;

public final class OneShotFileSource extends FileSource {
   /**
    * Never reset, so each instance yields its file at most once.
    */
   public boolean consumed;

   public OneShotFileSource(File file) {
      super(file);
   }

   // Hands out the file on the first call only, then null.
   @Override
   public final File nextFile() {
      if(this.consumed) {
         return null;
      } else {
         this.consumed = true;
         return this.file;
      }
   }
}
