/*
 * Drives a subtitle appearance screen built as an accordion of seven sections: five lists of
 * choices and two opacity rows, each tied to one field of a SubtitleSettings loaded from
 * preferences. Every change, whether a picked choice or an opacity step, updates settings,
 * refreshes the section, restyles the preview text and saves through savePreferences, which then
 * notifies onChanged or restyles subtitleView directly. expandSection keeps a single section open
 * at a time and animates option list heights. restoreFocus walks a fallback chain of views, and
 * completeStart removes the focus listener and calls onClose.
 */
package app.subtitle;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.SubtitleView;

import app.focus.FocusChangeDispatcher;
import app.onboarding.callbacks.LoadingViewUpdater;
import app.playback.DialogStyler;
import app.sports.KeyDispatcher;
import app.ui.ClickDispatcher;
import ui.DialogUtils;
import app.database.adapters.AppDaoImpl;
import app.epg3.KeyHandler;

import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

public final class SubtitleAppearanceController {
    public final Activity activity;
    public final SubtitleView subtitleView;
    public final Runnable onChanged;
    public final Runnable onClose;
    public final SharedPreferences preferences;
    public final SubtitleSettings settings;
    public final LinearLayout accordionContainer;
    public final FrameLayout previewHolder;
    public final FrameLayout previewStage;
    public final TextView previewText;
    public final TextView customPositionHint;
    public final ImageButton closeButton;
    /**
     * Section rows in the order addSection created them, so index 0 is the position section, which
     * restoreFocus uses as a fallback.
     */
    public final ArrayList sections = new ArrayList();
    public final FocusChangeDispatcher retryFocus = new FocusChangeDispatcher(this, 10);
    /**
     * The one section whose options are open, or null; expandSection swaps or clears it, and
     * restoreFocus tries its header.
     */
    public SubtitleOptionRow expandedSection;
    /**
     * Option row chosen for the custom position; restoreFocus tries it before any section header.
     */
    public View focusTarget;
    /**
     * Assigned outside these methods; completeStart removes retryFocus from it only while it is
     * alive, then drops the reference.
     */
    public ViewTreeObserver treeObserver;
    public boolean observerRegistered;
    public int focusRetries = 0;
    /** Key code of a close key whose key up the dialog's key listener still has to swallow. */
    public int suppressedCloseKeyUp = android.view.KeyEvent.KEYCODE_UNKNOWN;

    /**
     * Settings come from the appearance preferences, so the screen opens on the last saved values.
     * Section types 0 to 6 are added in a fixed order matching getSettingValue, and the preview is
     * styled once before the layout task is posted.
     */
    public SubtitleAppearanceController(
            Activity activity,
            View root,
            SubtitleView subtitleView,
            Runnable onChanged,
            Runnable onClose
    ) {
        this.activity = activity;
        this.subtitleView = subtitleView;
        this.onChanged = onChanged;
        this.onClose = onClose;
        preferences = SubtitleAppearanceHelper.appearancePreferences(activity);
        settings = SubtitleSettings.load(preferences);
        accordionContainer = (LinearLayout) SubtitleAppearanceHelper.findRequiredView(R.id.subtitleAppearanceAccordionContainer, root);
        previewHolder = (FrameLayout) SubtitleAppearanceHelper.findRequiredView(R.id.subtitleAppearancePreviewHolder, root);
        previewStage = (FrameLayout) SubtitleAppearanceHelper.findRequiredView(R.id.subtitlePreviewStage, root);
        previewText = (TextView) SubtitleAppearanceHelper.findRequiredView(R.id.subtitleAppearancePreview, root);
        customPositionHint = (TextView) SubtitleAppearanceHelper.findRequiredView(R.id.subtitleCustomPositionHint, root);
        closeButton = (ImageButton) SubtitleAppearanceHelper.findRequiredView(R.id.btnSubtitleAppearanceClose, root);
        addOptions(
                SubtitleAppearanceHelper.positionOptions(),
                0,
                R.string.subtitle_position_option_label);
        addOptions(
                SubtitleAppearanceHelper.sizeOptions(),
                1,
                R.string.subtitle_size_label);
        addOptions(
                SubtitleAppearanceHelper.fontOptions(),
                2,
                R.string.subtitle_font_label);
        addOptions(
                SubtitleAppearanceHelper.colorOptions(),
                3,
                R.string.subtitle_color_label);
        addOpacitySlider(4, R.string.subtitle_text_opacity_label);
        addOptions(
                SubtitleAppearanceHelper.backgroundOptions(),
                5,
                R.string.subtitle_background_label);
        addOpacitySlider(6, R.string.subtitle_background_opacity_label);
        updatePreview();
        previewHolder.post(new SubtitleLayoutTask(this, 1));
        previewStage.setOnKeyListener(new KeyHandler(this, 11));
    }

    /**
     * Collapses a row's option list over 160 ms by animating its height down to 0, fading it out
     * and turning the chevron back to 0 degrees. A running animator is cancelled first; the field
     * is cleared before cancel, so the row never points at a cancelled animator. A list that is
     * not visible is left alone, and focusOption then only moves focus to the header.
     */
    public static void collapseSection(SubtitleOptionRow row, boolean focusOption) {
        LinearLayout optionList = row.container;
        View header = row.view;
        ValueAnimator current = row.expandAnimator;
        if (current != null) {
            row.expandAnimator = null;
            current.cancel();
        }
        if (optionList.getVisibility() != View.VISIBLE) {
            if (focusOption) {
                header.requestFocus();
            }
            return;
        }
        optionList.animate().cancel();
        // Starts from at least 1 pixel, so a list that has not been laid out yet still gets a
        // nonzero animation range.
        ValueAnimator animator = ValueAnimator.ofInt(Math.max(optionList.getHeight(), 1), 0);
        row.expandAnimator = animator;
        animator.setDuration(160L);
        animator.addUpdateListener(new HeightAnimatorListener(optionList, 1));
        animator.addListener(new ExpandAnimatorListener(row, optionList, 1));
        animator.start();
        optionList.animate().alpha(0f).setDuration(160L).start();
        row.indicator.animate().rotation(0f).setDuration(160L).start();
        if (focusOption) {
            header.requestFocus();
        }
    }

    /**
     * Builds one choice section: each SubtitleOption becomes an inflated row, using the swatch
     * layout when it carries a color and the plain text layout otherwise, wrapped in a
     * ChoiceOption whose value is the option id that onOptionSelected later stores.
     */
    public final void addOptions(ArrayList options, int type, int titleRes) {
        SubtitleOptionRow section = addSection(type, titleRes);
        for (Object entry : options) {
            SubtitleOption option = (SubtitleOption) entry;
            LayoutInflater inflater = LayoutInflater.from(activity);
            boolean usesColorLayout = option.hasColor;
            int layoutResId = R.layout.item_subtitle_appearance_text_option;
            View itemView = inflater.inflate(
                    usesColorLayout ? R.layout.item_subtitle_appearance_color_option : layoutResId,
                    section.container,
                    false);
            View swatchView = usesColorLayout
                    ? itemView.findViewById(R.id.subtitleColorSwatch)
                    : null;
            TextView labelView = usesColorLayout
                    ? itemView.findViewById(R.id.subtitleColorLabel)
                    : itemView.findViewById(R.id.subtitleTextOptionLabel);
            ImageView checkView = usesColorLayout
                    ? itemView.findViewById(R.id.subtitleColorCheckmark)
                    : itemView.findViewById(R.id.subtitleTextOptionCheckmark);
            labelView.setText(option.labelRes);
            if (usesColorLayout) {
                int color = option.color;
                Drawable background = swatchView.getBackground();
                // mutate gives this row its own drawable state, so tinting one swatch does not
                // recolor other rows inflated from the same resource.
                if (background instanceof GradientDrawable) {
                    ((GradientDrawable) background.mutate()).setColor(color);
                } else {
                    swatchView.setBackgroundColor(color);
                }
            }
            // Rows whose layout has no id get a generated one, so each such row has a distinct id.
            if (itemView.getId() == View.NO_ID) {
                itemView.setId(View.generateViewId());
            }
            ChoiceOption choice =
                    new ChoiceOption(option.id, itemView, checkView);
            section.items.add(choice);
            itemView.setOnClickListener(new ClickDispatcher(this, section, choice, 28));
            itemView.setOnKeyListener(new KeyDispatcher(this, section, choice, 11));
            DialogUtils.stylePanels(
                    itemView,
                    usesColorLayout ? R.id.subtitleColorLabel : R.id.subtitleTextOptionLabel);
            section.container.addView(itemView);
        }
        // Refresh runs once, after every row is in the container.
        section.refresh();
    }

    /**
     * Builds an opacity section holding one slider row; the same section object goes to its key
     * and click listeners.
     */
    public final void addOpacitySlider(int type, int titleRes) {
        SubtitleOptionRow section = addSection(type, titleRes);
        LayoutInflater inflater = LayoutInflater.from(activity);
        ViewGroup parent = section.container;
        View itemView = inflater.inflate(R.layout.item_subtitle_appearance_opacity, parent, false);
        if (itemView.getId() == View.NO_ID) {
            itemView.setId(View.generateViewId());
        }
        TextView valueView = itemView.findViewById(R.id.subtitleOpacityValue);
        ProgressBar progressView = itemView.findViewById(R.id.subtitleOpacityProgress);
        section.opacityHolder = new AppDaoImpl(itemView, valueView, progressView, 13);
        itemView.setOnKeyListener(new SubtitleKeyListener(this, section, 0));
        itemView.setOnClickListener(new SubtitleClickListener(this, section, 0));
        DialogStyler.padCompactRow(itemView);
        section.container.addView(itemView);
        section.refresh();
    }

    /**
     * Restyles the preview from settings alone and reads no preferences, so callers update
     * settings first. Size choices 1, 2 and 3 give 16, 20 and 26 sp, and any other value gives 18
     * sp; for example, size 0 renders at 18 sp.
     */
    public final void updatePreview() {
        float textSizeSp;
        if (settings.size == 1) {
            textSizeSp = 16f;
        } else if (settings.size == 2) {
            textSizeSp = 20f;
        } else if (settings.size == 3) {
            textSizeSp = 26f;
        } else {
            textSizeSp = 18f;
        }
        previewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        previewText.setTextColor(
                SubtitleAppearanceHelper.applyOpacity(
                        SubtitleAppearanceHelper.colorForOption(settings.textColor), settings.textOpacity));
        previewText.setTypeface(SubtitleAppearanceHelper.typefaceForOption(settings.font));

        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(SubtitleAppearanceHelper.dpToPx(7f, activity));
        int backgroundColor;
        // Background choice 1 is transparent, 2 is black at alpha 128, 3 is opaque black, and any
        // other value uses the media3 default caption background; the result then goes through
        // applyOpacity with backgroundOpacity.
        if (settings.background == 1) {
            backgroundColor = Color.TRANSPARENT;
        } else if (settings.background == 2) {
            backgroundColor = Color.argb(128, 0, 0, 0);
        } else if (settings.background == 3) {
            backgroundColor = Color.BLACK;
        } else {
            backgroundColor = CaptionStyleCompat.DEFAULT.backgroundColor;
        }
        bg.setColor(
                SubtitleAppearanceHelper.applyOpacity(backgroundColor, settings.backgroundOpacity));
        previewText.setBackground(bg);

        // Position choice 3 is the custom position: only then is the hint shown and the stage made
        // focusable, and every other choice makes the stage not focusable.
        boolean customPosition = settings.position == 3;
        customPositionHint.setVisibility(customPosition ? View.VISIBLE : View.GONE);
        previewStage.setFocusable(customPosition);
        previewStage.setFocusableInTouchMode(customPosition);
        previewStage.post(new SubtitleLayoutTask(this, 2));
    }

    /**
     * Returns the stored choice for a choice section type; the opacity types 4 and 6 and any
     * unknown type return 0.
     */
    public final int getSettingValue(int type) {
        // Section types: 0 position, 1 size, 2 font, 3 text color, 4 text opacity,
        // 5 background, 6 background opacity.
        if (type == 0) {
            return settings.position;
        }
        if (type == 1) {
            return settings.size;
        }
        if (type == 2) {
            return settings.font;
        }
        if (type == 3) {
            return settings.textColor;
        }
        if (type == 5) {
            return settings.background;
        }
        return 0;
    }

    /**
     * Steps an opacity by delta: type 4 changes textOpacity, and every other type changes
     * backgroundOpacity, each passed through clampInt with bounds 0 and 100. The row refresh comes
     * before the preview update and the save.
     */
    public final void adjustValue(SubtitleOptionRow row, int delta) {
        if (row.type == 4) {
            settings.textOpacity =
                    SubtitleAppearanceHelper.clampInt(settings.textOpacity + delta, 0, 100);
        } else {
            settings.backgroundOpacity =
                    SubtitleAppearanceHelper.clampInt(settings.backgroundOpacity + delta, 0, 100);
        }
        row.refresh();
        updatePreview();
        savePreferences();
    }

    /**
     * Inflates one section into the accordion and registers it in sections. Every section comes
     * from the same layout, so the header's layout id would repeat; a freshly generated id keeps
     * each header distinct.
     */
    public final SubtitleOptionRow addSection(int type, int titleRes) {
        View itemView = LayoutInflater.from(activity)
                .inflate(R.layout.item_subtitle_appearance_section, accordionContainer, false);
        View header = itemView.findViewById(R.id.subtitleAppearanceSectionHeader);
        header.setId(View.generateViewId());
        TextView title = itemView.findViewById(R.id.subtitleAppearanceSectionTitle);
        TextView summary = itemView.findViewById(R.id.subtitleAppearanceSectionSummary);
        ImageView chevron = itemView.findViewById(R.id.subtitleAppearanceSectionChevron);
        LinearLayout optionContainer =
                itemView.findViewById(R.id.subtitleAppearanceSectionOptions);
        title.setText(titleRes);
        DialogStyler.padCompactRow(header);
        SubtitleOptionRow row =
                new SubtitleOptionRow(this, type, header, summary, chevron, optionContainer);
        header.setOnClickListener(new SubtitleClickListener(this, row, 1));
        header.setOnKeyListener(new SubtitleKeyListener(this, row, 1));
        sections.add(row);
        accordionContainer.addView(itemView);
        return row;
    }

    /**
     * Attempts focus only on a non-null view that is shown, enabled and focusable; it returns
     * false otherwise, or when requestFocus refuses.
     */
    public static boolean requestFocusIfShown(View view) {
        return view != null
                && view.isShown()
                && view.isEnabled()
                && view.isFocusable()
                && view.requestFocus();
    }

    /**
     * Runs when the dialog is dismissed (DismissListener kind 13): removes the focus listener that
     * the dialog's show handler added to treeObserver, then tells the owner through onClose.
     */
    public final void completeStart() {
        final ViewTreeObserver observer = treeObserver;
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalFocusChangeListener(retryFocus);
        }
        treeObserver = null;
        if (onClose != null) {
            onClose.run();
        }
    }

    /**
     * Saves first, then gives focus to the first view that accepts it: the custom position option
     * row, the open section's header, the first section's header, and finally the close button.
     */
    public final void restoreFocus() {
        savePreferences();
        if (requestFocusIfShown(focusTarget)) {
            return;
        }
        if (expandedSection != null && requestFocusIfShown(expandedSection.view)) {
            return;
        }
        if (!sections.isEmpty()
                && requestFocusIfShown(((SubtitleOptionRow) sections.get(0)).view)) {
            return;
        }
        requestFocusIfShown(closeButton);
    }

    /**
     * Writes all nine settings under the same keys SubtitleSettings.load reads; apply updates the
     * in-memory preferences at once and writes to disk in the background. Then onChanged runs if
     * given; only without it is subtitleView restyled directly, and with neither, nothing else
     * happens.
     */
    public final void savePreferences() {
        preferences.edit()
                .putInt("pref_subtitle_size", settings.size)
                .putInt("pref_subtitle_background", settings.background)
                .putInt("pref_subtitle_text_color", settings.textColor)
                .putInt("pref_subtitle_font", settings.font)
                .putInt("pref_subtitle_position", settings.position)
                .putInt("pref_subtitle_text_opacity", settings.textOpacity)
                .putInt("pref_subtitle_background_opacity", settings.backgroundOpacity)
                .putFloat("pref_subtitle_custom_position_x", settings.customPositionX)
                .putFloat("pref_subtitle_custom_position_y", settings.customPositionY)
                .apply();
        if (onChanged != null) {
            onChanged.run();
        } else if (subtitleView != null) {
            SubtitleAppearanceHelper.applyAppearance(activity, subtitleView, false);
        }
    }

    /**
     * Stores the picked choice in the field for the row's type. Only position goes through
     * validateOptionIndex, the others are stored as given, and types 4 and 6 set no field here.
     * Refresh, preview and save then run in the same order as in adjustValue.
     */
    public final void onOptionSelected(SubtitleOptionRow row, ChoiceOption item) {
        int type = row.type;
        int value = item.value;
        if (type == 0) {
            settings.position = SubtitleAppearanceHelper.validateOptionIndex(value);
        } else if (type == 1) {
            settings.size = value;
        } else if (type == 2) {
            settings.font = value;
        } else if (type == 3) {
            settings.textColor = value;
        } else if (type == 5) {
            settings.background = value;
        }
        row.refresh();
        updatePreview();
        savePreferences();
        // Custom position: move focus to the preview stage.
        if (type == 0 && value == 3) {
            // The option row becomes focusTarget, so restoreFocus can return to it; the stage is
            // made focusable here as well, before the task posted 80 ms later runs.
            focusTarget = item.view;
            FrameLayout stage = previewStage;
            stage.setFocusable(true);
            stage.setFocusableInTouchMode(true);
            stage.postDelayed(new LoadingViewUpdater(stage, 1), 80L);
        }
    }

    /**
     * Toggles a section: choosing the open one collapses it and refocuses its header, while
     * choosing another collapses the previous one without moving focus and opens this one.
     */
    public final void expandSection(SubtitleOptionRow row) {
        if (expandedSection == row) {
            collapseSection(row, true);
            expandedSection = null;
            return;
        }
        SubtitleOptionRow previous = expandedSection;
        expandedSection = row;
        if (previous != null) {
            collapseSection(previous, false);
        }
        LinearLayout optionList = row.container;
        ValueAnimator current = row.expandAnimator;
        if (current != null) {
            row.expandAnimator = null;
            current.cancel();
        }
        optionList.animate().cancel();
        // The list must be visible and at wrap_content to be measured; it starts transparent, so
        // the fade-in begins from alpha 0.
        optionList.setVisibility(View.VISIBLE);
        optionList.setAlpha(0.0f);
        optionList.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Measures at the header width (at least 1 pixel) with unbounded height to learn the full
        // height the list will grow to.
        optionList.measure(
                View.MeasureSpec.makeMeasureSpec(Math.max(row.view.getWidth(), 1), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] heights = new int[]{0, optionList.getMeasuredHeight()};
        ViewGroup.LayoutParams layoutParams = optionList.getLayoutParams();
        // Height is then pinned to 0, so the animator grows it from 0 to the measured height, for
        // example from 0 to 240 pixels for a list measuring 240.
        layoutParams.height = 0;
        optionList.setLayoutParams(layoutParams);
        ValueAnimator animator = ValueAnimator.ofInt(heights);
        row.expandAnimator = animator;
        animator.setDuration(160L);
        animator.addUpdateListener(new HeightAnimatorListener(optionList, 0));
        animator.addListener(new ExpandAnimatorListener(row, optionList, 0));
        animator.start();
        optionList.animate().alpha(1.0f).setDuration(160L).start();
        // The chevron turns to 180 degrees while open; collapseSection turns it back to 0.
        row.indicator.animate().rotation(180.0f).setDuration(160L).start();
    }
}
