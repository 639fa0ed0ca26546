/*
 * Immutable snapshot of one title's watch state and playback progress for an account. The full
 * constructor normalizes its inputs. The two shorter constructors delegate to it with zero
 * progress, no note, zero elapsed time and an empty history. The one without timestamps also sets
 * both startedAt and updatedAt to -1.
 */
package trakt.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProgressEntry {
  public final MediaIds account;
  public final String title;
  public final String subtitle;
  public final String detail;
  public final int year;
  public final Double rating;
  public final String genre;
  public final boolean watched;
  public final boolean collected;
  public final Integer season;
  public final Integer episode;
  public final double progressPercent;
  public final String note;
  public final long elapsedMillis;

  public final List history;
  public final long startedAt;
  public final long updatedAt;

  public ProgressEntry(MediaIds account, String title, String subtitle, String detail, int year,
      Double rating, String genre, boolean watched, boolean collected, Integer season, Integer episode,
      double progressPercent, String note, long elapsedMillis, List history, long startedAt, long updatedAt) {
    this.account = account;
    this.title = title;
    this.subtitle = subtitle;
    this.detail = detail;
    this.year = year;
    this.rating = rating;
    this.genre = genre;
    this.watched = watched;
    this.collected = collected;
    this.season = season;
    this.episode = episode;
    // Clamped to 0 through 100, so 130 becomes 100 and -5 becomes 0; NaN passes both bounds
    // unchanged.
    this.progressPercent = Math.max(0.0, Math.min(100.0, progressPercent));
    this.note = note;
    // Negative elapsed times become zero.
    this.elapsedMillis = Math.max(0L, elapsedMillis);
    // A non-empty history is copied and wrapped, so later changes to the caller's list do not show
    // here and the field cannot be modified. Null or empty input gives the shared empty list.
    this.history = history != null && !history.isEmpty() ? Collections.unmodifiableList(new ArrayList(history)) : Collections.EMPTY_LIST;
    this.startedAt = startedAt;
    this.updatedAt = updatedAt;
  }

  public ProgressEntry(MediaIds account, String title, String subtitle, String detail, int year,
      Double rating, String genre, boolean watched, boolean collected, Integer season, Integer episode) {
    this(account, title, subtitle, detail, year, rating, genre, watched, collected, season, episode, 0.0, null, 0L, null, -1L, -1L);
  }

  public ProgressEntry(MediaIds account, String title, String subtitle, String detail, int year,
      Double rating, String genre, boolean watched, boolean collected, Integer season, Integer episode,
      long startedAt, long updatedAt) {
    this(account, title, subtitle, detail, year, rating, genre, watched, collected, season, episode, 0.0, null, 0L, null, startedAt, updatedAt);
  }
}
