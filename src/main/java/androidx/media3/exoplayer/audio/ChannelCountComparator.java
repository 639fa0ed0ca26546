package androidx.media3.exoplayer.audio;

import java.util.Comparator;

/**
 * Compares two Integer values; any other argument type throws ClassCastException.
 */
public final class ChannelCountComparator implements Comparator {
  @Override
  public final int compare(Object obj, Object obj2) {
    // The library's channel-mask order (AudioDescriptorUtil's private lambda): more channels first.
    return Integer.bitCount((Integer) obj2) - Integer.bitCount((Integer) obj);
  }
}
