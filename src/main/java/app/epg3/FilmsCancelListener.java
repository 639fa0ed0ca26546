/*
 * Dialog cancel handler for FilmsActivity that does no work on the calling thread: it submits an
 * ActivityLaunchTask to the activity's executor, passing the stored cancelled flag, the two stored
 * objects and false.
 */
package app.epg3;

import android.content.DialogInterface;

import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsCancelListener implements DialogInterface.OnCancelListener {
    public final FilmsActivity activity;
    public final Object first;
    public final Object second;
    public final boolean cancelled;

    public FilmsCancelListener(FilmsActivity activity, Object first, Object second, boolean cancelled) {
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.cancelled = cancelled;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        FilmsActivity filmsActivity = this.activity;
        filmsActivity.executor.execute(new ActivityLaunchTask(filmsActivity, this.cancelled, this.first, this.second, false));
    }
}
