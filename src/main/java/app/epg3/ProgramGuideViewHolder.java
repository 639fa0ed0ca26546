/*
 * Binds one schedule row to a recycled grid cell. It wires click, long-click and key listeners,
 * then sizes the cell from the card-size and text-size settings. The width comes from the row's
 * start and end times, and a theme-derived background, title colours and progress tints come from
 * a palette cached in ThemeUtils. That palette is rebuilt only when the theme identity or its
 * configuration hash changes, and the classic theme falls back to fixed drawable resources. The
 * title, future flag and progress are then set, and the cell's recording state is resolved through
 * the key handler.
 */
package app.epg3;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ProgramGuideFragment;
import com.albevo.wave_iptv.ProgramGuideItemView;
import com.albevo.wave_iptv.ui.views.ProgramGuideTitleTextView;
import com.albevo.wavetvplayer.R;

import app.color.ColorMath;
import app.core.AppUtils;
import app.core.DeviceUiUtils;
import app.core.StringUtils;
import app.dao.AppDaoImpl;
import app.util.ScaleValues;
import app.sports.SectionKeyListener;
import app.theme2.IntPair;
import app.theme2.ThemeHelper;
import app.theme2.ThemeMode;
import app.theme2.ThemeUtils;

import kotlin.text.StringsKt;

/**
 * Holder for one programme cell; bind must be called each time the cell is reused, since every
 * size, colour and listener is set there rather than once at creation.
 */
public final class ProgramGuideViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set from itemView on every bind; later steps read it back rather than the local view.
     */
    public ProgramGuideItemView guideItemView;

    /**
     * Applies row data, scaling and theming in a fixed order: listeners first, then sizes and
     * padding, then width, then the background palette, then the title and progress, and finally
     * the recording state. refreshDrawableState runs after the future flag is set so state-list
     * colours match the row.
     */
    public final void bind(ProgramGuideSchedule row, KeyEventHandler keyHandler, String rowTitle, ViewActionListener actionListener, String channelId) {
        // The key handler must be the ProgramGuideFragment; any other implementation fails this
        // cast before anything is bound.
        ProgramGuideFragment owner = (ProgramGuideFragment) keyHandler;
        ProgramGuide guideData = owner.guideState;
        View view = this.itemView;
        this.guideItemView = (ProgramGuideItemView) view;
        // The click listener gets the guide state, channel id and row captured now, so a recycled
        // cell always acts on the row from its latest bind.
        view.setOnClickListener(new DialogActionClickListener(keyHandler, this, guideData, channelId, row, 3));
        ProgramGuideItemView programView = this.guideItemView;
        if (programView != null) {
            programView.setOnLongClickListener(new ItemLongClickListener(actionListener, channelId, this, guideData, row));
        }
        programView = this.guideItemView;
        if (programView != null) {
            programView.setOnKeyListener(new SectionKeyListener(keyHandler, this, guideData, channelId, row));
        }
        programView = this.guideItemView;
        // Remains null in classic theme mode, which later selects the fixed drawable resources
        // instead of the generated palette.
        AppDaoImpl palette = null;
        if (programView != null) {
            long loadStart = guideData.loadStart;
            // Read once here; false hides the progress bar for this cell instead of updating it.
            boolean showProgress = owner.useHandlerRefresh;
            programView.setSchedule(row);
            Context context = programView.getContext();
            float textScale = StringUtils.textScale(AppUtils.getTextSizeId(programView.getContext()));
            // The UI-scale level is the guide's card size setting (epg_list_card_size).
            int scaleLevel = StringUtils.getEpgListCardSize(context);
            StringUtils.ensureScaleLoaded(context);
            // The card-size factor and text scale multiply, so a factor of 1.2 with a text scale
            // of 1.1 scales every size below by 1.32.
            float scale = ScaleValues.toFactor(scaleLevel) * textScale;
            ImageView recordingIndicator = programView.recordingIndicator;
            DeviceUiUtils.INSTANCE.scaleViewSize(recordingIndicator, scale);
            DeviceUiUtils.INSTANCE.scaleViewHeight(recordingIndicator, scale);
            ProgramGuideTitleTextView title = programView.title;
            // Forces one line with an end ellipsis so long titles are cut rather than wrapping and
            // changing the row height.
            title.setHorizontallyScrolling(false);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setSingleLine(true);
            title.setMaxLines(1);
            programView.currentPaddingStart = DeviceUiUtils.INSTANCE.scalePixels(programView.getContext(), programView.defaultPaddingStart, scale);
            programView.currentPaddingTop = DeviceUiUtils.INSTANCE.scalePixels(programView.getContext(), programView.defaultPaddingTop, scale);
            int basePaddingEnd = programView.basePaddingEnd = DeviceUiUtils.INSTANCE.scalePixels(programView.getContext(), programView.defaultPaddingEnd, scale);
            // The end padding is the scaled base padding plus the recording indicator's width, so
            // the title's text area stops before the indicator.
            programView.currentPaddingEnd = programView.getRecordingIndicatorWidth() + basePaddingEnd;
            int paddingBottom = programView.currentPaddingBottom = DeviceUiUtils.INSTANCE.scalePixels(programView.getContext(), programView.defaultPaddingBottom, scale);
            title.setPaddingRelative(programView.currentPaddingStart, programView.currentPaddingTop, programView.currentPaddingEnd, paddingBottom);
            DeviceUiUtils.INSTANCE.scaleTextSize(title, scale, 3);
            DeviceUiUtils.INSTANCE.scaleViewSize(programView.progress, scale);
            ViewGroup.LayoutParams guide = programView.getLayoutParams();
            if (guide != null) {
                int rowHeight = DeviceUiUtils.INSTANCE.scalePixels(programView.getContext(), programView.programRowHeight, scale);
                // Layout params are reassigned only when the scaled height is positive and
                // differs, so an unchanged row does not request a new layout.
                if (rowHeight > 0 && guide.height != rowHeight) {
                    guide.height = rowHeight;
                    programView.setLayoutParams(guide);
                }
            }
            programView.title.setVisibility(View.VISIBLE);
            programView.title.setAlpha(1.0f);
            // Padding is reapplied only if the title's current values differ from the computed
            // ones; adjustingPadding is raised around the change and layout suppression is lifted
            // in finally even if setting the padding throws.
            if (programView.title.getPaddingStart() != programView.currentPaddingStart || programView.title.getPaddingEnd() != programView.currentPaddingEnd || programView.title.getPaddingTop() != programView.currentPaddingTop || programView.title.getPaddingBottom() != programView.currentPaddingBottom) {
                programView.adjustingPadding = true;
                ProgramGuideTitleTextView titleView = programView.title;
                titleView.setSuppressLayout(true);
                try {
                    programView.title.setPaddingRelative(programView.currentPaddingStart, programView.currentPaddingTop, programView.currentPaddingEnd, programView.currentPaddingBottom);
                    if (!titleView.isLayoutRequested()) {
                        titleView.forceLayout();
                    }
                } finally {
                    titleView.setSuppressLayout(false);
                }
                programView.adjustingPadding = false;
            }
            ViewGroup.LayoutParams widthParams = programView.getLayoutParams();
            if (widthParams != null) {
                // Recomputes the same scale as above from the settings so the item spacing follows
                // the current card size and text size.
                float widthTextScale = StringUtils.textScale(AppUtils.getTextSizeId(programView.getContext()));
                float widthScale = ScaleValues.toFactor(StringUtils.getEpgListCardSize(programView.getContext())) * widthTextScale;
                int spacing = DeviceUiUtils.INSTANCE.scalePixels(programView.getContext(), programView.getResources().getDimensionPixelSize(R.dimen.programguide_item_spacing), widthScale);
                // Width is the time-range width less spacing on both sides, floored at 1. For
                // example, a range of 300 px with 4 px spacing gives 292, and a range of 6 px
                // gives -2, which is clamped to 1.
                if ((widthParams.width = GuideScheduleUtils.rangeWidth(row.startsAtMillis, row.endsAtMillis) - spacing * 2) < 1) {
                    widthParams.width = 1;
                }
                // The spacing taken off the width stands on both sides, so the next item starts at its own time.
                ((ViewGroup.MarginLayoutParams) widthParams).setMarginsRelative(spacing, 0, spacing, 0);
                programView.setLayoutParams(widthParams);
            }
            ProgramGuideSchedule schedule2 = programView.getSchedule();
            String displayTitle;
            if (schedule2 != null) {
                displayTitle = schedule2.displayTitle;
            } else {
                displayTitle = null;
            }
            // Tints left from a previous bind are cleared so the classic path starts from the
            // progress drawable alone.
            programView.progress.setProgressTintList(null);
            programView.progress.setProgressBackgroundTintList(null);
            Context themedContext = programView.getContext();
            TextView titleText = programView.title;
            ProgressBar progressBar = programView.progress;
            ThemeMode themeMode = ThemeUtils.getEffectiveThemeMode(themedContext);
            ThemeMode classicMode = ThemeMode.CLASSIC;
            if (themeMode != classicMode) {
                // The cache key pairs the theme object's identity hash with the configuration
                // hash, so a new theme instance or a changed configuration both force a rebuild.
                int themeId = System.identityHashCode(themedContext.getTheme());
                int configHash = ThemeHelper.themeConfigHash(themedContext);
                IntPair cacheKey = new IntPair(themeId, configHash);
                palette = ThemeUtils.cachedPaletteHolder;
                // The palette is rebuilt only when the theme or its configuration changed.
                if (palette == null || !cacheKey.equals(ThemeUtils.cachedConfigHolder)) {
                    // The content background is resolved against the primary dark colour forced to
                    // full alpha. Most later colours are resolved against it or against a colour
                    // derived from it.
                    int contentBackground = ThemeUtils.blendIfTranslucent(ThemeHelper.resolveColorAttr(R.attr.waveColorProgramGuideContentBackground, themedContext),
                            ColorMath.setAlphaComponent(ThemeHelper.resolveColorAttr(R.attr.waveColorPrimaryDark, themedContext), 255));
                    int defaultSchedule = ThemeUtils.blendIfTranslucent(ThemeHelper.resolveColorAttr(R.attr.waveColorProgramGuideDefaultSchedule, themedContext), contentBackground);
                    int selectedRaw = ThemeHelper.resolveColorAttr(R.attr.waveColorProgramGuideSelectedSchedule, themedContext);
                    // A translucent selected colour switches the focus accent to the resolved
                    // selected colour instead of the focused-button colour, and it also leaves the
                    // settings focus highlight unblended below.
                    boolean selectedTranslucent = Color.alpha(selectedRaw) < 255;
                    int selected = ThemeUtils.blendIfTranslucent(selectedRaw, defaultSchedule);
                    int past = ThemeUtils.blendIfTranslucent(ThemeHelper.resolveColorAttr(R.attr.waveColorProgramGuidePastSchedule, themedContext), contentBackground);
                    int buttonFocused = ThemeHelper.resolveColorAttr(R.attr.waveColorProgramGuideButtonFocused, themedContext);
                    int focusAccent;
                    if (selectedTranslucent) {
                        focusAccent = selected;
                    } else {
                        focusAccent = buttonFocused;
                    }
                    int progressForeground = ThemeHelper.resolveColorAttr(R.attr.waveColorProgramGuideProgressForeground, themedContext);
                    int channelBorder = ThemeHelper.resolveColorAttr(R.attr.waveColorProgramGuideChannelSelectedBorder, themedContext);
                    int channelStart = ThemeUtils.blendIfTranslucent(ThemeHelper.resolveColorAttr(R.attr.waveColorProgramGuideChannelGradientStart, themedContext), contentBackground);
                    int channelCenter = ThemeUtils.blendIfTranslucent(ThemeHelper.resolveColorAttr(R.attr.waveColorProgramGuideChannelGradientCenter, themedContext), contentBackground);
                    int channelEnd = ThemeUtils.blendIfTranslucent(ThemeHelper.resolveColorAttr(R.attr.waveColorProgramGuideChannelGradientEnd, themedContext), contentBackground);
                    int channelSelectedStart = ThemeUtils.blendIfTranslucent(ThemeHelper.resolveColorAttr(R.attr.waveColorProgramGuideChannelSelectedGradientStart, themedContext), channelStart);
                    int channelSelectedCenter = ThemeUtils.blendIfTranslucent(ThemeHelper.resolveColorAttr(R.attr.waveColorProgramGuideChannelSelectedGradientCenter, themedContext),
                            channelCenter);
                    int channelSelectedEnd = ThemeUtils.blendIfTranslucent(ThemeHelper.resolveColorAttr(R.attr.waveColorProgramGuideChannelSelectedGradientEnd, themedContext), channelEnd);
                    int badgeCenter = ThemeUtils.blendIfTranslucent(ThemeHelper.resolveColorAttr(R.attr.waveColorProgramGuideTimeBadgeCenter, themedContext), contentBackground);
                    int badgeEnd = ThemeUtils.blendIfTranslucent(ThemeHelper.resolveColorAttr(R.attr.waveColorProgramGuideTimeBadgeEnd, themedContext), contentBackground);
                    int badgeBorder = ThemeHelper.resolveColorAttr(R.attr.waveColorProgramGuideTimeBadgeBorder, themedContext);
                    int textPrimary = ThemeHelper.resolveColorAttr(R.attr.waveColorTextPrimary, themedContext);
                    int textSecondary = ThemeHelper.resolveColorAttr(R.attr.waveColorTextSecondary, themedContext);
                    int card = ThemeUtils.blendIfTranslucent(ThemeHelper.resolveColorAttr(R.attr.waveColorCardBackground, themedContext), contentBackground);
                    ThemeUtils.blendIfTranslucent(ThemeHelper.resolveColorAttr(R.attr.waveColorCardBackgroundDark, themedContext), contentBackground);
                    int cardSelected = ThemeUtils.blendIfTranslucent(ThemeHelper.resolveColorAttr(R.attr.waveColorCardSelected, themedContext), card);
                    int cardHighlight = ThemeUtils.blendIfTranslucent(ThemeHelper.resolveColorAttr(R.attr.waveColorCardBackgroundHighlight, themedContext), card);
                    int focusHighlight = ThemeHelper.resolveColorAttr(R.attr.waveColorSettingsFocusHighlight, themedContext);
                    // Each derived stop is ColorMath.blend with the given ratio and then forced to
                    // alpha 255, so gradient stops are opaque whatever the source alphas were.
                    int progressFocused = ColorMath.setAlphaComponent(ColorMath.blend(0.18F, badgeEnd, textPrimary), 255);
                    int progressActive = ColorMath.setAlphaComponent(ColorMath.blend(0.3F, progressForeground, badgeCenter), 255);
                    int activeStart = ColorMath.setAlphaComponent(ColorMath.blend(0.34F, selected, badgeEnd), 255);
                    int activeCenter = ColorMath.setAlphaComponent(ColorMath.blend(0.24F, selected, badgeCenter), 255);
                    int activeEnd = ColorMath.setAlphaComponent(ColorMath.blend(0.12F, selected, cardHighlight), 255);
                    int futureStart = ColorMath.setAlphaComponent(ColorMath.blend(0.42F, defaultSchedule, selected), 255);
                    int futureCenter = ColorMath.setAlphaComponent(ColorMath.blend(0.48F, defaultSchedule, cardSelected), 255);
                    int futureEnd = ColorMath.setAlphaComponent(ColorMath.blend(0.52F, defaultSchedule, cardHighlight), 255);
                    int pastStart = ColorMath.setAlphaComponent(ColorMath.blend(0.62F, past, cardSelected), 255);
                    int pastCenter = ColorMath.setAlphaComponent(ColorMath.blend(0.56F, past, cardHighlight), 255);
                    int pastEnd = ColorMath.setAlphaComponent(ColorMath.blend(0.12F, card, textPrimary), 255);
                    // Each surface gets three stops, built from the resolved theme colours, for
                    // its resting, active and focused or selected looks.
                    int[] activeColors = {activeStart, activeCenter, activeEnd};
                    int[] futureColors = {futureStart, futureCenter, futureEnd};
                    int[] pastColors = {pastStart, pastCenter, pastEnd};
                    int[] focusedActiveColors = {ColorMath.setAlphaComponent(ColorMath.blend(0.42F, activeStart, focusAccent), 255),
                            ColorMath.setAlphaComponent(ColorMath.blend(0.34F, activeCenter, badgeEnd), 255),
                            ColorMath.setAlphaComponent(ColorMath.blend(0.24F, activeEnd, channelSelectedStart), 255)};
                    int[] focusedFutureColors = new int[3];
                    focusedFutureColors[0] = ColorMath.setAlphaComponent(ColorMath.blend(0.44F, futureStart, focusAccent), 255);
                    focusedFutureColors[1] = ColorMath.setAlphaComponent(ColorMath.blend(0.32F, futureCenter, channelSelectedCenter), 255);
                    focusedFutureColors[2] = ColorMath.setAlphaComponent(ColorMath.blend(0.28F, futureEnd, badgeCenter), 255);
                    int[] focusedPastColors = {ColorMath.setAlphaComponent(ColorMath.blend(0.34F, pastStart, focusAccent), 255),
                            ColorMath.setAlphaComponent(ColorMath.blend(0.24F, pastCenter, channelSelectedCenter), 255),
                            ColorMath.setAlphaComponent(ColorMath.blend(0.2F, pastEnd, badgeCenter), 255)};
                    int[] channelColors = new int[3];
                    channelColors[0] = ColorMath.setAlphaComponent(channelStart, 255);
                    channelColors[1] = ColorMath.setAlphaComponent(channelCenter, 255);
                    channelColors[2] = ColorMath.setAlphaComponent(channelEnd, 255);
                    int[] channelActiveColors = new int[3];
                    channelActiveColors[0] = ColorMath.setAlphaComponent(ColorMath.blend(0.34F, channelStart, selected), 255);
                    channelActiveColors[1] = ColorMath.setAlphaComponent(ColorMath.blend(0.28F, channelCenter, badgeCenter), 255);
                    channelActiveColors[2] = ColorMath.setAlphaComponent(ColorMath.blend(0.22F, channelEnd, cardSelected), 255);
                    int[] channelSelectedColors = {ColorMath.setAlphaComponent(ColorMath.blend(0.28F, channelSelectedStart, focusAccent), 255),
                            ColorMath.setAlphaComponent(ColorMath.blend(0.24F, channelSelectedCenter, badgeCenter), 255),
                            ColorMath.setAlphaComponent(ColorMath.blend(0.16F, channelSelectedEnd, selected), 255)};
                    int[] badgeColors = {ColorMath.setAlphaComponent(ColorMath.blend(0.26F, selected, channelSelectedStart), 255),
                            ColorMath.setAlphaComponent(ColorMath.blend(0.24F, channelCenter, badgeCenter), 255),
                            ColorMath.setAlphaComponent(ColorMath.blend(0.1F, channelEnd, activeEnd), 255)};
                    // The active and selected badge stops are blended from the plain badge stops,
                    // so they must be computed after badgeColors.
                    int[] badgeActiveColors = {ColorMath.setAlphaComponent(ColorMath.blend(0.28F, badgeColors[0], selected), 255),
                            ColorMath.setAlphaComponent(ColorMath.blend(0.26F, badgeColors[1], badgeEnd), 255),
                            ColorMath.setAlphaComponent(ColorMath.blend(0.2F, badgeColors[2], cardSelected), 255)};
                    int[] badgeSelectedColors = {ColorMath.setAlphaComponent(ColorMath.blend(0.32F, badgeColors[0], focusAccent), 255),
                            ColorMath.setAlphaComponent(ColorMath.blend(0.28F, badgeColors[1], badgeEnd), 255),
                            ColorMath.setAlphaComponent(ColorMath.blend(0.24F, badgeColors[2], channelSelectedCenter), 255)};
                    // The simplified (flat) theme is the AMOLED one: its surfaces are flat, as the navigator's
                    // AMOLED gradients are.
                    boolean flat = ThemeHelper.isAmoledEnabled(themedContext);
                    if (flat) {
                        // In flat mode every three-stop array is replaced by one repeated colour
                        // from repeatColor, discarding the blended gradients built above.
                        activeColors = ThemeUtils.repeatColor(cardSelected);
                        futureColors = ThemeUtils.repeatColor(defaultSchedule);
                        pastColors = ThemeUtils.repeatColor(past);
                        focusedActiveColors = ThemeUtils.repeatColor(selected);
                        focusedFutureColors = ThemeUtils.repeatColor(selected);
                        focusedPastColors = ThemeUtils.repeatColor(selected);
                        channelColors = ThemeUtils.repeatColor(channelStart);
                        channelActiveColors = ThemeUtils.repeatColor(cardSelected);
                        channelSelectedColors = ThemeUtils.repeatColor(selected);
                        badgeColors = ThemeUtils.repeatColor(cardSelected);
                        badgeActiveColors = ThemeUtils.repeatColor(cardSelected);
                        badgeSelectedColors = ThemeUtils.repeatColor(selected);
                    }
                    int focusBorderBase = ColorMath.blend(0.38F, channelBorder, buttonFocused);
                    // The border alpha is raised to at least 118: a blended alpha of 80 becomes
                    // 118, while 200 stays 200.
                    int focusBorder = ColorMath.setAlphaComponent(focusBorderBase, Math.max(Color.alpha(focusBorderBase), 118));
                    if (flat) {
                        // Flat mode drops the focus highlight entirely; otherwise, when the
                        // selected colour is opaque, the highlight is blended with the
                        // focused-button colour and given an alpha of at least 56.
                        focusHighlight = 0;
                    } else if (!selectedTranslucent) {
                        int highlightBase = ColorMath.blend(0.36F, buttonFocused, focusHighlight);
                        focusHighlight = ColorMath.setAlphaComponent(highlightBase, Math.max(Color.alpha(highlightBase), 56));
                    }
                    int selectedBorderBase = ColorMath.blend(0.34F, channelBorder, buttonFocused);
                    // Same floor rule as the focus border, with a minimum alpha of 104.
                    int selectedBorder = ColorMath.setAlphaComponent(selectedBorderBase, Math.max(Color.alpha(selectedBorderBase), 104));
                    int selectedGlow;
                    if (flat) {
                        selectedGlow = 0;
                    } else {
                        selectedGlow = ThemeUtils.withClampedAlpha(buttonFocused, 26);
                    }
                    int badgeBorderBase = ColorMath.blend(0.28F, channelBorder, badgeBorder);
                    // The channel and badge border shares this colour, blended from the channel
                    // and badge borders, with an alpha of at least 122.
                    int channelBorderColor = ColorMath.setAlphaComponent(badgeBorderBase, Math.max(Color.alpha(badgeBorderBase), 122));
                    int channelGlow;
                    if (flat) {
                        channelGlow = 0;
                    } else {
                        channelGlow = ThemeUtils.withClampedAlpha(buttonFocused, 26);
                    }
                    // A StateListDrawable uses the first entry whose states all match, so the
                    // combined focused states must precede plain focused, and the empty state must
                    // come last.
                    StateListDrawable programBackground = new StateListDrawable();
                    programBackground.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_activated},
                            ThemeUtils.createLayeredDrawable(focusedActiveColors, focusBorder, 4.0F, focusHighlight));
                    programBackground.addState(new int[]{android.R.attr.state_focused, R.attr.state_is_future},
                            ThemeUtils.createLayeredDrawable(focusedFutureColors, focusBorder, 4.0F, focusHighlight));
                    // Focused cells that are neither activated nor future fall here and use the
                    // past gradient.
                    programBackground.addState(new int[]{android.R.attr.state_focused}, ThemeUtils.createLayeredDrawable(focusedPastColors, focusBorder, 4.0F, focusHighlight));
                    programBackground.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_activated},
                            ThemeUtils.createLayeredDrawable(activeColors, selectedBorder, 4.0F, selectedGlow));
                    programBackground.addState(new int[]{android.R.attr.state_selected}, ThemeUtils.createLayeredDrawable(futureColors, selectedBorder, 4.0F, selectedGlow));
                    programBackground.addState(new int[]{android.R.attr.state_activated},
                            ThemeUtils.createLayeredDrawable(activeColors, 0, 4.0F, flat ? 0 : ThemeUtils.withClampedAlpha(0, 24)));
                    programBackground.addState(new int[]{R.attr.state_is_future},
                            ThemeUtils.createLayeredDrawable(futureColors, 0, 4.0F, flat ? 0 : ThemeUtils.withClampedAlpha(0, 18)));
                    // The empty state set is the catch-all, so any cell not activated, future,
                    // focused or selected is drawn with the past colours.
                    programBackground.addState(new int[0], ThemeUtils.createLayeredDrawable(pastColors, 0, 4.0F, 0));
                    Drawable channelDrawable = ThemeUtils.createStateDrawable(channelColors, channelActiveColors, channelSelectedColors, channelBorderColor, focusBorder, channelGlow,
                            flat ? 0 : ThemeUtils.withClampedAlpha(focusHighlight, 22));
                    Drawable badgeDrawable = ThemeUtils.createStateDrawable(badgeColors, badgeActiveColors, badgeSelectedColors, channelBorderColor, focusBorder,
                            flat ? 0 : ThemeUtils.withClampedAlpha(channelGlow, 2), flat ? 0 : ThemeUtils.withClampedAlpha(focusHighlight, 30));
                    // Like the background, the first matching row wins: focused, selected and
                    // activated all use the primary text colour, while future and resting text are
                    // blended toward the secondary colour by 0.1 and 0.18.
                    int[][] textStates = {{android.R.attr.state_focused}, {android.R.attr.state_selected},
                            {android.R.attr.state_activated}, {R.attr.state_is_future}, new int[0]};
                    int[] textColorValues = new int[5];
                    textColorValues[0] = textPrimary;
                    textColorValues[1] = textPrimary;
                    textColorValues[2] = textPrimary;
                    textColorValues[3] = ColorMath.blend(0.1F, textPrimary, textSecondary);
                    textColorValues[4] = ColorMath.blend(0.18F, textPrimary, textSecondary);
                    ColorStateList titleTextColors = new ColorStateList(textStates, textColorValues);
                    int[][] progressStates = {{android.R.attr.state_focused}, {android.R.attr.state_activated},
                            {android.R.attr.state_selected}, new int[0]};
                    int[] progressColorValues = new int[4];
                    progressColorValues[0] = progressFocused;
                    // Activated and selected share one progress colour; only focus and the default
                    // state differ.
                    progressColorValues[2] = progressColorValues[1] = progressActive;
                    progressColorValues[3] = progressForeground;
                    ColorStateList progressTintList = new ColorStateList(progressStates, progressColorValues);
                    int[] trackColorValues = new int[4];
                    int[][] trackStates = {{android.R.attr.state_focused}, {android.R.attr.state_activated},
                            {android.R.attr.state_selected}, new int[0]};
                    trackColorValues[0] = ThemeUtils.withClampedAlpha(channelBorder, 54);
                    trackColorValues[1] = ThemeUtils.withClampedAlpha(badgeBorder, 34);
                    trackColorValues[2] = ThemeUtils.withClampedAlpha(badgeBorder, 44);
                    trackColorValues[3] = ThemeUtils.withClampedAlpha(textSecondary, 22);
                    ColorStateList progressBackgroundTintList = new ColorStateList(trackStates, trackColorValues);
                    // Only the constant state is kept, so each bind below creates its own drawable
                    // from it rather than sharing one instance between cells.
                    Drawable.ConstantState programBackgroundState = programBackground.getConstantState();
                    channelDrawable.getConstantState();
                    badgeDrawable.getConstantState();
                    ColorMath.blend(0.22F, textPrimary, textSecondary);
                    ColorMath.blend(0.04F, textPrimary, textSecondary);
                    // The holder carries the background state and three colour lists in the fields
                    // read back below: database, adapter, cache and store.
                    palette = new AppDaoImpl(11, programBackgroundState, titleTextColors, progressTintList, progressBackgroundTintList);
                    // Key and palette are stored together, so the next bind with the same key
                    // reuses this palette without resolving any attributes.
                    ThemeUtils.cachedConfigHolder = cacheKey;
                    ThemeUtils.cachedPaletteHolder = palette;
                }
            }
            if (palette == null) {
                programView.setBackgroundResource(ThemeUtils.getEffectiveThemeMode(programView.getContext()) == classicMode
                        ? R.drawable.programguide_item_program_background_classic
                        : R.drawable.programguide_item_program_background);
                ProgressBar fallbackProgress = programView.progress;
                Drawable progressDrawable = ContextCompat.getDrawable(programView.getContext(), R.drawable.progress_bar_gradient);
                // mutate gives this cell its own progress drawable state, so changes to one cell's
                // progress look do not reach other cells that use the resource.
                fallbackProgress.setProgressDrawable(progressDrawable != null ? progressDrawable.mutate() : null);
            } else {
                Drawable.ConstantState constantState = (Drawable.ConstantState) palette.database;
                // A new mutated drawable per cell keeps each cell's drawable state separate; a
                // missing constant state falls back to an empty GradientDrawable.
                programView.setBackground(constantState == null ? new GradientDrawable() : constantState.newDrawable(themedContext.getResources()).mutate());
                titleText.setTextColor((ColorStateList) palette.adapter);
                progressBar.setProgressTintList((ColorStateList) palette.cache);
                progressBar.setProgressBackgroundTintList((ColorStateList) palette.store);
            }
            programView.setClickable(row.isClickable);
            // Gap rows whose title is null or blank show the row title passed in instead.
            if (row.isGap && (displayTitle == null || StringsKt.isBlank(displayTitle))) {
                displayTitle = rowTitle;
            }
            // Only an empty string is replaced by the no-programme text; null is passed to setText
            // as is.
            String text = displayTitle != null && displayTitle.length() == 0
                    ? programView.getResources().getString(R.string.programguide_title_no_program) : displayTitle;
            long now = System.currentTimeMillis();
            // Future means the start is strictly after now; a row starting exactly now is not
            // future.
            programView.future = row.startsAtMillis > now;
            programView.title.setText(text);
            // The progress maximum uses the same range width as the cell width, so updateProgress
            // can measure elapsed time against it.
            int duration = GuideScheduleUtils.rangeWidth(row.startsAtMillis, row.endsAtMillis);
            programView.progress.setMax(duration);
            if (showProgress) {
                programView.updateProgress(System.currentTimeMillis());
            } else {
                programView.progress.setVisibility(View.GONE);
            }
            CharSequence displayText = programView.title.getText();
            String shownText;
            if (displayText != null) {
                shownText = displayText.toString();
            } else {
                shownText = null;
            }
            if (shownText == null) {
                shownText = "";
            }
            Math.ceil(programView.title.getPaint().measureText(shownText));
            String trimmed = StringsKt.trim((CharSequence) shownText).toString();
            // The minimum title width is the measured width of the first two characters after
            // trimming. For example, "  News" gives the width of "Ne", and a one-character title
            // gives its own width.
            String prefix = trimmed.length() >= 2 ? trimmed.substring(0, 2) : trimmed;
            programView.minTitleWidth = (int) (float) Math.ceil(programView.title.getPaint().measureText(prefix));
            // Title position is updated only once the cell has a laid-out, non-zero width.
            if (programView.isLaidOut() && programView.getWidth() > 0) {
                programView.updateTitlePosition();
            }
            // Re-reads the cell's drawable state so the state lists above pick up the new future
            // flag.
            programView.refreshDrawableState();
        }
        programView = this.guideItemView;
        if (programView != null) {
            // When the channel id has no position in the guide, a null channel is passed to
            // resolveFocusPolicy along with the row.
            Number channelPosition = guideData.getChannelPosition(channelId);
            programView.setRecordingState(keyHandler.resolveFocusPolicy(channelPosition != null ? guideData.getChannel(channelPosition.intValue()) : null, row));
        }
    }

    /**
     * Expects the row view passed in to be a ProgramGuideItemView, since bind casts itemView to
     * it.
     */
    public ProgramGuideViewHolder(View view) {
        super(view);
    }
}
