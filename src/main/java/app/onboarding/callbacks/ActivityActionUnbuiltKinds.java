// The line of ActivityAction kind 8 (series details applied on SerieDetailsActivity) that cannot compile here: it
// shows a contentContainer that the tree's SerieDetailsActivity and its layout have under no name (another version
// of the screen, which nothing hides); set apart as it is, out of the build.
package app.onboarding.callbacks;

import com.albevo.wave_iptv.SerieDetailsActivity;

final class ActivityActionUnbuiltKinds {

    static void showContent(SerieDetailsActivity activity) {
                        // 0 is View.VISIBLE. The content is shown only after the favorite state
                        // and seasons are applied.
                        activity.contentContainer.setVisibility(0);
    }
}
