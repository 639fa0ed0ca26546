/*
 * Handles clicks on the film details screen, choosing the action by mode: a synopsis dialog, a
 * details flow, the trailer, a PostedTask for the film, or a premium gate. Each branch reads its
 * inputs from fields of the activity: summary view, title, poster URL or drawable, film, ids and
 * executor. Longer work runs on the activity's executor through CompletableFuture. In the details
 * flow, the result comes back to FilmDetailsCallback on the main executor.
 */
package app.epg3;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevo.wave_iptv.AutoScrollTextView;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wavetvplayer.R;

import app.callbacks.PostedTask;
import app.callbacks2.DialogDismissListener;
import app.callbacks2.ShowHandler;
import app.core.AppUtils;
import app.core.PlayerIntents;
import app.core.TopCropTransformation;
import app.sports.DismissListener;
import app.ui.BackgroundTask;
import ui.DialogUtils;
import wave.epg.EpgRoomDao;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

public final class FilmDetailsClickListener implements View.OnClickListener {
    /**
     * 0 opens the synopsis dialog, 1 runs the details flow, 2 opens the trailer, 3 runs a
     * PostedTask for the film, and any other value shows the premium gate.
     */
    public final int mode;
    public final FilmDetailsActivity activity;

    public FilmDetailsClickListener(FilmDetailsActivity filmDetailsActivity, int i) {
        this.mode = i;
        this.activity = filmDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                AutoScrollTextView autoScrollTextView = this.activity.summaryView;
                // The dialog opens only when the summary view exists, is visible (0 is VISIBLE)
                // and has non-empty base text; otherwise the click does nothing.
                if (autoScrollTextView != null && autoScrollTextView.getVisibility() == 0) {
                    CharSequence baseText = this.activity.summaryView.getBaseText();
                    if (!TextUtils.isEmpty(baseText)) {
                        if (this.activity.summaryView != null) {
                            AutoScrollTextView mSynopsis = this.activity.summaryView;
                            // Scrolling is paused while the dialog is open, and autoScrollEnabled
                            // records that pause (DismissListener 6 clears it).
                            mSynopsis.pauseScroll();
                            this.activity.autoScrollEnabled = true;
                        }
                        // The dialog reuses the actor biography layout and fills it with the
                        // synopsis heading, the film name, the summary text and the poster. Every
                        // view lookup is null-checked, so the layout may omit any of them.
                        View dialogView = this.activity.getLayoutInflater().inflate(R.layout.dialog_actor_biography, null);
                        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvDialogBiographyTitle);
                        TextView tvName = (TextView) dialogView.findViewById(R.id.tvDialogActorName);
                        TextView tvBiography = (TextView) dialogView.findViewById(R.id.tvDialogBiographyBody);
                        ImageView ivPoster = (ImageView) dialogView.findViewById(R.id.ivDialogPoster);
                        final View scrollView = dialogView.findViewById(R.id.scrollDialogBiography);
                        final Button btnClose = (Button) dialogView.findViewById(R.id.btnDialogBiographyClose);
                        if (tvTitle != null) {
                            tvTitle.setText(this.activity.getString(R.string.ui_synopsis));
                        }
                        if (tvName != null) {
                            // The name falls back from title to the title view text, then to
                            // "". An empty name hides the row (8 is GONE).
                            String actorName = !TextUtils.isEmpty(this.activity.title) ? this.activity.title : this.activity.titleView != null ? this.activity.titleView.getText().toString() : "";
                            if (TextUtils.isEmpty(actorName)) {
                                tvName.setVisibility(View.GONE);
                            } else {
                                tvName.setText(actorName);
                            }
                        }
                        if (tvBiography != null) {
                            tvBiography.setText(baseText.toString());
                        }
                        if (ivPoster != null) {
                            // Shared image options: top-crop transform, the movie icon as
                            // placeholder and error image, and automatic disk caching.
                            com.bumptech.glide.request.RequestOptions options = (com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) new com.bumptech.glide.request.RequestOptions().transform(new TopCropTransformation())).placeholder(R.drawable.ic_movie)).error(R.drawable.ic_movie)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
                            // The poster URL takes priority and the in-memory drawable is the
                            // fallback; with neither, the image view is hidden.
                            if (!TextUtils.isEmpty(this.activity.posterImageUrl)) {
                                com.bumptech.glide.Glide.with(this.activity).load(this.activity.posterImageUrl).apply(options).into(ivPoster);
                                ivPoster.setVisibility(View.VISIBLE);
                            } else if (this.activity.posterDrawable != null) {
                                com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(this.activity);
                                BitmapDrawable posterDrawable = this.activity.posterDrawable;
                                // The drawable goes through the same shared options, so it gets
                                // the same crop and placeholder as a URL poster.
                                requestManager.as(Drawable.class).load(posterDrawable).apply((com.bumptech.glide.request.RequestOptions) new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)).apply(options).into(ivPoster);
                                ivPoster.setVisibility(View.VISIBLE);
                            } else {
                                ivPoster.setVisibility(View.GONE);
                            }
                        }
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.activity, R.style.AlertDialogTheme);
                        builder.setView(dialogView);
                        // ShowHandler receives the scroll view and is attached as the show
                        // callback through DialogUtils after create() and before show().
                        ShowHandler showHandler = new ShowHandler(this.activity, scrollView, 7);
                        Map registry = DialogUtils.focusedViews;
                        androidx.appcompat.app.AlertDialog dialog = builder.create();
                        DialogUtils.setOnShow(dialog, showHandler);
                        DialogUtils.setOnDismiss(dialog, new DismissListener(this.activity, 6));
                        if (btnClose != null) {
                            // The close button is optional in the layout, hence the null check;
                            // when present it dismisses this dialog.
                            btnClose.setOnClickListener(new DialogDismissListener(dialog, 4));
                        }
                        dialog.show();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                int position = FilmDetailsActivity.DEFAULT_STATE;
                // If VOD is set to open externally, the activity requests details itself.
                // Otherwise a BackgroundTask runs on the activity executor, and
                // FilmDetailsCallback gets its result on the main executor, where views may be
                // touched.
                if (PlayerIntents.shouldOpenVodExternally(this.activity)) {
                    this.activity.requestDetailsAsync();
                } else {
                    BackgroundTask task = new BackgroundTask(this.activity, 4);
                    CompletableFuture.supplyAsync(task, this.activity.executor).thenAcceptAsync(new FilmDetailsCallback(this.activity, 4), androidx.core.content.ContextCompat.getMainExecutor(this.activity));
                }
                return;
            case 2:
                // The film's trailer link is stored in firstAired (M3uParser "trailer", the info's
                // "youtube_trailer"), as the series twin reads serie.cast.
                this.activity.openTrailer(this.activity.film.firstAired);
                return;
            case 3:
                FilmEntity film = this.activity.film;
                // Runs only with a film loaded and both ids set; -1 counts as no playlist or no
                // user, and then the click does nothing.
                if (film != null && this.activity.playlistId != -1L && this.activity.userId != -1L) {
                    int filmId = film.type;
                    CompletableFuture.runAsync(new PostedTask(this.activity, film, filmId, 28), this.activity.executor);
                }
                return;
            default:
                int position2 = FilmDetailsActivity.DEFAULT_STATE;
                FilmDetailsRunnable firstAction = new FilmDetailsRunnable(this.activity, 7);
                FilmDetailsRunnable secondAction = new FilmDetailsRunnable(this.activity, 8);
                // Both FilmDetailsRunnable actions, modes 7 and 8, go to the gate through
                // EpgRoomDao; which one runs is up to showPremiumGate.
                AppUtils.showPremiumGate(this.activity, this.activity.getString(R.string.btn_plus_d_infos), new EpgRoomDao(this.activity, firstAction, secondAction, 16));
                return;
        }
    }
}
