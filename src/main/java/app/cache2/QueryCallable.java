package app.cache2;

import com.albevo.wave_iptv.AppDatabase;

import java.util.concurrent.Callable;

/**
 * Deletes one playlist's EPG entries that lie outside a time window: query is the first bound
 * and language the second. Kind 0 expects source to be a ChannelLoader; any other kind expects an
 * AppDatabase.
 */
public final class QueryCallable implements Callable {
    public final long channelId;
    public final Object source;
    public final String query;
    public final String language;
    public final int kind;

    public QueryCallable(Object source, long channelId, String query, String language, int kind) {
        this.kind = kind;
        this.source = source;
        this.channelId = channelId;
        this.query = query;
        this.language = language;
    }

    @Override
    public Object call() {
        // If source does not match kind, the cast throws ClassCastException when call runs.
        switch(kind) {
        case 0: {
            ChannelLoader loader = (ChannelLoader)this.source;
            long id = this.channelId;
            String text = this.query;
            String lang = this.language;
            return loader.database.epgDao().deleteEntriesOutside(id, text, lang);
        }
        default: {
            AppDatabase database = (AppDatabase)this.source;
            long id = this.channelId;
            String text = this.query;
            String lang = this.language;
            return database.epgDao().deleteEntriesOutside(id, text, lang);
        }
        }
    }
}
