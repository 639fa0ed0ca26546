package app.epg3;

/**
 * Plain mutable holder with public fields; no values are checked.
 */
public final class ItemSnapshot {
   public long id;
   public String title;
   /** The group is shown (the row's visibility switch). */
   public boolean enabled;
   /** The group is locked (the row's lock indicator). */
   public boolean visible;
   public int count;
   public boolean pinned;
   public String url;
}
