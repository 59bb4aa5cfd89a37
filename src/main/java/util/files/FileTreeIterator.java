package util.files;

import java.io.File;
import java.util.ArrayDeque;

import kotlin.collections.AbstractIterator;

/**
 * Walks the file tree under the walk's root File top-down: a directory comes before what is in
 * it, and each file and directory comes once.
 */
public final class FileTreeIterator extends AbstractIterator<File> {
   private final ArrayDeque<FileSource> states = new ArrayDeque<>();

   public FileTreeIterator(LazyIterable walk) {
      File root = (File)walk.source;
      // A root that is not a directory is walked as a single file.
      this.states.push(root.isDirectory() ? new DirectoryState(root) : new OneShotFileSource(root));
   }

   @Override
   protected void computeNext() {
      // The deque is a stack of open sources with the innermost on top, which makes the walk
      // depth-first.
      while(!this.states.isEmpty()) {
         FileSource state = this.states.peek();
         File file = state.nextFile();
         // An exhausted source is popped, and the walk resumes in its parent.
         if(file == null) {
            this.states.pop();
         } else if(file != state.file && file.isDirectory()) {
            this.states.push(new DirectoryState(file));
         } else {
            this.setNext(file);
            return;
         }
      }

      // Finished once every source has been popped.
      this.done();
   }

   // Hands out the directory itself, then each entry in it.
   private static final class DirectoryState extends SingleFileSource {
      private File[] entries;
      private int index;

      DirectoryState(File directory) {
         super(directory);
      }

      @Override
      public File nextFile() {
         if(this.entries == null) {
            // listFiles gives null on I/O error or for a non-directory. That counts as empty, and
            // entries follow listFiles order.
            File[] listed = this.file.listFiles();
            this.entries = listed != null ? listed : new File[0];
            // The first call returns the directory itself, before any of its entries.
            return this.file;
         }

         return this.index < this.entries.length ? this.entries[this.index++] : null;
      }
   }
}
