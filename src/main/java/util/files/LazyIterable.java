package util.files;

import java.util.Iterator;

import kotlin.jvm.functions.Function2;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

public final class LazyIterable implements Sequence {
   // Selects how the source object is turned into an iterator.
   public final int kind;
   public final Object source;

   /**
    * kind values: 0 wraps this in FileTreeIterator, 1 builds from a block, 2 returns the stored
    * iterator, 3 iterates a String, and any other value treats source as an Iterable.
    */
   public LazyIterable(Object source, int kind) {
      this.kind = kind;
      this.source = source;
   }

   /**
    * This constructor always uses kind 1.
    */
   public LazyIterable(Function2 block) {
      this.kind = 1;
      this.source = block;
   }

   @Override
   public final Iterator iterator() {
      switch(this.kind) {
      case 0:
         return new FileTreeIterator(this);
      case 1:
         return SequencesKt.iterator((Function2)this.source);
      case 2:
         // Every call returns the same iterator, so this kind can be walked only once.
         return (Iterator)this.source;
      case 3:
         return StringsKt.iterator((String)this.source);
      default:
         return ((Iterable)this.source).iterator();
      }
   }
}
