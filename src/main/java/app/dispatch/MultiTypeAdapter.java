/*
 * Drives six different RecyclerView lists from one adapter class; the constant viewType, fixed by
 * whichever constructor runs, picks the branch taken in getItemCount, onCreateViewHolder,
 * onBindViewHolder and the other overrides. The three untyped fields hold different things per
 * viewType. The backing list sits in objects for every type except 5, where objects holds the
 * dialog and object2 the list, so each branch must cast the fields to match the constructor that
 * set them. Binding fills each row from its item and installs click, focus or key listeners
 * carrying that item plus callbacks taken from the fields. Only viewType 2 reports stable ids,
 * derived from the item title.
 */
package app.dispatch;

import app.callbacks.ActionCallback;
import app.callbacks.TvMyWaveItem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sports.DayUtils;
import app.sports.SportsMatchViewHolder;

import app.ui.ClickDispatcher;
import app.ui.ActionQueueHolder;
import app.ui.SwitchingFocusListener;

import ui.DialogUtils;

import app.content.ItemDetails;
import app.content.Setting;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.EPGGuideActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wavetvplayer.R;

import app.epg3.EpgCatalogViewHolder;
import app.epg3.MoreInfoCallbacks;
import app.epg3.MultiActionClickListener;
import app.epg3.PlaceholderViewHolder;
import app.epg3.TitleViewHolder;

import app.core.AppUtils;
import app.core.FontApplier;
import app.core.NavigatorAppearance;
import app.core.TimeFormatUtils;

import app.playback.ListItem;
import app.playback.OptionsCallback;

import app.theme2.ThemeHelper;


import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.text.StringsKt;
import androidx.appcompat.view.ContextThemeWrapper;

/**
 * Adapter shared by several lists; {@code viewType} selects which list it serves.
 */
public final class MultiTypeAdapter extends RecyclerView.Adapter {
    /**
     * Set once by the constructor: 0 person rows, 1 sports match rows, 2 EPG catalog rows, 3
     * search mode choices, 4 program guide cells, 5 option rows; type 5 is served by the default
     * branch of every switch.
     */
    public final int viewType;
    /**
     * Backing list for types 0 to 4; for type 5 this holds the Dialog instead.
     */
    public Object objects;
    /**
     * First per-type extra: the click callback (0), the themed context (1), the catalog handler
     * (2), the search mode dialog (3), the Context read by type 4, or the option list itself (5).
     */
    public Object object2;
    /**
     * Second per-type extra: the callback given to key listeners (0), the action callback (1), the
     * selected source id read as a Long (2), the search activity (3), or the options callback (5).
     */
    public Object object3;

    /**
     * The no-argument form fixes viewType 4 and assigns no other field here.
     */
    public MultiTypeAdapter() {
        super();
        this.viewType = 4;
    }

    /**
     * Starts with an empty list that callers fill; callback handles row clicks and actorCallback
     * is handed to each row's key listener.
     */
    public MultiTypeAdapter(MoreInfoCallbacks callback, MoreInfoCallbacks actorCallback) {
        super();
        this.viewType = 0;
        this.objects = new ArrayList<>();
        this.object2 = callback;
        this.object3 = actorCallback;
    }


    /**
     * Sports rows start with an empty list to be filled later; the themed context and action
     * callback are only stored.
     */
    public MultiTypeAdapter(ContextThemeWrapper themedContext, ActionCallback callback) {
        super();
        this.viewType = 1;
        this.object2 = themedContext;
        this.object3 = callback;
        this.objects = new ArrayList<>();
    }

    /**
     * The list entries become row labels; the activity supplies the selected index and the dialog
     * is handed to each row's click listener.
     */
    public MultiTypeAdapter(GlobalSearchActivity activity, List list, AlertDialog searchModeDialog) {
        super();
        this.viewType = 3;
        this.object3 = activity;
        this.objects = list;
        this.object2 = searchModeDialog;
    }

    /**
     * The list goes into object2 and the dialog into objects, which is why the default branch of
     * getItemCount and onBindViewHolder reads object2.
     */
    public MultiTypeAdapter(Dialog dialog, List list, OptionsCallback callback) {
        super();
        this.viewType = 5;
        this.objects = dialog;
        this.object2 = list;
        this.object3 = callback;
    }

    /**
     * setHasStableIds may only be called before an observer is registered with the adapter, so it
     * runs here in the constructor.
     */
    public MultiTypeAdapter(androidx.leanback.app.p_2 switchableHandler) {
        super();
        this.viewType = 2;
        this.objects = new ArrayList<>();
        this.object2 = switchableHandler;
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        // Each branch counts the collection that holds that type's rows; the default branch (type
        // 5) counts object2.
        switch (this.viewType) {
            case 0:
                return ((ArrayList) this.objects).size();
            case 1:
                return ((ArrayList) this.objects).size();
            case 2:
                return ((ArrayList) this.objects).size();
            case 3:
                return ((List) this.objects).size();
            case 4:
                return ((List) this.objects).size();
            default:
                return ((List) this.object2).size();
        }
    }

    @Override
    public long getItemId(int i) {
        ArrayList items;
        long hashCode;
        // Only type 2 produces its own ids, from the title's hash widened to long; an index
        // outside the list yields -1. Other types use the base implementation.
        switch (this.viewType) {
            case 2:
                items = (ArrayList) this.objects;
                hashCode = -1;
                if (i >= 0) {
                    if (i < items.size()) {
                        hashCode = (long) ((ItemDetails) items.get(i)).title.hashCode();
                        // A title hashing to -1 is mapped to 0 so it is not mistaken for
                        // RecyclerView.NO_ID, which is -1.
                        if (hashCode == -1) {
                            return 0;
                        }
                        return hashCode;
                    }
                }
                return hashCode;
            default:
                return super.getItemId(i);
        }
    }

    @Override
    public int getItemViewType(int i) {
        // Type 3 reports view type 0 for every row; other types use the base value.
        switch (this.viewType) {
            case 3:
                return 0;
            default:
                return super.getItemViewType(i);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        // Each branch casts the holder to the class its own onCreateViewHolder branch built, so
        // the two switches must stay in step.
        switch (this.viewType) {
            case 0: {
                PersonViewHolder personViewHolder = (PersonViewHolder) holder;
                ArrayList people = (ArrayList) this.objects;
                ItemEntry peopleEntity = (ItemEntry) people.get(index);
                MoreInfoCallbacks callback = (MoreInfoCallbacks) this.object2;
                MoreInfoCallbacks actorCallback = (MoreInfoCallbacks) this.object3;
                // True only for the final index; handed to the key listener together with
                // actorCallback.
                boolean isLast = index == people.size() - 1;
                ImageView image = personViewHolder.photoView;
                TextView name = personViewHolder.nameView;
                String nameText = peopleEntity.name;
                String imageUrl = peopleEntity.imageUrl;
                name.setText(nameText);
                String role = peopleEntity.role;
                TextView roleView = personViewHolder.roleView;
                // A blank role hides its view instead of leaving an empty line under the name.
                if (TextUtils.isEmpty(role)) {
                    roleView.setVisibility(View.GONE);
                } else {
                    roleView.setVisibility(View.VISIBLE);
                    roleView.setText(role);
                }
                // The same options serve both loads, so a missing URL and a failed download both
                // end on the person outline icon.
                com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions().centerInside()
                        .placeholder(R.drawable.ic_person_outline).error(R.drawable.ic_person_outline).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
                View itemView = personViewHolder.itemView;
                if (TextUtils.isEmpty(imageUrl)) {
                    Glide.with(itemView).load(R.drawable.ic_person_outline).apply(requestOptions).into(image);
                } else {
                    Glide.with(itemView).load(imageUrl).apply(requestOptions).into(image);
                }
                // Listeners are set on every bind because a recycled view would otherwise keep the
                // listeners of the row it showed before.
                personViewHolder.itemView.setOnClickListener(new ClickHandler(callback, peopleEntity, 2));
                personViewHolder.itemView.setOnFocusChangeListener(new FocusChangeListener(personViewHolder, 2));
                personViewHolder.itemView.setOnKeyListener(new KeyListener(2, actorCallback, isLast));
                return;
            }
            case 1: {
                SportsMatchViewHolder sports = (SportsMatchViewHolder) holder;
                TvMyWaveItem channelItem = (TvMyWaveItem) ((ArrayList) this.objects).get(index);
                ImageView imageView3 = sports.logoView;
                View itemView = sports.itemView;
                // The font is reapplied on each bind, using the text font id read from the view's
                // context.
                FontApplier.applyFontToView(AppUtils.getTextFontId(itemView.getContext()), itemView);
                TextView channel = sports.channelView;
                String channelName = channelItem.getChannelName();
                channel.setText(channelName);
                TextView title = sports.titleView;
                title.setText(DayUtils.INSTANCE.playlistTitle(sports.itemView.getContext(), channelItem));
                TextView meta = sports.metaView;
                // The meta line falls back from the quality label to the card meta and then to an
                // empty string, so a recycled view never keeps stale text.
                String metaTitle = DayUtils.INSTANCE.qualityLabel(sports.itemView.getContext(), channelName);
                if (metaTitle == null) {
                    metaTitle = channelItem.getCardMeta();
                    if (metaTitle == null) {
                        metaTitle = "";
                    }
                }
                meta.setText(metaTitle);
                String channelLogoUrl = channelItem.getChannelLogoUrl();
                Object logo = channelLogoUrl;
                // A null or blank URL counts as no logo, so the placeholder drawable is loaded in
                // its place.
                if (logo == null || StringsKt.isBlank(channelLogoUrl)) {
                    logo = null;
                }
                // The placeholder icon gets some padding, a real logo none.
                int padding = (int) ((logo != null ? 0 : 10) * sports.itemView.getResources().getDisplayMetrics().density);
                // The padding is dp times density: with density 2 the placeholder gets 20 px on
                // each side, a real logo 0.
                imageView3.setPadding(padding, padding, padding, padding);
                RequestManager requestManager = Glide.with(sports.itemView);
                // With no logo the model is the placeholder resource id; placeholder, error and
                // fallback repeat it so every outcome shows that same icon.
                Object model = logo == null ? Integer.valueOf(R.drawable.programguide_icon_placeholder) : logo;
                requestManager.as(Drawable.class).load(model)
                        .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.programguide_icon_placeholder)
                        .error(R.drawable.programguide_icon_placeholder).fallback(R.drawable.programguide_icon_placeholder)
                        .fitCenter()).into(imageView3);
                View clickView = sports.itemView;
                MultiTypeAdapter adapter = sports.adapter;
                clickView.setOnClickListener(new ClickHandler(adapter, channelItem, 15));
                sports.itemView.setOnKeyListener(new ActionQueueHolder(sports, 2));
                return;
            }
            case 2: {
                EpgCatalogViewHolder epgCatalogViewHolder = (EpgCatalogViewHolder) holder;
                androidx.leanback.app.p_2 catalogHandler = (androidx.leanback.app.p_2) this.object2;
                ItemDetails itemDetail = (ItemDetails) ((ArrayList) this.objects).get(index);
                Context context = epgCatalogViewHolder.itemView.getContext();
                List details = itemDetail.tags;
                // Tags joined by the separator string form the names line; with no tags the title
                // alone is shown.
                String names = details != null && !details.isEmpty()
                        ? TextUtils.join(context.getString(R.string.ui_separateur_point), itemDetail.tags) : itemDetail.title;
                epgCatalogViewHolder.namesView.setText(names);
                epgCatalogViewHolder.idView.setText(context.getString(R.string.epg_channel_assignment_row_tvgid_format, itemDetail.title));
                TextView sourcesView = epgCatalogViewHolder.sourcesView;
                ArrayList arrayList = new ArrayList<>();
                // object3 holds the selected source id; null or a value of 0 or less means no
                // filter and all source names are shown.
                Long selectedSourceId = (Long) this.object3;
                ArrayList sourceIds;
                // actors and directors act as parallel lists: the id's position in actors picks
                // the name at the same position in directors. Example: actors [4, 9], directors
                // ["A", "B"], selected 9 gives index 1 and shows "B".
                if (selectedSourceId != null && selectedSourceId > 0L && (sourceIds = itemDetail.actors) != null) {
                    // Only the name of the selected source is shown.
                    int sourceIndex = sourceIds.indexOf((Long) this.object3);
                    if (sourceIndex >= 0) {
                        ArrayList sourceNames = itemDetail.directors;
                        if (sourceNames != null && sourceIndex < sourceNames.size()) {
                            String sourceName = (String) itemDetail.directors.get(sourceIndex);
                            if (!TextUtils.isEmpty(sourceName)) {
                                arrayList.add(sourceName);
                            }
                        }
                    }
                } else {
                    // Without a filter every non-empty source name is listed once, in first-seen
                    // order; repeats are skipped by the contains check.
                    ArrayList sourceNames = itemDetail.directors;
                    if (sourceNames != null) {
                        int size = sourceNames.size();
                        int position = 0;
                        while (position < size) {
                            Object item = sourceNames.get(position);
                            position++;
                            String sourceName = (String) item;
                            if (!TextUtils.isEmpty(sourceName) && !arrayList.contains(sourceName)) {
                                arrayList.add(sourceName);
                            }
                        }
                    }
                }
                // An empty name list shows the unknown-source string; year is clamped to at least
                // 0 before it is formatted as the program count.
                sourcesView.setText(context.getString(R.string.epg_channel_assignment_catalog_sources_programs_format,
                        arrayList.isEmpty() ? context.getString(R.string.epg_channel_assignment_source_unknown)
                        : TextUtils.join(context.getString(R.string.ui_separateur_point), arrayList),
                        Integer.valueOf(Math.max(0, itemDetail.year))));
                TextView channelsCount = epgCatalogViewHolder.linkedView;
                // plot carries the candidate channel text; an empty one shows the none string.
                if (!TextUtils.isEmpty(itemDetail.plot)) {
                    channelsCount.setText(context.getString(R.string.epg_channel_assignment_dialog_candidate_channels_format,
                            itemDetail.plot));
                } else {
                    channelsCount.setText(R.string.epg_channel_assignment_dialog_candidate_channels_none);
                }
                TextView programsText = epgCatalogViewHolder.programsView;
                String tvgId = itemDetail.title;
                EpgChannelAssignmentCatalogFragment catalogFragment = (EpgChannelAssignmentCatalogFragment) catalogHandler.target;
                // Both values are read from the fragment on every bind, so rebinding a row picks
                // up programs loaded since the last bind.
                HashSet seenChannels = catalogFragment.changedChannelIds;
                Long selectedGroupId = catalogFragment.sourceFilter;
                String fallbackText;
                // Programs are listed once they were loaded for "groupId:tvgId".
                if (!seenChannels.contains(new StringBuilder().append(selectedGroupId != null ? selectedGroupId.longValue() : 0L)
                        .append(":").append(tvgId).toString())) {
                    fallbackText = context.getString(R.string.epg_channel_assignment_catalog_programs_loading);
                } else {
                    ArrayList programs = itemDetail.images;
                    if (programs != null && !programs.isEmpty()) {
                        StringBuilder builder = new StringBuilder();
                        ArrayList programList = itemDetail.images;
                        int size = programList.size();
                        int position = 0;
                        int shown = 0;
                        // At most five non-null entries are shown, one per line, each as the
                        // formatted time from value and the title from key; null entries are
                        // skipped without counting toward the five.
                        while (position < size) {
                            Object item = programList.get(position);
                            position++;
                            Setting setting = (Setting) item;
                            if (setting == null) {
                                continue;
                            }
                            if (shown > 0) {
                                builder.append('\n');
                            }
                            String timeFormatted = TimeFormatUtils.formatXmltvTime(context, setting.value);
                            if (!TextUtils.isEmpty(timeFormatted)) {
                                builder.append(timeFormatted);
                                builder.append(' ');
                            }
                            // key is trimmed; a blank title falls back to the unavailable-program
                            // string, as does a list whose entries are all null.
                            String titleText = setting.key.trim();
                            if (TextUtils.isEmpty(titleText)) {
                                titleText = context.getString(R.string.btn_programme_indisponible);
                            }
                            builder.append(titleText);
                            if (++shown >= 5) {
                                break;
                            }
                        }
                        fallbackText = shown > 0 ? builder.toString()
                                : context.getString(R.string.btn_programme_indisponible);
                    } else {
                        fallbackText = context.getString(R.string.btn_programme_indisponible);
                    }
                }
                programsText.setText(fallbackText);
                // A new listener per bind ties the assign button to this row's item and holder.
                epgCatalogViewHolder.assignButton.setOnClickListener(new ClickDispatcher(this, itemDetail, epgCatalogViewHolder, 11));
                ((EpgChannelAssignmentCatalogFragment) catalogHandler.target).scheduleFocusUpdate();
                return;
            }
            case 3: {
                TextView titleView = (TextView) holder.itemView.findViewById(R.id.tvLabel);
                titleView.setText((CharSequence) ((List) this.objects).get(index));
                GlobalSearchActivity activity = (GlobalSearchActivity) this.object3;
                // The row matching the activity's selected search mode gets a right-hand check
                // icon tinted with the accent colour; other rows clear the icon so recycled views
                // lose it.
                boolean selected = index == activity.getSelectedSearchModeIndex();
                if (selected) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                    titleView.getCompoundDrawables()[2].setTint(ThemeHelper.resolveColorResource(R.color.colorAccent, titleView.getContext()));
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                View itemView = holder.itemView;
                AlertDialog dialogSearchMode = (AlertDialog) this.object2;
                itemView.setOnClickListener(new MultiActionClickListener(this, index, dialogSearchMode, 2));
                // Focus is requested on the selected row so navigation starts at the current mode;
                // this works because onCreateViewHolder made the row focusable.
                if (selected) {
                    holder.itemView.requestFocus();
                }
                return;
            }
            case 4: {
                TitleViewHolder titleHolder = (TitleViewHolder) holder;
                Context context = (Context) this.object2;
                EPGEntity entity = (EPGEntity) ((List) this.objects).get(index);
                titleHolder.titleView.setText(entity.programName);
                // Times use the pattern yyyyMMddHHmmss followed by a zone offset; if either time
                // fails to parse, the catch gives the cell wrap-content width.
                DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
                try {
                    Date start = format.parse(entity.startTime);
                    // Duration in whole minutes, truncated by integer division.
                    long minutes = (format.parse(entity.endTime).getTime() - start.getTime()) / 60000L;
                    ViewGroup.LayoutParams layoutParams = titleHolder.itemView.getLayoutParams();
                    layoutParams.width = (int) (5 * minutes);
                    titleHolder.itemView.setLayoutParams(layoutParams);
                    if (index == 0) {
                        // The first program is cut at the start of the guide.
                        Date guideStart = EPGGuideActivity.timelineStart;
                        if (guideStart != null && start.before(guideStart)) {
                            minutes -= (EPGGuideActivity.timelineStart.getTime() - start.getTime()) / 60000L;
                        }
                    }
                    // Width is the minutes rounded up to 15-minute slots at 100 dp per slot: 95
                    // minutes gives ceil(6.33) = 7 slots, 700 dp; a first program starting 10
                    // minutes before timelineStart counts 85 minutes, 6 slots, 600 dp. Height is
                    // fixed at 80 dp.
                    float width = (int) Math.ceil(minutes / 15.0) * 100.0F * context.getResources().getDisplayMetrics().density;
                    float height = 80 * context.getResources().getDisplayMetrics().density;
                    RecyclerView.LayoutParams itemParams = new RecyclerView.LayoutParams((int) width, (int) height);
                    titleHolder.itemView.setLayoutParams(itemParams);
                } catch (ParseException e) {
                    e.printStackTrace();
                    titleHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            (int) (80 * context.getResources().getDisplayMetrics().density)));
                }
                // Focus changes report this entity through the shared focus listener.
                titleHolder.itemView.setOnFocusChangeListener(new SwitchingFocusListener(this, entity, 20));
                return;
            }
            default: {
                // Child 0 is the label and child 1 the value, in the order onCreateViewHolder adds
                // them.
                LinearLayout linearLayout = (LinearLayout) holder.itemView;
                TextView labelView = (TextView) linearLayout.getChildAt(0);
                TextView valueView = (TextView) linearLayout.getChildAt(1);
                ListItem listItem = (ListItem) ((List) this.object2).get(index);
                labelView.setText(listItem.id);
                valueView.setText(listItem.label);
                // A row with no value collapses the right-hand view, leaving only the label.
                valueView.setVisibility(!TextUtils.isEmpty(listItem.label) ? View.VISIBLE : View.GONE);
                // Clicks pass this row's index and item to the shared click listener.
                linearLayout.setOnClickListener(new MultiActionClickListener(this, index, listItem, 6));
                return;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        // Each branch inflates or builds the row view for one viewType and wraps it in the holder
        // class that onBindViewHolder expects.
        switch (this.viewType) {
            case 0: {
                View inflate = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(viewGroup, R.layout.item_more_info_person, viewGroup, false);
                return new PersonViewHolder(inflate);
            }
            case 1: {
                View inflate = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_tv_my_wave_sports_match, viewGroup, false);
                DialogUtils.stylePanels(inflate, R.id.tvSportsMatchChannel);
                return new SportsMatchViewHolder(this, Objects.requireNonNull(inflate));
            }
            case 2: {
                View inflate = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(viewGroup, R.layout.item_epg_assignment_catalog, viewGroup,
                        false);
                FontApplier.applyFontToView(AppUtils.getTextFontId(viewGroup.getContext()), inflate);
                return new EpgCatalogViewHolder(inflate);
            }
            case 3: {
                View inflate = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(viewGroup, R.layout.dialog_search_mode_item, viewGroup,
                        false);
                DialogUtils.stylePanels(inflate, R.id.tvLabel);
                // Rows are made focusable so they can take focus on remote navigation and the
                // selected row's requestFocus during binding succeeds.
                inflate.setFocusable(true);
                inflate.setFocusableInTouchMode(true);
                return new PlaceholderViewHolder(inflate);
            }
            case 4: {
                // Inflates with the Context stored in object2 rather than the parent's context.
                View inflate = LayoutInflater.from((Context) this.object2).inflate(R.layout.item_program, viewGroup, false);
                TitleViewHolder titleViewHolder = new TitleViewHolder(inflate);
                titleViewHolder.titleView = (TextView) inflate.findViewById(R.id.tvProgramTitle);
                return titleViewHolder;
            }
            default: {
                // Built in code: a weighted label filling the free width and a wrap-content value
                // capped at a maximum width, placed 20 dp to the right of the label.
                LinearLayout linearLayout = new LinearLayout(viewGroup.getContext());
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                TextView textView = new TextView(viewGroup.getContext());
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(16.0f);
                textView.setSingleLine(true);
                TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.END;
                textView.setEllipsize(truncateAt);
                AppUtils.applyScaledTextSize(textView, AppUtils.getTextSizeId(viewGroup.getContext()), 3);
                NavigatorAppearance.applyTextStyleFont(textView);
                textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
                TextView textView2 = new TextView(viewGroup.getContext());
                textView2.setTextColor(-1275068417);
                textView2.setTextSize(14.0f);
                textView2.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                textView2.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                textView2.setSingleLine(true);
                textView2.setEllipsize(truncateAt);
                textView2.setMaxWidth(viewGroup.getResources().getDimensionPixelSize(R.dimen.player_dialog_state_max_width));
                AppUtils.applyScaledTextSize(textView2, AppUtils.getTextSizeId(viewGroup.getContext()), 4);
                NavigatorAppearance.applyTextStyleFont(textView2);
                textView2.setTypeface(textView2.getTypeface(), Typeface.NORMAL);
                // Width 0 with weight 1 lets the label take all the space the value does not use;
                // -2 is WRAP_CONTENT.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
                // 20 dp converted to pixels with the display metrics and rounded.
                layoutParams2.leftMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                        viewGroup.getContext().getResources().getDisplayMetrics()));
                linearLayout.addView(textView, layoutParams);
                linearLayout.addView(textView2, layoutParams2);
                DialogUtils.styleDialogRow(linearLayout);
                return new PlaceholderViewHolder(linearLayout);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {

        // Type 2 reapplies the text font each time a row is attached to the window, in addition to
        // creation; other types only call super.
        switch (this.viewType) {
            case 2: {
                RecyclerView.ViewHolder epgCatalogViewHolder = (EpgCatalogViewHolder) holder;
                super.onViewAttachedToWindow(epgCatalogViewHolder);
                View view = epgCatalogViewHolder.itemView;
                Context context = view.getContext();
                int id = AppUtils.getTextFontId(context);
                FontApplier.applyFontToView(id, view);
                return;
            }
            default: {
                super.onViewAttachedToWindow(holder);
                return;
            }
        }
    }
}
