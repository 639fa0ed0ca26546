/*
 * Zero-argument factory whose kind picks which object to build from a BroadcastRepository: the
 * database, time and date formats, preference stores, API clients and repositories, diacritics
 * patterns or the search index manager. Kind 6 nests a kind-3 factory inside the SportsDbClient it
 * builds. Every case reads the repository when invoke is called, not when the factory is
 * constructed.
 */
package app.sports;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.SportsApiCacheDao;

import java.util.Locale;
import java.util.Objects;

import kotlin.jvm.functions.Function0;

import app.core.AppUtils;
import app.core.SearchIndexManager;
import app.core.TimeFormatUtils;

public final class ProviderFactory implements Function0 {
    public final BroadcastRepository source;
    public final int kind;

    public ProviderFactory(BroadcastRepository broadcastRepository, int i) {
        this.kind = i;
        this.source = broadcastRepository;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Context app = this.source.appContext;
                return AppDatabase.getInstance(app);
            case 1:
                Context context = this.source.appContext;
                String timeFormat = AppUtils.getTimeFormatPattern(context);
                Locale locale = Locale.getDefault();
                return TimeFormatUtils.createFormat(timeFormat, locale);
            case 2:
                return AppUtils.createDateFormat(2, this.source.appContext);
            // Kind 3 is the supplier given to SportsDbClient by kind 6. It reads the selected
            // sport from the preferences and returns an empty string.
            case 3:
                ((SportsPreferences) this.source.sportsPreferences.getValue()).getSelectedSport();
                return "";
            case 4:
                // Kinds 4 and 5 throw NullPointerException at once on a null appContext.
                return new SportsPreferences(Objects.requireNonNull(this.source.appContext));
            case 5:
                return new RememberedEventsStore(Objects.requireNonNull(this.source.appContext));
            case 6:
                BroadcastRepository broadcastRepository = this.source;
                SportsApiCacheDao sportsApiCacheDao = broadcastRepository.getDatabase().sportsApiCacheDao();
                return new SportsDbClient(sportsApiCacheDao, new ProviderFactory(broadcastRepository, 3));
            case 7:
                return new SoccersApiRepository(this.source.getDatabase().sportsApiCacheDao());
            case 8:
                return new SportsApiRepository(this.source.getDatabase().sportsApiCacheDao());
            case 9:
                // The three getters are called only for their effect before the patterns object is
                // returned; their results are discarded.
                BroadcastRepository repository = this.source;
                repository.getSportsDbClient();
                repository.getSoccersApiRepository();
                repository.getSportsApiRepository();
                return new DiacriticsPatterns();

            // Every kind above 9 or below 0 falls here.
            default:
                return SearchIndexManager.getInstance(this.source.appContext);
        }
    }
}
