/*
 * Handles focus changes on list items in two ways, selected by kind. Kind 0, for a card holder,
 * reports a gained focus to a callback with the item, the stored position and the holder's current
 * binding position. Any other kind, for a film item, updates the holder's focus zoom and restyles
 * the name text for gain or loss. It then tells the adapter's focus listener, cast to
 * FilmsActivity, which list index gained or lost focus.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

import app.core.FocusZoomController;
import app.epg3.DispatchRunnable;
import app.epg3.FilmAdapter;
import app.epg3.FilmViewHolder;
import app.theme2.ThemeHelper;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Locale;

import kotlin.jvm.functions.Function3;

public final class ItemFocusListener implements View.OnFocusChangeListener {

    /**
     * 0 from the card-holder constructor and 1 from the film constructor; onFocusChange treats any
     * non-zero value as the film case.
     */
    public final int kind;

    /**
     * owner, target and extra are typed Object because their meaning depends on kind: owner is the
     * holder or the adapter, target the callback or the film holder, extra the item.
     */
    public final java.lang.Object owner;

    public final int position;

    public final java.lang.Object target;

    public final java.lang.Object extra;

    public ItemFocusListener(MyWaveCardViewHolder holder, int position, DispatchingFunction3 onItemFocused, TvMyWaveItem item) {
        kind = 0;
        this.owner = holder;
        this.target = onItemFocused;
        this.position = position;
        this.extra = item;
    }

    public ItemFocusListener(FilmAdapter adapter, FilmViewHolder holder, int position, java.lang.Object item) {
        kind = 1;
        this.owner = adapter;
        this.target = holder;
        this.position = position;
        this.extra = item;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (kind) {
            case 0:
                {
                    MyWaveCardViewHolder holder = (MyWaveCardViewHolder) owner;
                    final Function3<TvMyWaveItem, Integer, Integer, kotlin.Unit> onItemFocused = (Function3<TvMyWaveItem, Integer, Integer, kotlin.Unit>) target;
                    TvMyWaveItem item = (TvMyWaveItem) extra;
                    if (hasFocus) {
                        int bindingPos = holder.getBindingAdapterPosition();
                        // -1 is RecyclerView's no-position value. The callback is skipped when the
                        // holder has no binding position or when the stored position is -1.
                        if (bindingPos != -1 && position != -1) {
                            // Example: an item stored at position 3 whose holder is now bound at 5
                            // gives invoke(item, 3, 5).
                            onItemFocused.invoke(item, position, bindingPos);
                        }
                    }
                    break;
                }
            default:
                {
                    ArrayList items = ((FilmAdapter) owner).items;
                    FilmsActivity activity = ((FilmAdapter) owner).activity;
                    FocusZoomController focusScaler = ((FilmViewHolder) target).focusScaler;
                    TextView nameTextView = ((FilmViewHolder) target).nameView;
                    // Runs on both gain and loss, so the zoom follows focus either way.
                    focusScaler.updateFocus(hasFocus, true);
                    int adapterPos = ((FilmViewHolder) target).getAdapterPosition();
                    // When the holder has no adapter position, the position captured in the
                    // constructor is used instead.
                    if (adapterPos == -1) {
                        adapterPos = position;
                    }
                    String.format(Locale.getDefault(), "FocusChange: Pos=%d, HasFocus=%b", Integer.valueOf(adapterPos), Boolean.valueOf(hasFocus));
                    if (hasFocus) {
                        if (nameTextView != null) {
                            nameTextView.setSelected(true);
                            // On gaining focus the name is selected and coloured with the accent
                            // colour, resolved through ThemeHelper against the activity.
                            nameTextView.setTextColor(ThemeHelper.resolveColorResource(R.color.accent_color, activity));
                            nameTextView.setVisibility(View.VISIBLE);
                        }
                        if (nameTextView != null && ! nameTextView.isSelected()) {
                            nameTextView.setSelected(false);
                            nameTextView.post(new DispatchRunnable((FilmViewHolder) target, 12));
                        }
                        if (((FilmAdapter) owner).focusListener != null) {
                            // The item's index in the adapter list wins over the adapter position.
                            // Example: an item at list index 7 in a holder at adapter position 8
                            // reports 7, while an item absent from the list reports 8.
                            int indexInList = items.indexOf(extra);
                            int finalIndex = (indexInList != -1) ? indexInList : adapterPos;
                            ((FilmsActivity) ((FilmAdapter) owner).focusListener).onItemFocused(finalIndex, v, true);
                        }
                    } else {
                        // On losing focus the name is unselected and returns to the primary text
                        // colour; it stays visible in both cases.
                        if (nameTextView != null) {
                            nameTextView.setSelected(false);
                            nameTextView.setTextColor(ThemeHelper.resolveColorResource(R.color.text_primary, activity));
                            nameTextView.setVisibility(View.VISIBLE);
                        }
                        if (((FilmAdapter) owner).focusListener != null) {
                            int indexInList = items.indexOf(extra);
                            int finalIndex = (indexInList != -1) ? indexInList : adapterPos;
                            ((FilmsActivity) ((FilmAdapter) owner).focusListener).onItemFocused(finalIndex, v, false);
                        }
                    }
                }
        }
    }
}
