/*
 * Shows sports matches grouped by playlist in a RecyclerView with collapsible sections.
 * rebuildRows flattens sourceGroups into rows: a BlockHeader for each block, followed by one
 * PlaylistGroup per match group unless the block's key is in collapsedKeys; callers change either
 * collection, then call rebuildRows. Item ids are hashes of the block key, or of the playlist key
 * plus the first variant's stable id, so rows keep their ids across rebuilds. Binding fills header
 * and match views, loads logos with Glide and attaches click, long-click, focus and key listeners
 * to each row.
 */
package app.sports;

import android.text.TextUtils;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import app.callbacks.LazySupplier;
import app.callbacks.LongClickDispatcher;
import app.callbacks.TvMyWaveItem;
import app.dispatch.ActionDispatcher;
import app.dispatch.ClickHandler;
import app.error.ExceptionThrowers;
import app.playback.DialogStyler;
import app.ui.ClickDispatcher;
import app.ui.KeyEventRouter;
import app.ui.SwitchingFocusListener;
import ui.DialogUtils;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import app.core.FontApplier;
import androidx.appcompat.view.ContextThemeWrapper;
import app.core.AppUtils;

public final class SportsGroupAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    public final ContextThemeWrapper context;
    public final SportsBrowseCallback listener;
    public final FocusRequester matchBinder;
    public final LazySupplier imageLoader;
    public final HeaderCallback headerBinder;
    public final SportsPreviewLambda itemClickHandler;
    public final SportsPreviewLambda longClickHandler;
    /**
     * PlaylistBlock entries supplied from outside; rows is derived from them and must be rebuilt
     * after changes.
     */
    public final ArrayList sourceGroups;
    public final ArrayList rows;
    /**
     * Keys of collapsed blocks, kept in insertion order.
     */
    public final LinkedHashSet collapsedKeys;

    public SportsGroupAdapter(ContextThemeWrapper context, SportsBrowseCallback listener, FocusRequester matchBinder, LazySupplier imageLoader, HeaderCallback headerBinder, SportsPreviewLambda itemClickHandler, SportsPreviewLambda longClickHandler) {
        this.context = context;
        this.listener = listener;
        this.matchBinder = matchBinder;
        this.imageLoader = imageLoader;
        this.headerBinder = headerBinder;
        this.itemClickHandler = itemClickHandler;
        this.longClickHandler = longClickHandler;
        this.sourceGroups = new ArrayList();
        this.rows = new ArrayList();
        this.collapsedKeys = new LinkedHashSet();
        // RecyclerView allows this only before observers are registered, so it is set in the
        // constructor.
        setHasStableIds(true);
    }

    public final void rebuildRows() {
        // rows is rebuilt from scratch each time, so it cannot drift from sourceGroups and
        // collapsedKeys.
        rows.clear();

        ArrayList blocks = sourceGroups;  // PlaylistBlock list
        for (var blockObj : blocks) {
            PlaylistBlock block = (PlaylistBlock) blockObj;
            BlockHeader header = new BlockHeader(block);
            String key = block.getKey();
            rows.add(header);

            // Collapsed blocks still show their header, so they can be reopened; only their match
            // rows are left out.
            if (!collapsedKeys.contains(key)) {
                var group = block.getGroups();  // List of SportsEventMatchGroup
                for (var matchGroupObj : group) {
                    SportsEventMatchGroup matchGroup = (SportsEventMatchGroup) matchGroupObj;
                    rows.add(new PlaylistGroup(key, matchGroup));
                }
            }
        }

        // A full refresh, since the whole list was replaced; stable ids let RecyclerView match
        // existing views to the new rows.
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return rows.size();
    }

    public long getItemId(int position) {
        ListItem rowData = (ListItem) rows.get(position);

        long idSource;
        if (rowData instanceof BlockHeader) {
            // The prefixes keep a header id apart from a group id built from the same text.
            idSource = ("header:" + ((BlockHeader) rowData).getBlock().getKey()).hashCode();
        } else if (rowData instanceof PlaylistGroup) {
            var playlistKey = ((PlaylistGroup) rowData).getPlaylistKey();
            var firstItem = CollectionsKt.firstOrNull(((PlaylistGroup) rowData).getGroup().getVariants());
            var stableId = firstItem != null ? firstItem.getStableId() : null;
            // A group without variants uses "null" as its stable-id part.
            idSource = ("group:" + playlistKey + ":" + stableId).hashCode();
        } else {
            ExceptionThrowers.throwNoWhenBranchMatched();
            idSource = 0L;
        }

        // String hashes are ints widened to long; -1 equals RecyclerView.NO_ID, so it is mapped to
        // Long.MAX_VALUE.
        return idSource == -1 ? Long.MAX_VALUE : idSource;
    }

    /**
     * 0 is a header and 1 a match; onCreateViewHolder picks layouts by these numbers.
     */
    public int getItemViewType(int position) {
        ListItem rowData = (ListItem) rows.get(position);

        if (rowData instanceof BlockHeader) {
            return 0;
        }

        if (rowData instanceof PlaylistGroup) {
            return 1;
        }

        ExceptionThrowers.throwNoWhenBranchMatched();
        return 0;
    }

    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        Object rowData = rows.get(position);

        if (rowData instanceof BlockHeader) {
            SportsPlaylistViewHolder headerHolder = (SportsPlaylistViewHolder) holder;
            var block = ((BlockHeader) rowData).getBlock();

            var context2 = headerHolder.itemView.getContext();
            var textFontId = AppUtils.getTextFontId(context2);
            // The font is reapplied on each bind from the current app font setting.
            FontApplier.applyFontToView(textFontId, headerHolder.itemView);

            headerHolder.titleView.setText(block.getName());
            // Shows how many match groups the block has, even while it is collapsed.
            headerHolder.countView.setText(String.valueOf(block.getGroups().size()));

            boolean collapsed = headerHolder.owner.collapsedKeys.contains(block.getKey());
            // The expand-more icon marks a collapsed block, expand-less an open one.
            headerHolder.chevronView.setImageResource(collapsed ? R.drawable.baseline_expand_more_24 : R.drawable.baseline_expand_less_24);

            // Listeners are replaced on each bind so a recycled header acts on the block it now
            // shows.
            headerHolder.itemView.setOnClickListener(new ClickDispatcher(headerHolder, headerHolder.owner, block, 2));
            LazySupplier old = new LazySupplier(7);
            headerHolder.itemView.setOnKeyListener(new KeyEventRouter(old, headerHolder, 3));
        } else if (rowData instanceof PlaylistGroup) {
            SportsGroupMatchViewHolder matchHolder = (SportsGroupMatchViewHolder) holder;
            var matchGroup = ((PlaylistGroup) rowData).getGroup();
            var imageLoader = matchHolder.logoView;
            var owner = matchHolder.owner;

            var displayItem = matchGroup.getFirstVariant();
            var textFontId = AppUtils.getTextFontId(matchHolder.itemView.getContext());
            FontApplier.applyFontToView(textFontId, matchHolder.itemView);

            matchHolder.channelView.setText(matchGroup.getDisplayName());
            // A blank card title falls back to the detail title.
            matchHolder.titleView.setText(StringsKt.isBlank(displayItem.getCardTitle()) ? displayItem.getDetailTitle() : displayItem.getCardTitle());

            var tag = DayUtils.qualityTags;
            var androidContext = matchHolder.itemView.getContext();

            List sortedVariants = null;
            // Qualities are listed only for groups with more than one variant; a single variant
            // leaves qualitiesText null.
            if (matchGroup.getVariants().size() > 1) {
                var itemIterable = DayUtils.INSTANCE.dedupeAndSort(androidContext, matchGroup.getVariants());

                var qualityLabels = new ArrayList();
                for (var channelNameObj : itemIterable) {
                    var itemObj = channelNameObj;
                    var qualityLabel = DayUtils.INSTANCE.qualityLabel(androidContext, itemObj.getChannelName());
                    if (qualityLabel != null) {
                        qualityLabels.add(qualityLabel);
                    }
                }

                // Labels come first, then channel names of variants with no label, each list
                // deduplicated, and the combined list is deduplicated again. Example: variants
                // labelled L1, L1 and L2 plus one unlabelled variant on channel X give "L1, L2,
                // X".
                var labelsDeduped = CollectionsKt.distinct(qualityLabels);
                List fallbackNamesDeduped;

                var unknownItems = new ArrayList();
                for (var unknownItemObj : itemIterable) {
                    var itemObj = unknownItemObj;
                    var qualityLabel = DayUtils.INSTANCE.qualityLabel(androidContext, itemObj.getChannelName());
                    if (qualityLabel == null) {
                        unknownItems.add(unknownItemObj);
                    }
                }

                var fallbackNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(unknownItems, 10));
                for (var unknownItemObj : unknownItems) {
                    var item = (TvMyWaveItem) unknownItemObj;
                    fallbackNames.add(item.getChannelName());
                }

                fallbackNamesDeduped = CollectionsKt.distinct(fallbackNames);

                var combined = CollectionsKt.plus((Collection) labelsDeduped, (Iterable) fallbackNamesDeduped);
                var combinedDeduped = CollectionsKt.distinct((Iterable) combined);
                // An empty list becomes null so no empty quality part is added.
                if (((Collection) combinedDeduped).isEmpty()) {
                    combinedDeduped = null;
                }
                var combinedSorted = combinedDeduped;
                sortedVariants = combinedSorted;
            }

            var qualitiesText = sortedVariants != null ? TextUtils.join(", ", (Iterable) sortedVariants) : null;
            // Blank card meta is dropped and listOfNotNull removes null parts, so the separator
            // appears only when both parts exist, as in "M | L1, L2".
            var metaParts = new String[]{displayItem.getCardMeta() == null || StringsKt.isBlank(displayItem.getCardMeta()) ? null : displayItem.getCardMeta(), qualitiesText};
            var metaText = TextUtils.join(" | ", (Iterable) CollectionsKt.listOfNotNull((Object[]) metaParts));
            matchHolder.metaView.setText(metaText);

            var logoUrl = displayItem.getChannelLogoUrl();
            if (logoUrl == null || StringsKt.isBlank(logoUrl)) {
                logoUrl = null;
            }
            // Without a logo, a 10 dp inset is put around the placeholder; at density 2.0 that is
            // 20 px.
            var paddingDp = logoUrl == null ? 10 : 0;
            var padding = (int) (paddingDp * matchHolder.itemView.getResources().getDisplayMetrics().density);

            imageLoader.setPadding(padding, padding, padding, padding);

            var glide = com.bumptech.glide.Glide.with(matchHolder.itemView);
            // With no URL the placeholder resource itself is loaded; the same drawable also serves
            // as placeholder, error and fallback image.
            Object source = logoUrl == null ? Integer.valueOf(R.drawable.programguide_icon_placeholder) : logoUrl;
            var glideOptions = glide.as(Drawable.class).load(source);
            var requestOptions = glideOptions.apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.programguide_icon_placeholder).error(R.drawable.programguide_icon_placeholder).fallback(R.drawable.programguide_icon_placeholder).fitCenter());
            requestOptions.into(imageLoader);

            // Each listener gets the bound matchGroup, so a recycled row acts on the group it now
            // shows.
            matchHolder.itemView.setOnClickListener(new ClickHandler(owner, matchGroup, 14));
            matchHolder.itemView.setOnLongClickListener(new LongClickDispatcher(owner, matchGroup, 5));
            matchHolder.itemView.setOnFocusChangeListener(new SwitchingFocusListener(owner, matchGroup, 2));

            var dispatcher = new ActionDispatcher(owner, matchGroup, 4);
            matchHolder.itemView.setOnKeyListener(new KeyEventRouter(dispatcher, matchHolder, 3));
        } else {
            ExceptionThrowers.throwNoWhenBranchMatched();
        }
    }

    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        var inflater = LayoutInflater.from(parent.getContext());

        // Any viewType other than 0 gets the match layout.
        if (viewType == 0) {
            var headerView = inflater.inflate(R.layout.item_tv_my_wave_sports_match_playlist_header, parent, false);

            var focusedViews = DialogUtils.focusedViews;
            DialogStyler.padCompactRow(headerView);

            headerView.getClass();
            return new SportsPlaylistViewHolder(this, headerView);
        }

        var matchView = inflater.inflate(R.layout.item_tv_my_wave_sports_match, parent, false);
        DialogUtils.stylePanels(matchView, R.id.tvSportsMatchChannel);

        matchView.getClass();
        return new SportsGroupMatchViewHolder(this, matchView);
    }
}
