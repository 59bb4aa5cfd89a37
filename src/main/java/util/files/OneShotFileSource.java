package util.files;

import java.io.File;

public final class OneShotFileSource extends i_2 {
   /**
    * Never reset, so each instance yields its file at most once.
    */
   public boolean consumed;

   public OneShotFileSource(File file) {
      super(file);
   }

   // Hands out the file on the first call only, then null.
   @Override
   public final File a() {
      if(this.consumed) {
         return null;
      } else {
         this.consumed = true;
         return this.a;
      }
   }
}
