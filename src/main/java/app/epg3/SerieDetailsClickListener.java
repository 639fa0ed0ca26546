/*
 * Click handler for the series details screen, where switching_field chooses the button. A value
 * of 0 opens the full synopsis in a dialog, and 1 queries the favorite status and hands it to a
 * toggle consumer. A value of 2 opens the trailer using the series' cast field, 3 shows a confirm
 * dialog with two SerieDetailsScreenRunnable actions, and every other value opens the spotlight
 * dialog. The synopsis branch pauses the summary's scrolling, sets summaryScrollPaused, and
 * registers SerieDetailsDismissListener as the dialog's dismiss callback.
 */
package app.epg3;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wavetvplayer.R;

import app.callbacks2.DialogDismissListener;
import app.callbacks2.ShowHandler;
import app.core.PlaylistUtils;
import app.core.TopCropTransformation;
import ui.DialogUtils;
import androidx.appcompat.app.AlertDialog;

public final class SerieDetailsClickListener implements View.OnClickListener {
    public final /* synthetic */ int switching_field;
    public final /* synthetic */ SerieDetailsActivity f$0;

    public /* synthetic */ SerieDetailsClickListener(SerieDetailsActivity serieDetailsActivity, int i) {
        this.switching_field = i;
        this.f$0 = serieDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.switching_field;
        SerieDetailsActivity activity = this.f$0;
        switch (i) {
            case 0:
                // The synopsis dialog opens only when the summary view is visible and its base
                // text is not empty; otherwise the click does nothing.
                if (activity.summaryView != null && activity.summaryView.getVisibility() == View.VISIBLE) {
                    CharSequence fullText = activity.summaryView.getBaseText();
                    if (!TextUtils.isEmpty(fullText)) {
                        if (activity.summaryView != null) {
                            activity.summaryView.pauseScroll();
                            // The pause and its flag are set before the dialog is built.
                            activity.summaryScrollPaused = true;
                        }
                        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_actor_biography, null);
                        TextView titleTv = dialogView.findViewById(R.id.tvDialogBiographyTitle);
                        TextView infoTv = dialogView.findViewById(R.id.tvDialogActorName);
                        TextView contentTv = dialogView.findViewById(R.id.tvDialogBiographyBody);
                        ImageView posterImg = dialogView.findViewById(R.id.ivDialogPoster);
                        View scrollView = dialogView.findViewById(R.id.scrollDialogBiography);
                        Button closeBtn = dialogView.findViewById(R.id.btnDialogBiographyClose);
                        // Every view from the inflated layout is null-checked, so the dialog still
                        // shows if the layout lacks any of these ids.
                        if (titleTv != null) {
                            titleTv.setText(activity.getString(R.string.ui_synopsis));
                        }
                        if (infoTv != null) {
                            // With no title view the title is empty, and the name line is hidden
                            // instead of showing a blank.
                            String serieTitle = activity.titleView != null ? activity.titleView.getText().toString() : "";
                            if (TextUtils.isEmpty(serieTitle)) {
                                infoTv.setVisibility(View.GONE);
                            } else {
                                infoTv.setText(serieTitle);
                            }
                        }
                        if (contentTv != null) {
                            contentTv.setText(fullText.toString());
                        }
                        if (posterImg != null) {
                            String posterUrl = activity.posterUrl;
                            // posterUrl is preferred, and the series poster is the fallback. The
                            // URL is passed through firstUrl only when non-empty.
                            if (TextUtils.isEmpty(posterUrl) && activity.serie != null) {
                                posterUrl = activity.serie.posterUrl;
                            }
                            if (!TextUtils.isEmpty(posterUrl)) {
                                posterUrl = SerieDetailsActivity.firstUrl(posterUrl);
                            }
                            if (!TextUtils.isEmpty(posterUrl)) {
                                // The ic_tv drawable shows while the image loads and stays if the
                                // load fails.
                                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                                .transform(new TopCropTransformation())
                                .placeholder(R.drawable.ic_tv)
                                .error(R.drawable.ic_tv)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
                                com.bumptech.glide.Glide.with(activity)
                                .load(posterUrl)
                                .apply(options)
                                .into(posterImg);
                                posterImg.setVisibility(View.VISIBLE);
                            } else {
                                // With no usable URL the poster view is hidden rather than left as
                                // an empty box.
                                posterImg.setVisibility(View.GONE);
                            }
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                        builder.setView(dialogView);
                        ShowHandler focusFallback = new ShowHandler(activity, scrollView, 11);
                        AlertDialog dialog = builder.create();
                        DialogUtils.setupDialog(dialog, focusFallback);
                        // Dismissal, by any route, reports to SerieDetailsDismissListener with
                        // kind 1.
                        DialogUtils.setDismissCallback(dialog, new SerieDetailsDismissListener(activity, 1));
                        if (closeBtn != null) {
                            // The close button is wired to a DialogDismissListener that holds this
                            // dialog.
                            closeBtn.setOnClickListener(new DialogDismissListener(dialog, 11));
                        }
                        dialog.show();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                if (activity.serie != null) {
                    int providerId = activity.serie.providerId;
                    FavoritesManager manager = FavoritesManager.getOrCreate(activity);
                    // The status lookup uses user id, playlist id and provider id.
                    // FavoriteToggleConsumer gets the result along with the provider id and the
                    // manager.
                    FavoritesManager.getOrCreate(activity).querySerieStatus(activity.userId, activity.playlistId, providerId, new FavoriteToggleConsumer(activity, providerId, manager));
                    return;
                }
                // Without a loaded series there is no provider id, so a toast replaces the toggle.
                PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.toast_impossible_de_modifier_les_favoris_info_manquante), 0).show();
                return;
            case 2:
                if (activity.serie != null) {
                    // With no series loaded, the trailer click is silently ignored.
                    activity.openTrailer(activity.serie.cast);
                }
                return;
            case 3:
                // The two runnables, kinds 17 and 18, are the dialog's two outcomes.
                activity.showConfirmDialog(R.string.btn_plus_d_infos,
                new SerieDetailsScreenRunnable(activity, 17),
                new SerieDetailsScreenRunnable(activity, 18));
                return;
            // Values 4, 5 and all other values end up in showSpotlightDialog alike.
            case 4:
                activity.showSpotlightDialog();
                return;
            case 5:
                activity.showSpotlightDialog();
                return;
            default:
                activity.showSpotlightDialog();
                return;
        }
    }
}
