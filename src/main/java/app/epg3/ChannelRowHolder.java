/*
 * View holder for one program guide row: a channel column with name, logo and timeshift indicator
 * beside a horizontally scrolling program grid. bind and unbind both go through bindChannel, which
 * sizes and fills the column views scaled by the user zoom, and then swap the grid's adapter. The
 * flags playing, hovered, dimmed and selected feed updateBackground, which picks the container
 * drawable and its selected and activated states and ends in updateTextColor. backgroundRes,
 * selectedState and activated cache what was last written to the container, so repeated updates
 * only touch the view when a value changes.
 */
package app.epg3;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.AttachStateListener;
import app.core.DeviceUiUtils;
import app.focus.FocusChangeDispatcher;
import app.theme2.ThemeHelper;
import app.theme2.ThemeMode;
import app.theme2.ThemeUtils;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.ProgramGuideFragment;
import com.albevo.wave_iptv.ProgramGuideRowGridView;
import com.albevo.wave_iptv.ProgramGuideTimelineRow;
import com.albevo.wavetvplayer.R;

import kotlin.Pair;
import kotlin.text.StringsKt;

public final class ChannelRowHolder extends RecyclerView.ViewHolder {
    public static final int DEFAULT_STATE = 0;
    public final ViewGroup container;
    public final ProgramGuideRowGridView rowGrid;
    public final TextView channelName;
    public final ImageView channelLogo;
    public final ImageView timeshiftIndicator;
    public final FrameLayout channelContainer;
    /**
     * Read once from the theme when the holder is built, so a theme mode change only reaches
     * holders created afterwards.
     */
    public final boolean classicStyle;
    /**
     * Black for the two swatch ordinals tested in the constructor and null otherwise; when set,
     * updateTextColor uses it for active rows instead of the computed readable color.
     */
    public final Integer tintColor;
    public String channelId;
    /**
     * True when the fragment reports this channel as playing; selects the playing drawables and
     * full-strength text and indicator.
     */
    public boolean playing;
    /**
     * hovered and dimmed are not told apart here: either one makes the row active for background,
     * activated state and marquee.
     */
    public boolean hovered;
    /**
     * Highlight flag owned by setHighlighted, separate from the container's own selected state,
     * which is cached in selectedState.
     */
    public boolean selected;
    public boolean dimmed;
    /**
     * Last drawable set on channelContainer; starting at 0, which is no resource id, makes the
     * first updateBackground set one.
     */
    public int backgroundRes = 0;
    /**
     * Cached selected and activated states of channelContainer, compared before each setSelected
     * and setActivated call.
     */
    public boolean selectedState = false;
    public boolean activated = false;
    /**
     * Registered on the view tree in the constructor and kept in a field so bind can call it again
     * with the current focus.
     */
    public final FocusChangeDispatcher focusListener;


    public ChannelRowHolder(View itemView) {
        super(itemView);
        this.container = (ViewGroup) itemView;
        View findViewById = container.findViewById(R.id.row);
        this.rowGrid = (ProgramGuideRowGridView) findViewById;
        View findViewById2 = container.findViewById(R.id.programguide_channel_name);
        this.channelName = (TextView) findViewById2;
        View findViewById3 = container.findViewById(R.id.programguide_channel_logo);
        this.channelLogo = (ImageView) findViewById3;
        View findViewById4 = container.findViewById(R.id.timeshift_indicator);
        this.timeshiftIndicator = (ImageView) findViewById4;
        View findViewById5 = container.findViewById(R.id.programguide_channel_container);
        this.channelContainer = (FrameLayout) findViewById5;
        this.classicStyle = ThemeUtils.getEffectiveThemeMode(itemView.getContext()) == ThemeMode.CLASSIC;
        int ordinal = ThemeUtils.getEffectiveSwatch(itemView.getContext()).ordinal();
        this.tintColor = (ordinal == 13 || ordinal == 14) ? Integer.valueOf(itemView.getContext().getColor(android.R.color.black)) : null;
        // Besides the global focus listener, attach-state and container focus listeners are
        // installed once here; bind does not add them again.
        focusListener = new FocusChangeDispatcher(this, 5);
        container.getViewTreeObserver().addOnGlobalFocusChangeListener(focusListener);
        container.addOnAttachStateChangeListener(new AttachStateListener(this, 5));
        this.channelContainer.setOnFocusChangeListener(new HolderFocusChangeListener(this, 3));
    }

    /**
     * Does nothing when the flag is unchanged. A highlighted row wraps the name onto up to two
     * lines with an ellipsis; otherwise the name is one line with a marquee repeat limit of -1,
     * which repeats without end.
     */
    public final void setHighlighted(boolean highlighted) {
        if (this.selected != highlighted) {
            this.selected = highlighted;
            if (highlighted) {
                // Stops any running marquee before the name switches to the multiline layout.
                this.channelName.setSelected(false);
                this.channelName.setHorizontallyScrolling(false);
                this.channelName.setEllipsize(TextUtils.TruncateAt.END);
                this.channelName.setSingleLine(false);
                this.channelName.setMaxLines(2);
            } else {
                this.channelName.setHorizontallyScrolling(true);
                this.channelName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                this.channelName.setMarqueeRepeatLimit(-1);
                this.channelName.setSingleLine(true);
                this.channelName.setMaxLines(1);
            }
            // Marquee only runs for single-line names of an active row
            this.channelName.setSelected(!highlighted && (this.dimmed || this.hovered));
            updateBackground();
        }
    }

    /**
     * Heights of zero or less are ignored. The column width is scaled with factor 1.0, not the
     * user zoom, so only the height follows the argument: for height 120 and column width 300 the
     * grid becomes 120 tall with start padding 300, and the channel container 300 by 120.
     */
    public final void setRowHeight(int height) {
        int columnWidth;
        if (height > 0) {
            Resources resources = this.channelContainer.getResources();
            columnWidth = DeviceUiUtils.INSTANCE.scalePixels(resources, this.channelContainer.getResources().getDimensionPixelSize(R.dimen.programguide_channel_column_width), 1.0f);
            ViewGroup.LayoutParams lp2 = this.rowGrid.getLayoutParams();
            // Layout params are written back only when a value differs, sparing a layout pass on
            // every call; null params leave the view untouched.
            if (lp2 != null && lp2.height != height) {
                ViewGroup.LayoutParams lp3 = lp2;
                lp3.height = height;
                this.rowGrid.setLayoutParams(lp3);
            }
            // The grid's start padding equals the channel column width, so its content begins
            // where the column ends.
            if (this.rowGrid.getPaddingStart() != columnWidth) {
                this.rowGrid.setPaddingRelative(columnWidth, this.rowGrid.getPaddingTop(), this.rowGrid.getPaddingEnd(), this.rowGrid.getPaddingBottom());
            }
            ViewGroup.LayoutParams lp4 = this.channelContainer.getLayoutParams();
            if (lp4 != null && (lp4.height != height || lp4.width != columnWidth)) {
                ViewGroup.LayoutParams lp5 = lp4;
                lp5.width = columnWidth;
                lp5.height = height;
                this.channelContainer.setLayoutParams(lp5);
            }
        }
    }

    /**
     * Clears the row for recycling: bindChannel with no channel hides the column views and resets
     * the playing, hovered and dimmed flags, then the grid drops its adapter. The reuse flag still
     * drives setHighlighted.
     */
    public final void unbind(boolean reuse, boolean hideName, float itemSize) {
        bindChannel(null, reuse, hideName, null, itemSize);

        // Unfreezing first lets the adapter swap and layout request take effect on the grid.
        rowGrid.setLayoutFrozen(false);
        rowGrid.swapAdapter(null, true);
        rowGrid.requestLayout();
        
        this.channelId = null;
    }

    /**
     * Order matters: bindChannel sets channelId, which isChannelPlaying then reads, and playing
     * must be set before updateBackground picks the drawable.
     */
    public final void bind(
            BaseItem channel,
            ProgramGuideAdapter row,
            ProgramGuideFragment fragment,
            boolean reuse,
            boolean hideName,
            String formattedHash,
            float itemSize
    ) {

        bindChannel(channel, reuse, hideName, formattedHash, itemSize);

        row.onRefresh(); // Refresh adapter

        // Set up the program grid for this channel
        rowGrid.setLayoutFrozen(false);
        // Passing true removes and recycles the views of the previous channel's programs instead
        // of keeping them for the new adapter.
        rowGrid.swapAdapter(row, true);
        rowGrid.requestLayout();
        rowGrid.setProgramGuideFragment(fragment);
        rowGrid.setChannel(channel);

        // Sync horizontal scroll with the timeline
        ProgramGuideTimelineRow currentTimeRow = fragment.getTimeRowView();
        // Without a timeline row the grid starts at offset 0.
        int offsetToUse = currentTimeRow != null ? currentTimeRow.getCurrentScrollOffset() : 0;
        rowGrid.scrollToTimeOffset(offsetToUse);
        // playing comes from the fragment only when it is a PlaceholderMarker; any other fragment
        // leaves the row not playing.
        playing = (fragment instanceof PlaceholderMarker ? fragment : null) != null
                ? ((EpgFragment) fragment).isChannelPlaying(channelId)
                : false;

        updateBackground();
        // Apply the current focus state to this row
        View focused = container.findFocus();
        // Replays focus handling with the focused view inside the row and no old view, so the
        // rebound row reflects where focus is now.
        focusListener.onGlobalFocusChanged(null, focused);
    }


    /**
     * The reuse flag goes straight to setHighlighted and picks the two-line or marquee name
     * layout. With a null channel the column views are hidden and the row flags cleared; otherwise
     * indicator, logo and name are sized from dimension resources scaled by userZoom, then filled
     * and shown.
     */
    public final void bindChannel(BaseItem channel, boolean reuse, boolean hideName, CharSequence formattedHash, float userZoom) {
        setHighlighted(reuse);
        this.channelId = channel != null ? ((SimpleChannel) channel).channelId : null;
        // 1 when the channel has timeshift, else 0; it decides indicator visibility and adds the
        // indicator's width to the name and logo end insets.
        int hasTimeshift = channel != null && ((SimpleChannel) channel).getHasTimeshift() ? 1 : 0;
        ImageView it = this.timeshiftIndicator;
        if (it != null) {
            ViewGroup.LayoutParams indicatorParams = it.getLayoutParams();
            FrameLayout.LayoutParams marginContainer;
            if (indicatorParams instanceof FrameLayout.LayoutParams) {
                marginContainer = (FrameLayout.LayoutParams) indicatorParams;
            } else {
                marginContainer = null;
            }

            if (marginContainer != null) {

                Resources resources = it.getResources();

                int size = resources.getDimensionPixelOffset(R.dimen.programguide_channel_timeshift_indicator_size);
                int margin = resources.getDimensionPixelOffset(R.dimen.programguide_channel_timeshift_indicator_margin);
                int targetMargin = DeviceUiUtils.INSTANCE.scalePixels(resources, margin, userZoom);
                int targetSize = DeviceUiUtils.INSTANCE.scalePixels(resources, size, userZoom);
                int targetMarginVertical = DeviceUiUtils.INSTANCE.scalePixels(resources, margin, userZoom);

                boolean changed = false;
                if (marginContainer.topMargin != targetMarginVertical) {
                    marginContainer.topMargin = targetMarginVertical;
                    changed = true;
                }
                // Both the relative end margin and the absolute right margin are written, so the
                // value holds whichever one layout resolves; setLayoutParams runs only when
                // something changed.
                if (marginContainer.getMarginEnd() != targetMargin) {
                    marginContainer.setMarginEnd(targetMargin);
                    changed = true;
                }
                if (marginContainer.rightMargin != targetMargin) {
                    marginContainer.rightMargin = targetMargin;
                    changed = true;
                }
                if (marginContainer.width != targetSize) {
                    marginContainer.width = targetSize;
                    changed = true;
                }
                if (marginContainer.height != targetSize) {
                    marginContainer.height = targetSize;
                    changed = true;
                }

                if (changed) {
                    it.setLayoutParams(marginContainer);
                }
            }
        }

        ImageView logoView = this.channelLogo;
        TextView nameView = this.channelName;
        if (channel == null) {
            nameView.setVisibility(View.GONE);
            logoView.setVisibility(View.GONE);
            it.setVisibility(View.GONE);
            this.dimmed = false;
            this.hovered = false;
            this.playing = false;
            updateBackground();
        } else {
            SimpleChannel simpleChannel = (SimpleChannel) channel;
            String logoUrl = simpleChannel.getLogoUrl();
            // A blank logo URL counts as no logo, so the logo view is hidden and the name uses the
            // no-logo start margin.
            if (logoUrl == null || StringsKt.isBlank(logoUrl)) {
                logoUrl = null;
            }

            boolean hasLogo = logoUrl != null;
            // Logo-only mode: the name is hidden and the logo takes the free space
            boolean showLogo = hideName && hasLogo;

            ViewGroup.LayoutParams logoLayoutParams = logoView.getLayoutParams();
            FrameLayout.LayoutParams logoParams;
            if (logoLayoutParams instanceof FrameLayout.LayoutParams) {
                logoParams = (FrameLayout.LayoutParams) logoLayoutParams;
            } else {
                logoParams = null;
            }

            Pair logoSize;
            if (logoParams == null) {
                // When the logo's params are not FrameLayout params no sizing is done, and Glide
                // is asked for a 1 by 1 image.
                logoSize = new Pair<>(1, 1);

            } else {
                Resources resources = logoView.getResources();
                int marginStartDp  = resources.getDimensionPixelOffset(R.dimen.programguide_channel_logo_list_margin_start);
                int marginVertDp   = resources.getDimensionPixelOffset(R.dimen.programguide_channel_logo_list_margin_vertical);
                int sizeDp         = resources.getDimensionPixelSize(R.dimen.programguide_channel_logo_list_size);
                int px = DeviceUiUtils.INSTANCE.scalePixels(resources, marginStartDp, userZoom);
                int pxVertical = DeviceUiUtils.INSTANCE.scalePixels(resources, marginVertDp, userZoom);
                int logoWidth = DeviceUiUtils.INSTANCE.scalePixels(resources, sizeDp, userZoom);
                int logoHeight;

                // Example: column width 300, scaled start margin 16 and end inset 16 with list
                // size 48 give width max(48, 268) = 268; row height 80 with vertical margin 8
                // gives height 64. The max calls keep the logo no narrower than its list size and
                // at least 1 pixel tall.
                if (showLogo) {
                    // Width: column width minus start margin and end inset, height: row height minus vertical margins
                    int columnWidth = DeviceUiUtils.INSTANCE.scalePixels(resources, resources.getDimensionPixelSize(R.dimen.programguide_channel_column_width), 1.0F);
                    // Without timeshift the end inset mirrors the start margin; with it, the inset
                    // is the name end margin plus the indicator size and both its margins,
                    // matching the name's end margin below.
                    int endInset = marginStartDp;
                    if (hasTimeshift == 1) {
                        int indicatorSize = resources.getDimensionPixelOffset(R.dimen.programguide_channel_timeshift_indicator_size);
                        int indicatorWidth = resources.getDimensionPixelOffset(R.dimen.programguide_channel_timeshift_indicator_margin) * 2 + indicatorSize;
                        endInset = resources.getDimensionPixelOffset(R.dimen.programguide_channel_name_margin_end) + indicatorWidth;
                    }
                    int pxEnd = DeviceUiUtils.INSTANCE.scalePixels(resources, endInset, userZoom);
                    int rowHeight = DeviceUiUtils.INSTANCE.scalePixels(resources, resources.getDimensionPixelSize(R.dimen.programguide_program_row_height_with_empty_space), userZoom);
                    logoWidth = Math.max(logoWidth, columnWidth - px - pxEnd);
                    logoHeight = Math.max(1, rowHeight - pxVertical * 2);
                } else {
                    // Outside logo-only mode the logo is a square of the scaled list size.
                    logoHeight = logoWidth;
                }

                // Apply to view if changed
                boolean changed = false;
                if (logoParams.getMarginStart() != px) {
                    logoParams.setMarginStart(px);
                    changed = true;
                }
                if (logoParams.leftMargin != px) {
                    logoParams.leftMargin = px;
                    changed = true;
                }
                if (logoParams.topMargin != pxVertical) {
                    logoParams.topMargin = pxVertical;
                    changed = true;
                }
                if (logoParams.bottomMargin != pxVertical) {
                    logoParams.bottomMargin = pxVertical;
                    changed = true;
                }
                if (logoParams.width != logoWidth) {
                    logoParams.width = logoWidth;
                    changed = true;
                }
                if (logoParams.height != logoHeight) {
                    logoParams.height = logoHeight;
                    changed = true;
                }
                if (logoParams.gravity != (Gravity.START | Gravity.CENTER_VERTICAL)) {
                    logoParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                    changed = true;
                }
                if (changed) logoView.setLayoutParams(logoParams);

                logoView.setAdjustViewBounds(false);
                logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                logoSize = new Pair<>(logoWidth, logoHeight);
            }

            if (hasLogo) {
                ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(logoView).load(logoUrl)
                        .override(((Number) logoSize.getFirst()).intValue(), ((Number) logoSize.getSecond()).intValue())).fitCenter()).into(logoView);
                logoView.setVisibility(View.VISIBLE);
            } else {
                logoView.setVisibility(View.GONE);
            }

            // Name start margin depends on whether a logo is shown
            ViewGroup.LayoutParams var48 = nameView.getLayoutParams();
            FrameLayout.LayoutParams mlp2;
            if (var48 instanceof FrameLayout.LayoutParams) {
                mlp2 = (FrameLayout.LayoutParams) var48;
            } else {
                mlp2 = null;
            }

            if (mlp2 != null) {
                Resources resources = nameView.getResources();
                int nameStartWithLogoDp  = resources.getDimensionPixelOffset(R.dimen.programguide_channel_name_margin_start_with_logo);
                int nameStartNoLogoDp    = resources.getDimensionPixelOffset(R.dimen.programguide_channel_name_margin_start_without_logo);
                int extraRight           = resources.getDimensionPixelOffset(R.dimen.programguide_channel_name_margin_end);
                int timeshiftIndicatorWidth = 0;
                if (hasTimeshift == 1) {
                    int indicatorSize = resources.getDimensionPixelOffset(R.dimen.programguide_channel_timeshift_indicator_size);
                    int indicatorMargin = resources.getDimensionPixelOffset(R.dimen.programguide_channel_timeshift_indicator_margin);
                    timeshiftIndicatorWidth = (indicatorSize + indicatorMargin * 2);
                }
                // The start margin depends on whether any logo exists, not on logo-only mode.
                // Example: name end margin 8 and an indicator of 24 with margins of 4 give an end
                // margin of 8 + 24 + 8 = 40 before zoom.
                int startDp             = hasLogo ? nameStartWithLogoDp : nameStartNoLogoDp;
                int endDp               = extraRight + timeshiftIndicatorWidth;

                // Scale margins with the zoom factor
                int px = DeviceUiUtils.INSTANCE.scalePixels(resources, startDp, userZoom);
                int pxt = DeviceUiUtils.INSTANCE.scalePixels(resources, endDp, userZoom);
                // Rewritten only when start or end changed; left and right margins are set
                // alongside the relative ones, as for the indicator.
                if (mlp2.getMarginStart() != px || mlp2.getMarginEnd() != pxt) {
                    mlp2.setMarginStart(px);
                    mlp2.setMarginEnd(pxt);
                    mlp2.leftMargin  = px;
                    mlp2.rightMargin = pxt;
                    nameView.setLayoutParams(mlp2);
                }
            }

            // A non-null formattedHash replaces the channel name as the displayed text.
            nameView.setText(formattedHash != null ? formattedHash : simpleChannel.getName());

            nameView.setVisibility(showLogo ? View.GONE : View.VISIBLE);
            DeviceUiUtils.INSTANCE.scaleTextSize(nameView, userZoom, 4);
            // In logo-only mode the hidden name also stops its marquee.
            if (showLogo) {
                nameView.setSelected(false);
            }

            // The name is made non-focusable, leaving key focus to the channel container and its
            // focus listener.
            nameView.setFocusable(false);
            nameView.setFocusableInTouchMode(false);
            it.setVisibility(hasTimeshift == 1 ? View.VISIBLE : View.GONE);
            updateBackground();
        }

    }

    /**
     * Uses primary text color for active or playing rows and secondary otherwise, then lets
     * readableColorFor adjust it against the container's current background, which is why
     * updateBackground sets the drawable before calling here. The indicator gets the same tint and
     * drops to 0.7 alpha when the row is neither active nor playing.
     */
    public final void updateTextColor(boolean active) {
        View it = this.channelContainer;
        Context context = it.getContext();
        int colorAttr;
        if (!active && !this.playing) {
            colorAttr = R.attr.waveColorTextSecondary;
        } else {
            colorAttr = R.attr.waveColorTextPrimary;
        }

        int baseColor = ThemeHelper.resolveColorAttr(colorAttr, context);
        int textColor = ThemeUtils.readableColorFor(context, it.getBackground(), baseColor);

        // Some selector swatches use a fixed text color on active items
        if (active && this.tintColor != null) {
            textColor = this.tintColor;
        }

        this.channelName.setTextColor(textColor);
        ColorStateList tintList = ColorStateList.valueOf(textColor);
        ImageView indicator = this.timeshiftIndicator;
        indicator.setImageTintList(tintList);
        indicator.setAlpha(active || this.playing ? 1.0F : 0.7F);
    }

    /**
     * Three paths: the classic theme keeps one drawable and shows playing through selected;
     * otherwise a playing row gets a playing drawable with activated cleared and selected set; a
     * standard row gets the plain drawable, activated following the active flag and selected
     * cleared. Each path ends in updateTextColor.
     */
    public final void updateBackground() {
        int targetBackground;
        boolean active = this.dimmed || this.hovered;
        if (this.classicStyle) {
            // Only reset the background when it differs
            if (this.backgroundRes != R.drawable.programguide_channel_item_background_classic) {
                this.channelContainer.setBackgroundResource(R.drawable.programguide_channel_item_background_classic);
                this.backgroundRes = R.drawable.programguide_channel_item_background_classic;
            }
            // "selected" marks the playing channel
            boolean nextSelected = this.playing;
            if (this.selectedState != nextSelected) {
                this.channelContainer.setSelected(nextSelected);
                this.selectedState = nextSelected;
            }

            if (this.activated != active) {
                this.channelContainer.setActivated(active);
                this.activated = active;
            }
            updateTextColor(active);
            return;
        }
        // Playing state
        if (this.playing) {
            // Focus on a playing row is shown by the focused-playing drawable rather than the
            // activated state, so activated is cleared below.
            targetBackground = active ? R.drawable.programguide_channel_item_playing_focused_background
                    : R.drawable.programguide_channel_item_playing_background;

            if (this.backgroundRes != targetBackground) {
                this.channelContainer.setBackgroundResource(targetBackground);
                this.backgroundRes = targetBackground;
            }
            if (this.activated) {
                this.channelContainer.setActivated(false);
                this.activated = false;
            }
            if (!this.selectedState) {
                this.channelContainer.setSelected(true);
                this.selectedState = true;
            }
            updateTextColor(active);
            return;
        }

        // Standard state
        if (this.backgroundRes != R.drawable.programguide_channel_item_background) {
            this.channelContainer.setBackgroundResource(R.drawable.programguide_channel_item_background);
            this.backgroundRes = R.drawable.programguide_channel_item_background;
        }
        if (this.activated != active) {
            this.channelContainer.setActivated(active);
            this.activated = active;
        }

        if (this.selectedState) {
            this.channelContainer.setSelected(false);
            this.selectedState = false;
        }
        updateTextColor(active);
    }

}
