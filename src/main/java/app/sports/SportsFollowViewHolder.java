/*
 * Prepares a followed team or player row for binding. The widgets are looked up once and the app
 * text font is applied to the whole row tree. Binding code can then fill them with the subtitle
 * builder and the Glide badge loader.
 */
package app.sports;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import app.core.AppUtils;
import app.core.FontApplier;

/** Row viewholder: holds the badge/name/meta/checkbox/action widgets and builds subtitles. */
public final class SportsFollowViewHolder extends RecyclerView.ViewHolder {
    public final SportsCenterAdapter adapter;
    public final ImageView badge;
    public final TextView name;
    public final TextView meta;
    public final CheckBox checkBox;
    public final TextView action;

    public SportsFollowViewHolder(SportsCenterAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        View findViewById = itemView.findViewById(R.id.ivSportsFollowBadge);
        this.badge = (ImageView) findViewById;
        View findViewById2 = itemView.findViewById(R.id.tvSportsFollowName);
        this.name = (TextView) findViewById2;
        View findViewById3 = itemView.findViewById(R.id.tvSportsFollowMeta);
        this.meta = (TextView) findViewById3;
        View findViewById4 = itemView.findViewById(R.id.checkSportsFollow);
        this.checkBox = (CheckBox) findViewById4;
        View findViewById5 = itemView.findViewById(R.id.tvSportsFollowAction);
        this.action = (TextView) findViewById5;
        // This runs after all lookups and reaches every descendant of the row, so each text widget
        // gets the font id that AppUtils returns for this context.
        FontApplier.applyFontRecursively(AppUtils.getTextFontId(itemView.getContext()), itemView);
    }

    public final String buildSubtitle(EntityKind kind, String sport, String competition, String country) {
        Context context = this.itemView.getContext();
        // Any kind other than TEAM, including null, gets the player label.
        String string = context.getString(kind == EntityKind.TEAM ? R.string.sports_center_follow_type_team : R.string.sports_center_follow_type_player);

        String sportDisplay;
        // A blank sport is treated like null, so it is not localised and drops out of the
        // subtitle.
        if (sport != null) {
            if (StringsKt.isBlank(sport)) {
                sport = null;
            }
            if (sport != null) {
                Context context2 = this.itemView.getContext();
                sportDisplay = SportLocalizer.localizeSportName(context2, sport);
            } else {
                sportDisplay = null;
            }
        } else {
            sportDisplay = null;
        }

        List<String> components = CollectionsKt.listOf(
                string, sportDisplay, competition, country
        );

        // Null and blank parts are skipped, so a missing value leaves no empty slot between
        // separators.
        ArrayList<String> nonBlankParts = new ArrayList<>();
        for (String str : components) {
            if (str != null) {
                if (StringsKt.isBlank(str)) {
                    str = null;
                }
                if (str != null) {
                    nonBlankParts.add(str);
                }
            }
        }

        // distinct removes repeated text, for example when competition and country are the same,
        // and keeps the first occurrence.
        List filtered = CollectionsKt.distinct(nonBlankParts);

        // Parts are joined with " / " and no prefix or postfix, and a limit of -1 means no
        // truncation; type label T, localised sport S and competition C give "T / S / C".
        return CollectionsKt.joinToString((Iterable) filtered, " / ", "", "", -1, "...", null);
    }

    /**
     * Loads the badge image into the badge view, using the placeholder icon.
     */
    public final void loadBadge(String imageUrl) {
        // Glide ties the request to the row view's lifecycle. The same placeholder shows while
        // loading and on error, and fitCenter scales the image to fit inside the badge.
        com.bumptech.glide.Glide.with(this.itemView).load(imageUrl)
                .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.programguide_icon_placeholder)
                        .error(R.drawable.programguide_icon_placeholder).fitCenter())
                .into(this.badge);
    }
}
