/*
 * Runs the cloud sync transition in two steps. Kind 0 works on views, so it must run on the UI
 * thread. It builds the overlay once and reuses it, restarts its fade and scale animation, resets
 * the loading timeout and the connection menu's sync status, then hands the same text to a kind 1
 * task through runInBackground. Kind 1 opens the database and checks whether a first-time setup
 * has no users and no playlists. It then returns that flag with the text to the UI thread through
 * a ResultRunnable.
 */
package app.onboarding.callbacks;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.sports.WatchSyncHelper;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

public final class IntroTransitionTask implements Runnable {
    public final int kind;
    public final AppIntroActivity activity;
    public final String text;

    public IntroTransitionTask(AppIntroActivity appIntroActivity, String text, int kind) {
        this.kind = kind;
        this.activity = appIntroActivity;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        AppIntroActivity appIntroActivity = this.activity;
        switch (i) {
            case 0:
                // A finishing or destroyed activity gets no overlay, but the timeout reset, the
                // status reset and the background step below still run.
                if (!appIntroActivity.isFinishing() && !appIntroActivity.isDestroyed()) {
                    // The overlay is inflated only once; later calls reuse secondaryLoadingModal
                    // and the view fields assigned here.
                    if (appIntroActivity.secondaryLoadingModal == null) {
                        View inflate = appIntroActivity.getLayoutInflater().inflate(R.layout.cloud_sync_transition_overlay, (ViewGroup) null);
                        appIntroActivity.secondaryLoadingModal = (FrameLayout) inflate.findViewById(R.id.cloudSyncTransitionOverlay);
                        // If the layout has no view with the overlay id, the inflated root is used
                        // when it is itself a FrameLayout. Otherwise nothing is attached and
                        // secondaryLoadingModal stays null, so the next call inflates again.
                        if (appIntroActivity.secondaryLoadingModal == null && (inflate instanceof FrameLayout)) {
                            appIntroActivity.secondaryLoadingModal = (FrameLayout) inflate;
                        }
                        if (appIntroActivity.secondaryLoadingModal != null) {
                            appIntroActivity.footerView = inflate.findViewById(R.id.cloudSyncTransitionCard);
                            appIntroActivity.logoImage = (ImageView) inflate.findViewById(R.id.cloudSyncTransitionIcon);
                            appIntroActivity.statusText = (TextView) inflate.findViewById(R.id.cloudSyncTransitionTitle);
                            appIntroActivity.titleText = (TextView) inflate.findViewById(R.id.cloudSyncTransitionSubtitle);
                            appIntroActivity.loadingProgressBar = (ProgressBar) inflate.findViewById(R.id.cloudSyncTransitionProgress);
                            // The overlay is added to the activity's content root so that it
                            // covers the current screen.
                            ViewGroup viewGroup = (ViewGroup) appIntroActivity.findViewById(android.R.id.content);
                            if (viewGroup != null) {
                                viewGroup.addView(inflate);
                            }
                        }
                    }
                    FrameLayout frameLayout = appIntroActivity.secondaryLoadingModal;
                    if (frameLayout != null) {
                        // lastSlideShownAt records when the overlay appeared, using uptimeMillis,
                        // which does not advance during deep sleep.
                        appIntroActivity.lastSlideShownAt = SystemClock.uptimeMillis();
                        // A queued fade from an earlier showing is removed so that it cannot run
                        // against this new showing.
                        AppIntroTask appIntroTask = appIntroActivity.pendingFadeRunnable;
                        if (appIntroTask != null) {
                            appIntroActivity.mainHandler.removeCallbacks(appIntroTask);
                        }
                        TextView textView = appIntroActivity.statusText;
                        if (textView != null) {
                            textView.setText(R.string.cloud_sync_transition_title);
                        }
                        TextView textView2 = appIntroActivity.titleText;
                        if (textView2 != null) {
                            textView2.setText(R.string.cloud_sync_transition_subtitle);
                        }
                        ProgressBar progressBar2 = appIntroActivity.loadingProgressBar;
                        if (progressBar2 != null) {
                            progressBar2.setIndeterminate(true);
                        }
                        // These start values match the animators below: the overlay, card and icon
                        // all start transparent, the card at 0.92 scale and the icon at 0.7.
                        // Setting them first avoids a frame at full size before the animation
                        // starts.
                        frameLayout.setAlpha(0.0f);
                        appIntroActivity.secondaryLoadingModal.setVisibility(View.VISIBLE);
                        View view = appIntroActivity.footerView;
                        if (view != null) {
                            view.setAlpha(0.0f);
                            appIntroActivity.footerView.setScaleX(0.92f);
                            appIntroActivity.footerView.setScaleY(0.92f);
                        }
                        ImageView imageView = appIntroActivity.logoImage;
                        if (imageView != null) {
                            imageView.setAlpha(0.0f);
                            appIntroActivity.logoImage.setScaleX(0.7f);
                            appIntroActivity.logoImage.setScaleY(0.7f);
                        }
                        // Any running set is cancelled before loadingAnimator is replaced, so two
                        // sets never drive the same views.
                        AnimatorSet animatorSet = appIntroActivity.loadingAnimator;
                        if (animatorSet != null) {
                            animatorSet.cancel();
                        }
                        // The overlay fades in over 180 ms while the card and icon take 260 ms.
                        // playTogether starts them all at once, so the overlay is fully opaque
                        // before the card settles.
                        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(appIntroActivity.secondaryLoadingModal, View.ALPHA, 0.0f, 1.0f);
                        ofFloat.setDuration(180L);
                        View view2 = appIntroActivity.footerView;
                        ObjectAnimator ofFloat2 = view2 != null ? ObjectAnimator.ofFloat(view2, View.ALPHA, 0.0f, 1.0f) : null;
                        View view3 = appIntroActivity.footerView;
                        ObjectAnimator ofFloat3 = view3 != null ? ObjectAnimator.ofFloat(view3, View.SCALE_X, 0.92f, 1.0f) : null;
                        View view4 = appIntroActivity.footerView;
                        ObjectAnimator ofFloat4 = view4 != null ? ObjectAnimator.ofFloat(view4, View.SCALE_Y, 0.92f, 1.0f) : null;
                        ImageView imageView2 = appIntroActivity.logoImage;
                        ObjectAnimator ofFloat5 = imageView2 != null ? ObjectAnimator.ofFloat(imageView2, View.ALPHA, 0.0f, 1.0f) : null;
                        ImageView imageView3 = appIntroActivity.logoImage;
                        ObjectAnimator ofFloat6 = imageView3 != null ? ObjectAnimator.ofFloat(imageView3, View.SCALE_X, 0.7f, 1.0f) : null;
                        ImageView imageView4 = appIntroActivity.logoImage;
                        ObjectAnimator ofFloat7 = imageView4 != null ? ObjectAnimator.ofFloat(imageView4, View.SCALE_Y, 0.7f, 1.0f) : null;
                        appIntroActivity.loadingAnimator = new AnimatorSet();
                        ArrayList<Animator> animators = new ArrayList<>();
                        animators.add(ofFloat);
                        if (ofFloat2 != null) {
                            ofFloat2.setDuration(260L);
                            animators.add(ofFloat2);
                        }
                        if (ofFloat3 != null) {
                            ofFloat3.setDuration(260L);
                            // The overshoot tension is 0.9 for the card and 1.1 for the icon, so
                            // the icon swings a little further past scale 1.0 than the card.
                            ofFloat3.setInterpolator(new OvershootInterpolator(0.9f));
                            animators.add(ofFloat3);
                        }
                        if (ofFloat4 != null) {
                            ofFloat4.setDuration(260L);
                            ofFloat4.setInterpolator(new OvershootInterpolator(0.9f));
                            animators.add(ofFloat4);
                        }
                        if (ofFloat5 != null) {
                            ofFloat5.setDuration(260L);
                            animators.add(ofFloat5);
                        }
                        if (ofFloat6 != null) {
                            ofFloat6.setDuration(260L);
                            ofFloat6.setInterpolator(new OvershootInterpolator(1.1f));
                            animators.add(ofFloat6);
                        }
                        if (ofFloat7 != null) {
                            ofFloat7.setDuration(260L);
                            ofFloat7.setInterpolator(new OvershootInterpolator(1.1f));
                            animators.add(ofFloat7);
                        }
                        appIntroActivity.loadingAnimator.playTogether(animators);
                        appIntroActivity.loadingAnimator.start();
                    }
                }
                appIntroActivity.resetLoadingTimeout();
                // When the connection menu slide is attached, it resets its sync view, then shows
                // its progress and a loading message in the secondary text color.
                ConnectionMenuSlideFragment connectionMenuSlideFragment2 = appIntroActivity.connectionMenuFragment;
                if (connectionMenuSlideFragment2 != null) {
                    connectionMenuSlideFragment2.resetCloudSyncView();
                    View view5 = connectionMenuSlideFragment2.cloudSyncProgress;
                    if (view5 != null) {
                        view5.setVisibility(View.VISIBLE);
                    }
                    if (connectionMenuSlideFragment2.cloudSyncStatus != null) {
                        connectionMenuSlideFragment2.setStatusColor(R.color.text_secondary);
                        connectionMenuSlideFragment2.cloudSyncStatus.setText(R.string.cloud_sync_loading);
                    }
                }
                // The helper is created lazily with the application context and kept on the
                // activity for later calls.
                if (appIntroActivity.backgroundTaskManager == null) {
                    appIntroActivity.backgroundTaskManager = new WatchSyncHelper(appIntroActivity.getApplicationContext(), 5);
                }
                // The next step is a new task of kind 1 carrying the same text.
                appIntroActivity.runInBackground(new IntroTransitionTask(appIntroActivity, this.text, 1));
                return;
            default:
                boolean noExistingData = false;
                String str = this.text;
                // The empty-database check runs only for the first playlist of a new setup: not
                // when adding a playlist, and only while userId is still -1.
                if (!appIntroActivity.isAdditionalPlaylist && appIntroActivity.userId == -1L) {
                    // The instance is also stored on the activity, so later code uses the same
                    // database object.
                    AppDatabase database = AppDatabase.getInstance(appIntroActivity.getApplicationContext());
                    appIntroActivity.database = database;
                    if (database != null) {
                        try {
                            int userCount = database.userDao().countUsers();
                            int playlistCount = appIntroActivity.database.playlistDao().countAll();
                            // Both counts must be zero. For example, 0 users and 1 playlist leaves
                            // noExistingData false.
                            if (userCount == 0 && playlistCount == 0) {
                                noExistingData = true;
                            }
                        } catch (Exception unused) {
                            // counts unavailable: treat the database as not empty
                        }
                    }
                }
                // In every other case noExistingData is passed as false, including when the
                // database is null.
                appIntroActivity.runOnUiThread(new androidx.fragment.app.ResultRunnable(appIntroActivity, str, noExistingData, 1));
                return;
        }
    }
}
