/*
 * Holds two files and a reason as a Kotlin FileSystemException, passing all three unchanged to its
 * superclass.
 */
package util.files;

import java.io.File;

import kotlin.io.FileSystemException;

public final class PairedFileSource extends FileSystemException {
   public PairedFileSource(File file, File other, String reason) {
      super(file, other, reason);
   }
}
