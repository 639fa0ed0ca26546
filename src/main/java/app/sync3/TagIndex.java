/*
 * Builds two indexes as entries arrive. counts records how many entries used each tag. tagToIds
 * maps the source's owner key and each of its cache keys to the set of entry ids seen under them,
 * in first-seen key order.
 */
package app.sync3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import app.history.WatchHistorySync;

public final class TagIndex {
   public final LinkedHashMap<String, Set<Long>> tagToIds = new LinkedHashMap();
   public final HashMap<String, Integer> counts = new HashMap();

   public final void addEntry(long id, String tag, WatchHistorySync source) {
      int count;
      if (this.counts.containsKey(tag)) {
         // For example, the third entry with tag "x" stores 3; a tag never seen before starts at
         // 1.
         count = 1 + this.counts.get(tag);
      } else {
         count = 1;
      }

      this.counts.put(tag, count);
      // The owner key goes first, then the cache keys; a repeated key only re-adds the id, which
      // the set ignores.
      ArrayList keys = new ArrayList();
      keys.add((String)source.owner);
      keys.addAll((ArrayList)source.cache);
      Iterator iterator = keys.iterator();

      while(iterator.hasNext()) {
         String key = (String)iterator.next();
         Set ids = (Set)this.tagToIds.get(key);
         if (ids == null) {
            ids = new HashSet();
            this.tagToIds.put(key, ids);
         }

         ids.add(id);
      }

   }
}
