/*
 * Takes one asynchronous result for the actor details screen and passes it to the UI thread. The
 * task it builds depends on the kind fixed at construction, and the consumer keeps no state
 * besides that kind and the activity.
 */
package app.epg3;

import android.app.Activity;

import com.albevo.wave_iptv.ActorDetailsActivity;

import app.ratings.PersonInfo;
import app.callbacks2.DispatchRunnable;

import java.util.List;
import java.util.function.Consumer;

/**
 * Every result is handed to runOnUiThread. Kind 0 expects a List and any other kind an
 * PersonInfo; the wrong type fails the cast.
 */
public final class ActorResultConsumer implements Consumer {
    public final int kind;
    public final ActorDetailsActivity activity;

    public ActorResultConsumer(ActorDetailsActivity actorDetailsActivity, int kind) {
        this.kind = kind;
        this.activity = actorDetailsActivity;
    }

    @Override
    public final void accept(Object result) {
        // Both fields are final, so a consumer always dispatches the same way; a screen that
        // expects both result types needs one consumer per kind.
        int kind = this.kind;
        Activity activity = this.activity;
        switch (kind) {
            case 0: {
                List list = (List) result;
                activity.runOnUiThread(new DispatchRunnable(activity, list, 29));
                return;
            }
            default: {
                PersonInfo actorDetailsData = (PersonInfo) result;
                activity.runOnUiThread(new UiActionTask(activity, actorDetailsData, 0));
                return;
            }
        }
    }
}
