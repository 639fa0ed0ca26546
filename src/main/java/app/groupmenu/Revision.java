/*
 * Pairs a count revision with a group revision. isValid fails if either one is -1.
 */
package app.groupmenu;

public final class Revision {
  public final long countRevision;
  public final long groupRevision;

  public Revision(long countRevision, long groupRevision) {
    this.countRevision = countRevision;
    this.groupRevision = groupRevision;
  }

  public boolean isValid() {
    return countRevision != -1L && groupRevision != -1L;
  }

  /**
   * other must be non-null; the match is field by field, not by reference.
   */
  public boolean sameAs(Revision other) {
    return this.countRevision == other.countRevision && this.groupRevision == other.groupRevision;
  }
}
