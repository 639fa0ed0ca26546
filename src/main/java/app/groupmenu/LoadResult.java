/*
 * Holds a menu Playlist together with a Revision in final fields.
 */
package app.groupmenu;

public final class LoadResult {
  public final Playlist menu;
  public final Revision revision;

  public LoadResult(Playlist menu, Revision revision) {
    this.menu = menu;
    this.revision = revision;
  }
}
