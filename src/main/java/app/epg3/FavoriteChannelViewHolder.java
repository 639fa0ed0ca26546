package app.epg3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.clicks.ActionClickListener;
import app.core.AppUtils;
import app.core.NavigatorAppearance;
import app.core.StringUtils;
import app.core.TimeFormatUtils;
import app.dispatch.FocusChangeListener;
import app.progress.ProgramProgress;
import app.sports.KeyDispatcher;
import com.bumptech.glide.Glide;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wavetvplayer.R;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ViewHolder optimisé pour afficher les chaînes FAVORITES avec leur programme en cours
 */
public final class FavoriteChannelViewHolder extends RecyclerView.ViewHolder {

    /**
     * Built once per holder from the preference pattern, so a pattern change only reaches holders
     * created after it. The time zone, by contrast, is reset on every bind.
     */
    public final SimpleDateFormat timeFormat;

    public final ImageView logo;
    public final TextView channelName;
    public final TextView programTitle;
    public final TextView programTime;
    public final ProgressBar progress;

    // Container racine du layout
    public final View content;

    // Réutilisable pour éviter allocations dans bindProgramInfo()
    public final StringBuilder timeRangeBuilder = new StringBuilder(16);

    /**
     * Only itemView takes D-pad focus. Children are blocked, and the content view mirrors
     * itemView's selected and focused state so it can draw the directional frame.
     */
    public FavoriteChannelViewHolder(View itemView) {
        super(itemView);
        logo = itemView.findViewById(R.id.favoriteChannelLogo);
        channelName = itemView.findViewById(R.id.favoriteChannelName);
        programTitle = itemView.findViewById(R.id.favoriteProgramTitle);
        programTime = itemView.findViewById(R.id.favoriteProgramTime);
        progress = itemView.findViewById(R.id.favoriteProgramProgress);
        // Container racine du layout
        content = itemView.findViewById(R.id.favoriteItemContent);

        // Hériter selected/focused du parent pour le cadre directionnel
        if (content != null) {
            content.setDuplicateParentStateEnabled(true);
        }

        // Bloque TOUT traitement focus sur les enfants
        if (itemView instanceof ViewGroup) {
            ((ViewGroup) itemView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        // The two text views are also made non-focusable one by one, so focus stays on itemView
        // whatever the group setting.
        channelName.setFocusable(false);
        channelName.setFocusableInTouchMode(false);
        programTitle.setFocusable(false);
        programTitle.setFocusableInTouchMode(false);

        // Formatter créé ICI une seule fois — réutilisé par bindProgramInfo() pour chaque item
        // Format basé sur les préférences
        timeFormat = new SimpleDateFormat(AppUtils.getTimeFormatPattern(itemView.getContext()), Locale.getDefault());

        // Placeholder focus listener; bind() replaces it with RowFocusScaleListener.
        itemView.setOnFocusChangeListener(new FocusChangeListener(this, 28));

        // Listener clavier initial, remplacé dans bind()
        itemView.setOnKeyListener(new ViewKeyListener(itemView, 0));
    }

    /**
     * Lie les données d'un EpgItem aux vues du ViewHolder
     */
    public final void bind(EpgItem epgItem, EpgPlayerListener viewModel, Context context, boolean isSelected) {
        // Every listener is set again on each bind, so a recycled holder never keeps callbacks
        // tied to the channel it showed before.
        ChaineTVEntity channel = epgItem.channel;

        // Formatter créé une fois dans le constructeur — on met à jour le timezone
        timeFormat.setTimeZone(TimeZone.getDefault());

        // Appliquer les préférences de taille de texte
        int textSizeId = AppUtils.getTextSizeId(context);
        // Each text view gets its own last argument (2, 3, 4). Keep that mapping when adding or
        // moving views.
        AppUtils.applyScaledTextSize(channelName, textSizeId, 2);
        AppUtils.applyScaledTextSize(programTitle, textSizeId, 3);
        AppUtils.applyScaledTextSize(programTime, textSizeId, 4);

        // Application du style de police
        NavigatorAppearance.applyTextStyleFont(channelName);
        NavigatorAppearance.applyTextStyleFont(programTitle);
        NavigatorAppearance.applyTextStyleFont(programTime);

        // Name
        channelName.setText(channel.getDisplayName());

        // Logo
        loadLogo(epgItem, context);

        // Program
        bindProgramInfo(epgItem);

        // Reset états transitoires avant réutilisation ViewHolder
        itemView.setSelected(false);

        // Click listener
        itemView.setOnClickListener(new ActionClickListener(viewModel, channel, 17));

        // The recovered long click (the favourite's options popup) is in
        // FavoriteChannelViewHolderUnbuiltKinds: it reads members another version of EpgFragment has.

        // Remplace l'OnKeyListener posé dans le constructeur
        itemView.setOnKeyListener(new KeyDispatcher(this, viewModel, channel, 9));

        // Focus listener
        itemView.setOnFocusChangeListener(new RowFocusScaleListener(this, isSelected, 0));
    }

    /**
     * Charge le logo de la chaîne avec fallback placeholder
     */
    public final void loadLogo(EpgItem epgItem, Context context) {
        // resolveLogoUrl must return a non-null string, since isEmpty() is called on its result
        // directly.
        ChaineTVEntity channel = epgItem.channel;
        // Appel à la méthode statique
        String iconUrl = StringUtils.resolveLogoUrl(context.getApplicationContext(), channel);

        // Sans URL : on annule la requête en cours et on affiche le placeholder
        if (!iconUrl.isEmpty()) {
            Glide.with(context)
                    .load(iconUrl)
                    .placeholder(R.drawable.programguide_icon_placeholder)
                    .error(R.drawable.programguide_icon_placeholder)
                    .into(logo);
        } else {
            Glide.with(context).clear(logo);
            logo.setImageResource(R.drawable.programguide_icon_placeholder);
        }
    }

    /**
     * Affiche les informations du programme en cours
     */
    public final void bindProgramInfo(EpgItem epgItem) {
        // Mettre à jour le timezone dynamiquement
        TimeZone timeZone = TimeZone.getDefault();
        // Set here as well as in bind(), because this method is public and can be called on its
        // own.
        timeFormat.setTimeZone(timeZone);

        // Utiliser ProgramProgress pour calculer le pourcentage
        // Utiliser les timestamps de l'EpgItem directement
        ProgramProgress progressInfo = ProgramProgress.of(epgItem.startTime, epgItem.endTime);

        // A null title becomes the "not available" text, which the next check turns into the
        // unavailable label. A real title equal to that text gets the same label.
        String title = epgItem.title != null ? epgItem.title : itemView.getContext().getString(R.string.text_information_non_disponible);

        if (title.equals(itemView.getContext().getString(R.string.text_information_non_disponible))) {
            programTitle.setText(itemView.getContext().getString(R.string.btn_programme_indisponible));
            programTitle.setVisibility(View.VISIBLE);
        } else {
            programTitle.setText(title);
            programTitle.setVisibility(View.VISIBLE);
        }

        // Formatage de l'heure avec StringBuilder pour éviter allocations
        if (progressInfo != null && progressInfo.isActive()) {
            // The builder is shared across binds and must be emptied first, or each range would be
            // appended after the previous one.
            timeRangeBuilder.setLength(0);

            // Utiliser les timestamps de l'EpgItem directement
            String startTimeStr = TimeFormatUtils.format(epgItem.startTime, timeFormat);
            String endTimeStr = TimeFormatUtils.format(epgItem.endTime, timeFormat);
            timeRangeBuilder.append(startTimeStr).append(" - ").append(endTimeStr);
            programTime.setText(timeRangeBuilder.toString());
            programTime.setVisibility(View.VISIBLE);
        } else {
            // Used when there is no progress info or the program is not active.
            programTime.setText(itemView.getContext().getString(R.string.text__1));
            programTime.setVisibility(View.VISIBLE);
        }

        // Mise à jour de la progression.
        // On masque toujours la barre si le programme n'est pas valide/actif :
        if (progressInfo != null && progressInfo.isActive() && progressInfo.valid) {

            // The percent is stored in epgItem only when the bar is shown. Otherwise
            // epgItem.progress keeps whatever value it held before.
            int progressPercent = progressInfo.percent;

            // Stocker la progression dans l'EpgItem
            epgItem.progress = progressPercent;

            progress.setVisibility(View.VISIBLE);

            progress.setProgress(progressPercent);

        } else {

            // Zeroed before hiding, so the bar never carries an old value for an item with no
            // valid active program.
            progress.setProgress(0);
            progress.setVisibility(View.GONE);
        }
    }
}
