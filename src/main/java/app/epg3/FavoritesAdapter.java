/*
 * Shows the favorite channels in a RecyclerView list. submitItems wraps each non-null EpgItem in a
 * ChannelKey, puts one NullItem ahead of them, and ListAdapter diffs that list with itemCallback.
 * The view type comes from each item's count(): 0 inflates the clear-all row and any other value
 * inflates a channel row. Binding restyles a row only when the appearance signature tagged on its
 * view has changed, then hands the EpgItem and the shared EpgPlayerListener to the view holder.
 * String payloads let progress, program text or logo refresh on their own, and a FocusHighlighter
 * exists only while the adapter is attached to a RecyclerView.
 */
package app.epg3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.core.NavigatorAppearance;
import app.core.StringUtils;
import app.expand.FocusHighlighter;
import app.expand.FocuslessDrawable;
import app.progress.ProgramProgress;
import app.sports.ItemDiffCallback;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Favorites list adapter: a clear-all row followed by one row per favorite channel.
 */
public final class FavoritesAdapter extends androidx.recyclerview.widget.ListAdapter {

    public static final ItemDiffCallback itemCallback = new ItemDiffCallback(4);

    public final Context context;
    public final EpgPlayerListener callbacks;
    /**
     * Set in onAttachedToRecyclerView and cleared in onDetachedFromRecyclerView, so it is null
     * while the adapter is not attached.
     */
    public FocusHighlighter focusHighlighter;
    /**
     * Passed to every bind call of both kinds of holder.
     */
    public boolean showLogos = true;
    /**
     * Locale key seen by the previous submitItems call; null until the first call, so the first
     * submit never counts as a locale change.
     */
    public String lastLocaleKey;

    public FavoritesAdapter(Context context, EpgPlayerListener callbacks) {
        super(itemCallback);
        this.context   = context;
        this.callbacks = callbacks;
    }

    @Override public int getItemCount() { return getCurrentList().size(); }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and null items fall back to 1, which onCreateViewHolder treats as
        // a channel row.
        if (position < 0 || position >= getCurrentList().size()) return 1;
        CountSource item = (CountSource) getCurrentList().get(position);
        return item != null ? item.count() : 1;
    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 0 gives the clear-all row; every other value, including the fallback 1,
        // inflates a channel row.
        if (viewType == 0) {
            View view = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(parent, R.layout.clear_all_favorites_item, parent, false);
            return new ClearFavoritesViewHolder(view);
        } else {
            View view = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(parent, R.layout.favorite_item, parent, false);
            return new FavoriteChannelViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        if (position < 0 || position >= getCurrentList().size()) return;
        CountSource item = (CountSource) getCurrentList().get(position);
        if (item == null) return;

        // Both the holder type and the item type must match, so a holder that doesn't fit the item
        // is left unbound rather than cast wrongly.
        if (holder instanceof ClearFavoritesViewHolder && item instanceof NullItem) {
            ClearFavoritesViewHolder h = (ClearFavoritesViewHolder) holder;
            applyCardAppearance(h);
            h.bind(callbacks, showLogos);
        } else if (holder instanceof FavoriteChannelViewHolder && item instanceof ChannelKey) {
            FavoriteChannelViewHolder h = (FavoriteChannelViewHolder) holder;
            applyItemAppearance(h);
            h.bind(((ChannelKey) item).currentItem, callbacks, context, showLogos);
        }
    }

    @Override
    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position, List payloads) {
        if (position < 0 || position >= getCurrentList().size()) return;
        CountSource item = (CountSource) getCurrentList().get(position);
        if (item == null) return;

        if (holder instanceof FavoriteChannelViewHolder && item instanceof ChannelKey) {
            EpgItem channel = ((ChannelKey) item).currentItem;
            FavoriteChannelViewHolder h = (FavoriteChannelViewHolder) holder;
            // An empty payload list means a full bind, the same work as the two-argument
            // onBindViewHolder.
            if (payloads.isEmpty()) {
                applyItemAppearance(h);
                h.bind(channel, callbacks, context, showLogos);
            } else {
                boolean handled = false;
                // Known payloads are applied in order. An unknown one stops the loop with handled
                // false, so a full rebind follows even when earlier payloads in the same list were
                // already applied.
                for (Object payload : payloads) {
                    if ("PAYLOAD_PROGRESS_UPDATE".equals(payload)) {
                        updateProgress(h, channel);
                        handled = true;
                    } else if ("PAYLOAD_PROGRAM_UPDATE".equals(payload)) {
                        h.bindProgramInfo(channel);
                        handled = true;
                    } else if ("PAYLOAD_LOGO_UPDATE".equals(payload)) {
                        h.loadLogo(channel, context);
                        handled = true;
                    } else {
                        // Any unknown payload forces a full rebind
                        handled = false;
                        break;
                    }
                }
                if (!handled) {
                    applyItemAppearance(h);
                    h.bind(channel, callbacks, context, showLogos);
                }
            }
        } else if (holder instanceof ClearFavoritesViewHolder && item instanceof NullItem) {
            ClearFavoritesViewHolder h = (ClearFavoritesViewHolder) holder;
            applyCardAppearance(h);
            h.bind(callbacks, showLogos);
        }
    }

    @Override
    public long getItemId(int position) {
        if (position < 0 || position >= getCurrentList().size()) return RecyclerView.NO_ID;
        CountSource item = (CountSource) getCurrentList().get(position);
        if (item instanceof ChannelKey) {
            ChaineTVEntity entity = ((ChannelKey) item).currentItem.channel;
            if (entity != null) {
                // The stable id XORs the source id shifted left 32 bits with the low 32 bits of
                // the entity id. The clear-all row and channels without an entity get NO_ID.
                return (entity.sourceId << 32) ^ (entity.id & 0xffffffffL);
            }
        }
        return RecyclerView.NO_ID;
    }

    // ---- Appearance ----

    public static void applyCardAppearance(ClearFavoritesViewHolder holder) {
        int currentSignature = NavigatorAppearance.getAppearanceSignature(holder.itemView.getContext());
        Object tag = holder.itemView.getTag(R.id.tag_player_appearance_signature);
        // The appearance signature for the current context is cached on the view as a tag; when it
        // still matches, the drawables set below are already in place and the restyle is skipped.
        if (tag instanceof Integer && ((Integer) tag) == currentSignature) return;

        if (holder.itemView instanceof CardView) {
            CardView card = (CardView) holder.itemView;
            card.setCardElevation(0f);
            card.setCardBackgroundColor(Color.TRANSPARENT);
            Drawable foreground = NavigatorAppearance.createTransparentSelector(8, holder.itemView.getContext());
            // mutate() keeps this view's drawable state from being shared with other drawables
            // loaded from the same source.
            card.setForeground(new FocuslessDrawable(foreground.mutate()));
        }
        if (holder.clearFavoritesContentView != null) {
            Drawable background = NavigatorAppearance.createDefaultButtonDrawable(holder.itemView.getContext());
            holder.clearFavoritesContentView.setBackground(new FocuslessDrawable(background.mutate()));
        }
        // The tag is written only after every drawable is set, so later binds skip work only for a
        // fully styled view.
        holder.itemView.setTag(R.id.tag_player_appearance_signature, currentSignature);
    }

    public static void applyItemAppearance(FavoriteChannelViewHolder holder) {
        int currentSignature = NavigatorAppearance.getAppearanceSignature(holder.itemView.getContext());
        Object tag = holder.itemView.getTag(R.id.tag_player_appearance_signature);
        if (tag instanceof Integer && ((Integer) tag) == currentSignature) return;

        // Channel rows put the button drawable on the card itself and clear the card foreground
        // and the inner content background. The clear-all row instead styles its inner content
        // view.
        Drawable base = NavigatorAppearance.createDefaultButtonDrawable(holder.itemView.getContext());
        holder.itemView.setBackground(new FocuslessDrawable(base.mutate()));
        if (holder.itemView instanceof CardView) {
            CardView card = (CardView) holder.itemView;
            card.setCardElevation(0f);
            card.setForeground(null);
        }
        if (holder.content != null) holder.content.setBackground(null);
        if (holder.progress != null) {
            Drawable progressDrawable = NavigatorAppearance.createProgressDrawable(holder.itemView.getContext());
            holder.progress.setProgressDrawable(progressDrawable.mutate());
        }
        holder.itemView.setTag(R.id.tag_player_appearance_signature, currentSignature);
    }

    public EpgItem getChannelAt(int position) {
        if (position < 0 || position >= getCurrentList().size()) return null;
        CountSource item = (CountSource) getCurrentList().get(position);
        return (item instanceof ChannelKey) ? ((ChannelKey) item).currentItem : null;
    }

    public void submitItems(List<EpgItem> channels, Runnable onSubmitted) {
        List<CountSource> finalItems = new ArrayList<>();
        // Compared with the key from the previous call; localeChanged is handed to the commit
        // callback below.
        String currentLocale = StringUtils.getLocaleKey(context.getApplicationContext());
        boolean localeChanged = lastLocaleKey != null && !lastLocaleKey.equals(currentLocale);
        lastLocaleKey = currentLocale;

        // The clear-all row is added only when the input has at least one entry, so a null or
        // empty input submits an empty list. Null entries are skipped but still count toward that
        // check.
        if (channels != null && !channels.isEmpty()) {
            finalItems.add(new NullItem());
            for (EpgItem channel : channels) {
                if (channel != null) finalItems.add(new ChannelKey(channel));
            }
        }

        // ListAdapter runs the ResultRunnable once the new list has been committed after the diff;
        // onSubmitted is passed into it rather than run here.
        submitList(finalItems, new androidx.fragment.app.ResultRunnable(this, localeChanged, onSubmitted, 8));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A highlighter left over from an earlier attach is detached first, so only one is bound
        // at a time.
        if (focusHighlighter != null) focusHighlighter.detach();
        focusHighlighter = new FocusHighlighter(recyclerView);
        focusHighlighter.attach();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (focusHighlighter != null) { focusHighlighter.detach(); focusHighlighter = null; }
    }

    private static void updateProgress(FavoriteChannelViewHolder holder, EpgItem item) {
        ProgressBar progressBar = holder.progress;
        // Without a context the bar is hidden and nothing else changes.
        if (holder.itemView.getContext() == null) { progressBar.setVisibility(View.GONE); return; }
        ProgramProgress progress = ProgramProgress.of(item.startTime, item.endTime);
        // The bar shows only for a valid program that is running now, and its percent is also
        // written back into item.progress. Otherwise only the bar is hidden, and title and time
        // visibility are left as they are.
        if (progress != null && progress.valid && progress.isRunning()) {
            int percentage = progress.percent;
            item.progress = percentage;
            progressBar.setProgress(percentage);
            progressBar.setVisibility(View.VISIBLE);
            holder.programTitle.setVisibility(View.VISIBLE);
            holder.programTime.setVisibility(View.VISIBLE);
            holder.itemView.setSelected(false);
        } else {
            progressBar.setVisibility(View.GONE);
            holder.itemView.setSelected(false);
        }
    }
}
