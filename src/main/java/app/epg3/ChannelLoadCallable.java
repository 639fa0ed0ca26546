package app.epg3;

import com.albevo.wave_iptv.ChaineTVEntity;

import java.util.concurrent.Callable;

/**
 * Loads the channel's group through the adapter's group DAO, keyed by the channel's lastSeen value. Both
 * kinds run the same query.
 */
public final class ChannelLoadCallable implements Callable {
   public final int kind;
   public final SearchResultAdapter adapter;
   public final ChaineTVEntity channel;

   public ChannelLoadCallable(SearchResultAdapter adapter, ChaineTVEntity channel, int kind) {
      this.kind = kind;
      this.adapter = adapter;
      this.channel = channel;
   }

   public final Object call() {
      switch (this.kind) {
         case 0:
            return this.adapter.database.groupDao().getGroupById(this.channel.lastSeen);
         default:
            return this.adapter.database.groupDao().getGroupById(this.channel.lastSeen);
      }
   }
}
