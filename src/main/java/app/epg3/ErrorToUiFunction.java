/*
 * A Function that ignores its argument, posts a SearchErrorTask for the stored activity and id on
 * the UI thread, and always returns null.
 */
package app.epg3;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.function.Function;

public final class ErrorToUiFunction implements Function {
    public final int mode;
    public final GlobalSearchActivity activity;
    public final long id;

    public ErrorToUiFunction(GlobalSearchActivity activity, long id, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.id = id;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        // Mode 0 passes 0 to the task, and any other mode passes 1.
        switch (this.mode) {
            case 0:
                this.activity.runOnUiThread(new SearchErrorTask(this.activity, this.id, 0));
                return null;
            default:
                this.activity.runOnUiThread(new SearchErrorTask(this.activity, this.id, 1));
                return null;
        }
    }
}
