/*
 * Runnable that applies one action, chosen by kind, to a series entry on a FilmsActivity: show
 * details, load images, queue a database task, open the series or bind it. Kinds 0 and 2 both call
 * showSerieDetails, and kinds 5 and 6 both call openSeries. Any kind above 6 falls through to
 * bindSerie.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

public final class SerieActionTask implements Runnable {
    public final FilmsActivity activity;
    public final SerieEntity entry;

    public SerieActionTask(FilmsActivity filmsActivity, SerieEntity serieEntity, int i) {
        this.kind = i;
        this.activity = filmsActivity;
        this.entry = serieEntity;
    }

    public final int kind;

    @Override
    public final void run() {
        int i = this.kind;
        SerieEntity serieEntity = this.entry;
        FilmsActivity filmsActivity = this.activity;
        switch (i) {
            case 0:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                filmsActivity.showSerieDetails(serieEntity);
                return;
            case 1:
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.DECELERATE_INTERPOLATOR;
                // The key from buildEntityKey ties the load to this series, and the poster URL is
                // loaded into the backdropImage view.
                filmsActivity.loadPosterImage(filmsActivity.buildEntityKey(serieEntity), serieEntity.posterUrl, filmsActivity.backdropImage);
                return;
            case 2:
                DecelerateInterpolator decelerateInterpolator3 = FilmsActivity.DECELERATE_INTERPOLATOR;
                filmsActivity.showSerieDetails(serieEntity);
                return;
            case 3:
                DecelerateInterpolator decelerateInterpolator4 = FilmsActivity.DECELERATE_INTERPOLATOR;
                filmsActivity.loadBackdrop(serieEntity);
                return;
            case 4:
                DecelerateInterpolator decelerateInterpolator5 = FilmsActivity.DECELERATE_INTERPOLATOR;
                // The database task is queued only if verifyOrReopen succeeds and getDatabase
                // returns non-null; otherwise the action is dropped without any notice.
                if (AppDatabase.verifyOrReopen(filmsActivity.getApplicationContext())) {
                    AppDatabase database = AppDatabase.getDatabase(filmsActivity.getApplicationContext());
                    if (database != null) {
                        // The work runs through runWithRetry as ActivityTask kind 24, built from
                        // the database and this series.
                        FilmsActivity.runWithRetry(new ActivityTask(database, serieEntity, 24));
                        return;
                    }
                    return;
                }
                return;
            case 5:
                DecelerateInterpolator decelerateInterpolator6 = FilmsActivity.DECELERATE_INTERPOLATOR;
                filmsActivity.openSeries(serieEntity);
                return;
            case 6:
                DecelerateInterpolator decelerateInterpolator7 = FilmsActivity.DECELERATE_INTERPOLATOR;
                filmsActivity.openSeries(serieEntity);
                return;
            default:
                DecelerateInterpolator decelerateInterpolator8 = FilmsActivity.DECELERATE_INTERPOLATOR;
                filmsActivity.bindSerie(serieEntity);
                return;
        }
    }
}
