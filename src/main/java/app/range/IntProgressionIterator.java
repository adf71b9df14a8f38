/*
 * Walks integers from first toward last by step and yields last itself before stopping; for
 * example (1, 5, 2) yields 1, 3, 5.
 */
package app.range;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntProgressionIterator implements Iterator {
   public boolean more;
   public final int end;
   public final int step;
   public int cursor;

   public IntProgressionIterator(int first, int last, int step) {
      this.step = step;
      this.end = last;
      if (this.step > 0) {
         more = first <= last;
      } else {
         more = first >= last;
      }

      // For an empty progression the cursor sits on end, so the first nextValue throws
      // NoSuchElementException.
      this.cursor = more? first : end;
   }

   public int nextValue() {
      int value = cursor;
      // Reaching end clears more rather than stepping past it.
      if (value == this.end) {
         if (more) {
            more = false;
         } else {
            throw new NoSuchElementException();
         }
      } else {
         cursor += step;
      }

      return value;
   }
   public boolean hasNext() {
     return more;
   }

   public Object next() {
      return nextValue() ;
   }

   public void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }
}
