package com.wm.util.security;

import java.security.SecureRandom;

/**
 * Manipulates lists of bytes.
 */
public class Bytes {


    
  /**
   * The copy algorithm type.
   */
  private static final int COPY = 0;
  
  /**
   * The rotate algorithm type.
   */
  private static final int ROTATE = 1;
  
  /**
   * The transpose algorithm type.
   */
  private static final int TRANSPOSE = 2;
  
  /**
   * The reverse algorithm type.
   */
  private static final int REVERSE = 3;
  
   
  /**
   * Construct a copy of a byte list.
   * @param x, a set of bytes
   * @return a new byte list containing the same contents as
   *            the input list
   */
  public static byte[] copy(byte[] x) {
    byte[] dest = null;
    if (x != null) {
      dest = new byte[x.length];
      System.arraycopy(x, 0, dest, 0, x.length);
    }
    return dest;
  }
  
  
  /**
   * Construct a rotation of a byte list.
   * x[i] is placed in dest[i+amount].
   * @param x, a set of bytes.
   * @param amount, the number of positions to shift the byte values.
   * @return a new byte list populated with the rotated values.
   */
  public static byte[] rotate(byte[] x, int amount) {
    byte[] dest = null;
    if (x != null) {
      dest = new byte[x.length];
      for (int i = 0; i < dest.length; ++i) {
        // Reads the source at i - amount rather than writing to i + amount, so each slot is filled
        // exactly once. With length 5 and amount 2, dest[0] = x[3] and dest[2] = x[0]. A negative
        // amount rotates the other way.
        dest[i] = x[modulus(i - amount, dest.length)];
      }
    }
    return dest;
  }
  
  
  /**
   * Construct a rotation of a byte list composed of slices of the list.
   * x[i] is placed in dest[i+amount].
   * Then a total of x.length/size slices are rotated independently.
   * If given x.length = 5 and size = 2, then the list is
   * grouped into 3 slices: 0-1, 2-3, 4. Slice 0-1 is rotated within
   * itself, slice 2-3 is rotated within itself, and slice 4 is unaffected.
   * @param x, a set of bytes
   * @param amount, the number of positions to shift the byte values.
   * @param size, the size of the slices to rotate.
   * @return a new byte list populated with the rotated values.
   */
  public static byte[] rotate(byte[] x, int amount, int size) {
    byte[] dest = null;
    if (x != null) {
      dest = new byte[x.length];
      // Copying first means the bytes after the last whole slice keep their values.
      System.arraycopy(x, 0, dest, 0, x.length);
      // A size of 0 stops the loop before any division by zero, so the plain copy is returned.
      // Only whole slices are rotated, so with length 5 and size 2 the last byte stays in place. A
      // negative size also leaves the copy untouched, because length/size is then 0 or below.
      for (int di = 0, xi = 0; ((size != 0) && (xi < (x.length/size))); ++xi) {
        for (int i = 0; i < size; ++i, ++di) {
          // The index is taken within the slice, so a byte never leaves its slice. With size 4 and
          // amount 1, slice positions 0..3 read from 3, 0, 1, 2.
          dest[di] = x[(xi * size) + modulus(i - amount,size)];
        }
      }
    }
    return dest;
  }
  
  
  /**
   * Construct a copy of a byte list in reverse order.
   * <PRE>
   * given
   *   b = { 0x50, 0x61, 0x73, 0x74, 0x61 }
   *   r = reverse(b)
   * then
   *   r = { 0x61, 0x74, 0x73, 0x61, 0x50 }
   * </PRE>
   * @param x, a set of bytes
   * @return a new byte list containing the contents of
   *            the input list in reverse order;
   *            null, receiving a null
   */
  public static byte[] reverse(byte[] x) {
    byte[] dest = null;
    if (x != null) {
      dest = new byte[x.length];
      // An empty input gives maxNdx = -1, but the loop body never runs, so an empty array is
      // returned.
      for (int i = 0, maxNdx = x.length - 1; i < x.length; ++i) {
        dest[i] = x[maxNdx - i];
      }
    }
    return dest;
  }
  
  
  /**
   * Reverse the order of every two bytes in the byte list.
   * <PRE>
   * given
   *   b = { 0x50, 0x61, 0x73, 0x74, 0x61 }
   *   t = transpose(b)
   * then
   *   t = { 0x61, 0x50, 0x74, 0x73, 0x61 }
   * </PRE>
   * @param x, a set of bytes
   * @return the transposed byte list;
   *            null, receiving a null
   *
   */
  public static byte[] transpose(byte[] x) { 
    return transpose(x, 2);
  }
  
  
  /**
   * Reverse the order of bytes in the byte list
   * for bytes counted in groups of <I>size</I>.
   * Handles lengths that are not a multiple of <I>size</I>
   * by leaving trailing bytes in place (i.e., no move).
   * 
   * @param x, a set of bytes.
   * @param size, the group size in number of bytes.
   * @return the transposed byte list;
   *            null, receiving a null
   */
  public static byte[] transpose(byte[] x, int size) {
    byte[] dest = null;
    if (x != null) {
      dest = new byte[x.length];
      System.arraycopy(x, 0, dest, 0, x.length);
      
      // Only whole groups are reversed. A size of 0 or below keeps the copy made above. With
      // length 5 and size 2, the trailing byte is left where it is.
      for (int i = 0; ((size != 0) && (i < (dest.length/size))); ++i) {
          for (int j = 0; j < size; ++j) {
          int offset = size - j - 1;
          dest[(i * size) + j] = x[(i * size) + offset];
        }
      }
    }
    return dest;
  }
  
 
  public static byte[] applyAlgorithm(byte[] b, int[] algorithm, boolean reverse) {
    byte[] x = null;
    
    int alg = COPY;
    // A null or empty algorithm means a plain copy. The cases below index the array, so they
    // depend on it being non-empty.
    if (algorithm != null && (algorithm.length > 0)) {
      alg = algorithm[0];
    }
    
    switch (alg) {
    case COPY:
      x = copy(b);
      break;
    case ROTATE:
      x = rotatePerAlgorithm(b, algorithm, reverse);
      break;
    case REVERSE:
      x = reverse(b);
      break;
    case TRANSPOSE:
      // Only algorithm[0] is checked before this point. Extra elements are optional, and without
      // them transpose falls back to a group size of 2.
      if (algorithm.length > 1) {
        int size = algorithm[1];
        x = transpose(b, size);
      } else {
        x = transpose(b);
      }
      break;
    default:
      x = copy(b);
    }
    
    return x;
  }
  
  private static byte[] rotatePerAlgorithm(byte[] b, int[] algorithm, boolean reverse) {
    byte[] x = null;
    if (algorithm.length > 1) {
      // The amount is negated so that applying the steps with reverse true undoes a rotation made
      // with reverse false. Copy, reverse and transpose with an even or unchanged group are their
      // own inverses.
      int amount = algorithm[1] * (reverse ? -1 : 1);
      if (algorithm.length > 2) {
        int size = algorithm[2];
        x = rotate(b, amount, size);
      } else {
        x = rotate(b, amount);
      }
    } else {
      x = copy(b);
    }
    return x;
  }
   
  public static byte[] applyAlgorithms(
    byte[] b, int[][] algorithms, boolean reverse
  ) {
    // A null algorithms list returns the input array itself, not a copy.
    byte[] x = b;
    if (algorithms != null) {
      for (int i = 0; i < algorithms.length; ++i) {
        // With reverse true the steps run from last to first, which is what undoes a chain built
        // in forward order. Each step is also inverted inside applyAlgorithm.
        int index = reverse ? (algorithms.length - 1 -i) : i;
        x = applyAlgorithm(x, algorithms[index], reverse);
      }
    }
    return x;
  }
  
  public static int[][] createAlgorithms(int maxSize) {
    return createAlgorithms(maxSize, 5);
  }
  public static int[][] createAlgorithms(int maxSize, int maxAlgorithms) {
    maxAlgorithms = Math.max(1, maxAlgorithms);
    SecureRandom r = new SecureRandom();
    // This gives between 1 and maxAlgorithms steps. The Math.max call above keeps the count at 1
    // or more.
    int numAlgorithms = 1 + (int)(r.nextDouble() * maxAlgorithms);
    int[][] algorithms = new int[numAlgorithms][];
    for (int i = 0; i < numAlgorithms; ++i) {
      // The value is in the range 0..3, matching COPY, ROTATE, TRANSPOSE and REVERSE.
      int alg = (int)(r.nextDouble() * 4);
      switch (alg) {
      case (ROTATE):
        // The value is in the range -maxSize/2 to maxSize/2, rounded toward zero. With maxSize 10
        // it lies between -5 and 5, and either sign rotates correctly.
        int amount = (int)((r.nextDouble() - 0.5) * maxSize);
        if (r.nextDouble() > 0.5) {
          // The size can be 0 or negative. Both cases leave the slices untouched, as rotate(x,
          // amount, size) shows.
          int size = (int)((r.nextDouble() - 0.5) * maxSize);
          algorithms[i] = new int[]{ alg, amount, size };
        } else {
          algorithms[i] = new int[]{ alg, amount };
        }
        break;
      case (TRANSPOSE):
        if (r.nextDouble() > 0.5) {
          int size = (int)((r.nextDouble() - 0.5) * maxSize);
          algorithms[i] = new int[]{ alg, size };
        } else {
          algorithms[i] = new int[]{ alg };
        }
        break;
      default:
        algorithms[i] = new int[]{ alg };
      }
       
    }
    return algorithms;
    
  }
  
  /**
   * Convert a set of bytes from an index representation to a value
   * representation: for each index <I>i</I> of the input, the value
   * <I>i</I> is stored at position <I>ary[i]</I> of the output.
   * <PRE>
   * given
   *   ary1 = { 0x03, 0x00, 0x02, 0x01 }
   * then
   *   indicesToValues(ary1) = { 0x01, 0x03, 0x02, 0x00 }
   * </PRE>
   * @param ary, array of values within indices
   * @return array of indices within values;
   *            null, receiving a null
   * @throws IllegalArgumentException a value is &lt; 0 or &gt;= ary.length
   */
  public static byte[] indicesToValues(byte[] ary) {
    byte[] result = null;
    if (ary != null) {
      int ndxLimit = ary.length;
      result = new byte[ary.length];
      for (int i = 0; i < ary.length; ++i) {
        // Each value must be a valid index into an array of the same length. Duplicate values are
        // not rejected; a later index overwrites an earlier one, leaving some slots 0.
        if ((ary[i] >= ndxLimit) || (ary[i] < 0)) {
          String msg =
            "bad value: ary[" + i + "]=" + ary[i]
            + " is < 0 or >= " +ndxLimit;
          throw new IllegalArgumentException(msg);
        }
        // The cast keeps the index in one byte. Because the value check above also requires ary[i]
        // < 128, only indices up to 127 are meaningful.
        result[ary[i]] = (byte)i;
      }
    }
    return result;
  }
  
  
  /**
   * String representation of a byte list.
   * <PRE>
   * given
   *   b = { 0x50, 0x61, 0x73, 0x74, 0x61 }
   * then
   *   toString = "{ 80, 97, 115, 116, 97 }"
   * </PRE>
   * @param ary, array of bytes
   * @return the byte array in string form.
   */
  public static String toString(byte[] ary) {
    StringBuffer buf = new StringBuffer("{ ");
    // A null array throws here, unlike the other methods, which return null.
    for (int i = 0; i < ary.length; ++i) {
      if (i > 0) {
        buf.append(", ");
      }
      buf.append(ary[i]);
    }
    buf.append(" }");
    return buf.toString();
  }
  
  
  /**
   * Modulo operation that behaves as expected with a negative operand:
   * a non-zero result takes the sign of the divisor.
   * @param x, dividend
   * @param y, divisor
   * @return the result of the modulo operation; 0 when y is 0
   */
  private static int modulus(int x, int y) {
    // Java modulo operation doesn't behave like a true mod.
    // Example: mod(-1, count) == -1; we want it equal to "count - 1" as does
    // the Perl operator.
    //
    int mod = (y == 0) ? 0 : x % y;
    // When mod and y have opposite signs, adding y moves the result into the divisor's range.
    // modulus(-1, 5) gives -1 from %, then 4.
    return (((mod * y) < 0) ? (mod + y) : mod);
  }
}
