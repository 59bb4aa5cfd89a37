package util.files;

import G7.p_2;

import java.util.Iterator;

public final class LazyIterable implements O7.f_2 {
   // Selects how the source object is turned into an iterator.
   public final int kind;
   public final Object source;

   /**
    * kind values: 0 wraps this in m_2, 1 builds from a block, 2 returns the stored iterator, 3
    * iterates a String, and any other value treats source as an Iterable.
    */
   public LazyIterable(Object source, int kind) {
      this.kind = kind;
      this.source = source;
   }

   /**
    * This constructor always uses kind 1.
    */
   public LazyIterable(p_2 block) {
      this.kind = 1;
      this.source = (z7.h_2)block;
   }

   @Override
   public final Iterator iterator() {
      switch(this.kind) {
      case 0:
         return new m_2(this);
      case 1:
         z7.a_2 block = (z7.h_2)this.source;
         O7.g_2 builder = new O7.g_2();
         builder.c = block.create(builder, builder);
         return builder;
      case 2:
         // Every call returns the same iterator, so this kind can be walked only once.
         return (Iterator)this.source;
      case 3:
         return new P7.d_2((String)this.source);
      default:
         return ((Iterable)this.source).iterator();
      }
   }
}
