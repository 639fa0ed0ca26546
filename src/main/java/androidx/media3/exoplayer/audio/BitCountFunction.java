/*
 * Maps a boxed Integer to its number of set bits; 6 gives 2.
 */
package androidx.media3.exoplayer.audio;

import java.util.function.Function;

public final class BitCountFunction implements Function {
  @Override
  public final Object apply(Object obj) {
    return Integer.bitCount(((Integer) obj).intValue());
  }
}
