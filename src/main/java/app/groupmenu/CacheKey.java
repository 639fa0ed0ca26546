/*
 * Identifies a cached group menu by user id and content type. equals compares both fields and
 * hashCode hashes both, so keys that are equal also hash equally in maps.
 */
package app.groupmenu;

import java.util.Objects;

public final class CacheKey {
  public final long userId;
  public final String contentType;

  public CacheKey(long userId, String contentType) {
    this.userId = userId;
    this.contentType = contentType;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof CacheKey)) {
      return false;
    }
    CacheKey other = (CacheKey) obj;
    return this.userId == other.userId && this.contentType.equals(other.contentType);
  }

  @Override
  public final int hashCode() {
    return Objects.hash(Long.valueOf(this.userId), this.contentType);
  }
}
