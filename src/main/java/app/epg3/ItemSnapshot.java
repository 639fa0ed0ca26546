package app.epg3;

/**
 * Plain mutable holder with public fields; no values are checked.
 */
public final class ItemSnapshot {
   public long id;
   public String title;
   public boolean enabled;
   public boolean visible;
   public int count;
   public boolean pinned;
   public String url;
}
