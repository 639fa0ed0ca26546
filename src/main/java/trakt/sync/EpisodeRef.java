/*
 * Immutable record of an account, a name and two optional integer bounds, checked by isInRange.
 */
package trakt.sync;

public final class EpisodeRef {
  public final MediaIds account;
  public final String name;
  public final Integer minValue;
  public final Integer maxValue;

  public EpisodeRef(MediaIds account, String name, Integer minValue, Integer maxValue) {
    this.account = account;
    this.name = name;
    this.minValue = minValue;
    this.maxValue = maxValue;
  }

  /**
   * Needs minValue set and at least zero, and maxValue null or at most zero, so min 2 with max 5
   * gives false.
   */
  public final boolean isInRange() {
    return this.minValue != null && this.minValue >= 0 && (this.maxValue == null || this.maxValue <= 0);
  }
}
