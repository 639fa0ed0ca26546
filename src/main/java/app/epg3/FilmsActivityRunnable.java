/*
 * Runs one deferred UI step on the films activity with a single string argument, chosen by action
 * code. Most codes select, load, start or open a group by that name. Others find a menu view for
 * the argument and give it focus. Code 8 writes the argument into the active playlist label. Code
 * 7 also posts a follow-up focus task on the activity's main handler.
 */
package app.epg3;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsActivityRunnable implements Runnable {
    public final FilmsActivity activity;
    public final String argument;
    public final int action;

    public FilmsActivityRunnable(FilmsActivity activity, String argument, int action) {
        this.action = action;
        this.activity = activity;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int action = this.action;
        String argument = this.argument;
        FilmsActivity activity = this.activity;
        // Codes 0 and 2 both call selectGroupByName2. Any code above 8 runs the default branch.
        switch (action) {
            case 0: {
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                activity.selectGroupByName2(argument);
                return;
            }
            case 1: {
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                activity.loadGroupByName(argument);
                return;
            }
            case 2: {
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                activity.selectGroupByName2(argument);
                return;
            }
            case 3: {
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                // When no view matches the argument, nothing is focused and the step ends without
                // error.
                View target = activity.findMenuTarget(argument);
                if (target != null) {
                    target.requestFocus();
                }
                return;
            }
            case 4: {
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                activity.startGroupLoad(argument);
                return;
            }
            case 5: {
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                activity.openGroupByName(argument);
                return;
            }
            case 6: {
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                View target2 = activity.findMenuTarget(argument);
                if (target2 != null) {
                    target2.requestFocus();
                }
                return;
            }
            case 7: {
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                View target3 = activity.findMenuTarget(argument);
                if (target3 != null) {
                    target3.requestFocus();
                    // Posted only when a view was found. It runs a second focus task on the same
                    // view 100 ms later.
                    activity.mainHandler.postDelayed(new FilmsFocusTask(activity, target3, 5), 100L);
                }
                return;
            }
            case 8: {
                TextView tv = activity.activePlaylistLabelView;
                if (tv != null) {
                    // A null argument sets the label to an empty string instead of passing null to
                    // setText.
                    tv.setText(argument != null ? argument : "");
                }
                return;
            }
            default: {
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                // The group is selected first, and then the now-current group is acted on, so
                // these two calls must stay in this order.
                activity.selectGroup(argument);
                activity.selectCurrentGroup();
                return;
            }
        }
    }
}
