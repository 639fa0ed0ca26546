package shared;

import app.epg3.SearchResultAdapter;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.concurrent.Callable;

/**
 * Looks up the group of a search result on a background thread, for its group label. Kind 11 reads
 * a series' group (its updatedAt holds the group id), kind 12 a film's (its fileSize). The result
 * is the GroupEntity; a group that no longer exists gives null, which Single.fromCallable reports
 * as an error, so the caller's error handler hides the label.
 */
public final class CategoryLookup implements Callable {
    public final int kind;
    public final SearchResultAdapter adapter;
    public final Object item;

    public CategoryLookup(SearchResultAdapter adapter, Object item, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 11:
                return this.adapter.database.groupDao().getGroupById(((SerieEntity) this.item).updatedAt);
            case 12:
                return this.adapter.database.groupDao().getGroupById(((FilmEntity) this.item).fileSize);
            default:
                return null;
        }
    }
}
