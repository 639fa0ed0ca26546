/*
 * Restyles an inflated Media3 player controls layout from the current theme's colour attributes.
 * applyControlsTheme finds the controls container and resolves palette colours through an AppTheme
 * wrapper. It derives translucent fills and strokes into a PlayerTheme, then walks fixed ID lists
 * to set selector backgrounds, state-list animators, tints, time-bar colours and label colours.
 * The public helpers below build those drawables and animators. A theme signature tag on the
 * container makes repeat calls cheap, and a ColorTag stored on each themed time bar lets
 * applyTimeBarFocusColor recolour it later when focus changes.
 */
package app.player.controls;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.DefaultTimeBar;

import com.albevo.wavetvplayer.R;

import app.color.ColorMath;
import app.support.AppUtils2;
import app.theme2.ThemeHelper;
import androidx.appcompat.view.ContextThemeWrapper;

/**
 * Re-applies the app theme to the Media3 player controls at runtime: button backgrounds, tints,
 * press/focus animations, time-bar colours and time labels.
 *
 * <p>{@link #applyControlsTheme(View)} can be called repeatedly; it skips the work when the
 * controls already carry the current theme signature.</p>
 */
public abstract class PlayerControlsTheme {

        // Action buttons that receive the rounded glass backgrounds.
        public static final int[] ACTION_BUTTON_IDS = {
                        R.id.btnAspectRatio,
                        R.id.btnAudio,
                        R.id.btnSpeed,
                        R.id.btnSubtitles,
                        R.id.btnAudioSettings,
                        R.id.restart_button_container,
                        R.id.btnPreviousEpisode,
                        R.id.btnNextEpisode,
                        R.id.btnQuality,
                        R.id.btnAudioOffset,
                        R.id.btnHistory,
                        R.id.btnFavorites,
                        R.id.btnRecord,
                        R.id.btn_live,
                        R.id.btnEPG,
                        R.id.btnVOD,
                        R.id.btnMultiScreen,
                        R.id.btnSettings,
        };

        /**
         * Transport buttons get oval backgrounds instead of rounded rectangles; exo_play_pause is
         * the one entry that receives no shared tint, so its icon keeps whatever colours it
         * already has.
         */
        public static final int[] TRANSPORT_BUTTON_IDS = {
                        R.id.btn_restart_program,
                        R.id.exo_rew,
                        R.id.exo_play_pause,
                        R.id.exo_ffwd,
        };

        // Time / status text views that should take the theme text palette.
        public static final int[] TIME_TEXT_IDS = {
                        R.id.tvProgramStartTime,
                        R.id.tvProgramEndTime,
                        R.id.tvScrubTime,
                        androidx.media3.ui.R.id.exo_position,
                        androidx.media3.ui.R.id.exo_duration,
        };

        /**
         * Repaints the player controls with the current theme.  Does nothing when the controls
         * already carry the current theme signature.
         */
        public static void applyControlsTheme(@NonNull View root) {
                // Accepts either the container itself or a view that contains it.
                View controlsRoot = root.getId() == R.id.controls_container
                                ? root
                                : root.findViewById(R.id.controls_container);
                // With no container there is nothing to theme and no signature is stored, so a
                // later call on an inflated layout still does the full pass.
                if (controlsRoot == null)
                        return;

                // The signature is a hash of the current theme configuration. When it equals the
                // Integer tag written at the end of an earlier full pass, the views below already
                // carry these colours and the method returns. A missing tag, or a tag of another
                // type, lets the pass run.
                int signature = ThemeHelper.themeConfigHash(controlsRoot.getContext());
                Object appliedSignature = controlsRoot.getTag(R.id.tag_player_controls_theme_signature);
                if (appliedSignature instanceof Integer && ((Integer) appliedSignature).intValue() == signature) {
                        return;
                }

                // Resolve the colours from an AppTheme wrapper with the current theme settings applied.
                Context hostContext = controlsRoot.getContext();
                // Colours are read from a fresh wrapper over AppTheme rather than the host's own
                // theme, and ThemeHelper.applyTheme runs on that wrapper's theme first so the
                // current theme settings are in place before any attribute is read.
                ContextThemeWrapper controlsThemeContext = new ContextThemeWrapper(hostContext, R.style.AppTheme);
                Resources.Theme neutralTheme = controlsThemeContext.getTheme();
                ThemeHelper.applyTheme(hostContext, neutralTheme);

                // Each resolve call falls back to the literal given as its third argument, so the
                // controls still get a full palette under a theme that lacks these attributes.
                int textPrimary = AppUtils2.resolveColorOrDefault(controlsThemeContext, R.attr.waveColorTextPrimary, 0xFFFFFFFF);
                int textSecondary = AppUtils2.resolveColorOrDefault(controlsThemeContext, R.attr.waveColorTextSecondary, 0xFFCCD2DC);
                int primaryDark = AppUtils2.resolveColorOrDefault(controlsThemeContext, R.attr.waveColorPrimaryDark, 0xFF08090D);
                int glassBackground = AppUtils2.resolveColorOrDefault(controlsThemeContext, R.attr.waveColorGlassBackground, 0x260B0B0E);
                int glassFocused = AppUtils2.resolveColorOrDefault(controlsThemeContext, R.attr.waveColorGlassFocused, 0x26FFFFFF);
                int glassPressed = AppUtils2.resolveColorOrDefault(controlsThemeContext, R.attr.waveColorGlassPressed, 0x3DFFFFFF);
                int glassDisabled = AppUtils2.resolveColorOrDefault(controlsThemeContext, R.attr.waveColorGlassDisabled, 0x140B0B0E);
                // Two fallbacks chain onto colours already resolved: cardSelected reuses
                // glassFocused, and below, accentSecondary reuses accent, so these lines must stay
                // after the colours they depend on.
                int cardSelected = AppUtils2.resolveColorOrDefault(controlsThemeContext, R.attr.waveColorCardSelected, glassFocused);
                int accent = AppUtils2.resolveColorOrDefault(controlsThemeContext, R.attr.waveColorAccent, 0xFF00B8D4);
                int accentSecondary = AppUtils2.resolveColorOrDefault(controlsThemeContext, R.attr.waveColorAccentSecondary, accent);

                // Derived fills and strokes for the control backgrounds.
                int darkGlass = ColorMath.withAlpha(ColorMath.blend(0.42f, primaryDark, glassBackground), 190);
                // Each state fill blends a theme glass colour with an accent and then applies a
                // fixed alpha, so focused (112), pressed (142) and selected (98) stay at these
                // alphas whatever alpha the theme attribute carried.
                int focusedGlass = ColorMath.withAlpha(ColorMath.blend(0.4f, glassFocused, accent), 112);
                int pressedGlass = ColorMath.withAlpha(ColorMath.blend(0.46f, glassPressed, accentSecondary), 142);
                int selectedGlass = ColorMath.withAlpha(ColorMath.blend(0.34f, cardSelected, accent), 98);
                int disabledGlass = ColorMath.withAlpha(glassDisabled, 92);
                int textOutline = ColorMath.withAlpha(textPrimary, 46);
                int accentStroke = ColorMath.withAlpha(accent, 238);
                int pillStroke = ColorMath.withAlpha(ColorMath.blend(0.26f, textSecondary, textPrimary), 224);
                // Unlike its neighbours, textHighlight keeps the blend's own alpha; it becomes
                // every pressed, focused, selected and activated entry of the tint below.
                int textHighlight = ColorMath.blend(0.18f, textPrimary, accent);
                int disabledStroke = ColorMath.withAlpha(textSecondary, 96);
                // All fourteen arguments are ints, so a swapped order still compiles; keep it
                // aligned with the PlayerTheme constructor.
                PlayerTheme theme = new PlayerTheme(accent, accentSecondary, darkGlass, focusedGlass, pressedGlass,
                                selectedGlass, disabledGlass, textOutline, accentStroke, textHighlight, textPrimary,
                                textSecondary, disabledStroke, pillStroke);

                // Container and cluster backgrounds.
                controlsRoot.setBackgroundResource(R.drawable.player_controls_scrim);
                // Optional groups are looked up by ID and skipped when the layout lacks them.
                View leftActions = controlsRoot.findViewById(R.id.controls_left_actions);
                if (leftActions != null) {
                        leftActions.setBackgroundResource(R.drawable.player_controls_group_background);
                }
                View playbackCluster = controlsRoot.findViewById(R.id.controls_playback_cluster);
                if (playbackCluster != null) {
                        playbackCluster.setBackgroundResource(R.drawable.player_playback_cluster_background);
                }

                // The episode-navigation group uses the same group background as the left actions.
                View episodeNavigation = controlsRoot.findViewById(R.id.episodeNavigationContainer);
                if (episodeNavigation != null) {
                        episodeNavigation.setBackgroundResource(R.drawable.player_controls_group_background);
                }

                // Shared tint for button icons and labels; the record button and play/pause keep
                // their own colours.
                int[][] states = new int[][] {
                                new int[] { -android.R.attr.state_enabled },
                                new int[] { android.R.attr.state_pressed, android.R.attr.state_focused },
                                new int[] { android.R.attr.state_pressed },
                                new int[] { android.R.attr.state_focused, android.R.attr.state_selected },
                                new int[] { android.R.attr.state_focused },
                                new int[] { android.R.attr.state_selected },
                                new int[] { android.R.attr.state_activated },
                                new int[] {},
                };
                // Parallel to states: colour i belongs to state set i, so both arrays must keep
                // the same length and order. A ColorStateList uses the first set the view's state
                // satisfies, so disabled is checked first and the empty set comes last as the
                // resting colour: secondary text at alpha 0x66 when disabled, primary text at 0xCC
                // at rest.
                int[] colors = new int[] {
                                ColorMath.withAlpha(textSecondary, 0x66),
                                textHighlight,
                                textHighlight,
                                textHighlight,
                                textHighlight,
                                textHighlight,
                                textHighlight,
                                ColorMath.withAlpha(textPrimary, 0xCC),
                };
                // A ColorStateList cannot be changed once built, so one instance backs every
                // tinted button.
                ColorStateList defaultTint = new ColorStateList(states, colors);

                // 1. Regular player buttons: pill background + press/focus tint.
                for (int id : ACTION_BUTTON_IDS) {
                        // IDs missing from this layout are skipped, so the same list serves
                        // layouts that hold only some of the buttons.
                        View button = controlsRoot.findViewById(id);
                        if (button == null)
                                continue;
                        // Each button gets its own selector instance because a drawable tracks the
                        // state of the single view it is set on; false selects the 12dp rounded
                        // rectangle.
                        button.setBackground(createButtonBackground(button.getContext(), false, theme));
                        // btnRecord gets a null tint; applyPressAnimation also sets disableRipple
                        // for it, which clears image tint and colour filter on it and on every
                        // ImageView below it.
                        applyPressAnimation(button, controlsRoot,
                                        button.getId() == R.id.btnRecord ? null : defaultTint);
                }

                // 2. Transport row: circular backgrounds; play/pause keeps its own tint.
                for (int id : TRANSPORT_BUTTON_IDS) {
                        View button = controlsRoot.findViewById(id);
                        if (button == null)
                                continue;
                        // true selects an oval, which takes no corner radius.
                        button.setBackground(createButtonBackground(button.getContext(), true, theme));
                        // With a null tint and disableRipple off, applyTint leaves play/pause
                        // colours untouched and only makes its children mirror its state.
                        applyPressAnimation(button, controlsRoot,
                                        button.getId() == R.id.exo_play_pause ? null : defaultTint);
                }

                // 3. Both progress bars: played = accent, buffered = secondary accent, unplayed = secondary text.
                int progressBarColor = ColorMath.withAlpha(accentSecondary, 0x70);
                // applyTimeBarTheme ignores a missing view or one that is not a DefaultTimeBar, so
                // no null check is needed here.
                applyTimeBarTheme(
                                controlsRoot.findViewById(R.id.exo_progress),
                                controlsRoot, accent, progressBarColor,
                                ColorMath.withAlpha(textSecondary, 0x3A));
                applyTimeBarTheme(
                                controlsRoot.findViewById(R.id.program_progress),
                                controlsRoot, accent, progressBarColor,
                                ColorMath.withAlpha(textSecondary, 0x3A));

                // 4. Time labels: start, end and duration use the secondary text colour, the rest the primary.
                for (int id : TIME_TEXT_IDS) {
                        // findViewById is generic, so the result is assigned to TextView with an
                        // implicit cast; each listed ID must be a TextView or the assignment
                        // throws ClassCastException.
                        TextView view = controlsRoot.findViewById(id);
                        if (view != null) {
                                // Start, end and duration labels take textSecondary; position and
                                // scrub time fall through to textPrimary.
                                boolean secondary = id == R.id.tvProgramStartTime
                                                || id == R.id.tvProgramEndTime
                                                || id == androidx.media3.ui.R.id.exo_duration;
                                view.setTextColor(secondary ? textSecondary : textPrimary);
                        }
                }
                TextView playbackInfoPill = controlsRoot.findViewById(R.id.tvPlaybackInfoPill);
                if (playbackInfoPill != null) {
                        // The info pill uses the 10dp rounded pill background with the theme's
                        // pill stroke.
                        playbackInfoPill.setBackground(createPillBackground(playbackInfoPill.getContext(), theme));
                        playbackInfoPill.setTextColor(textPrimary);
                }

                // The seek preview is searched from root, not controlsRoot, so it is found even
                // when it sits outside the controls container.
                View seekPreview = root.findViewById(R.id.vodSeekPreviewOverlay);
                if (seekPreview != null) {
                        seekPreview.setBackgroundResource(R.drawable.player_controls_scrim);

                        View previewTimeBar = root.findViewById(R.id.vodSeekPreviewTimeBar);
                        if (previewTimeBar instanceof DefaultTimeBar) {
                                // The preview bar gets colours only: no ColorTag, no animator and
                                // no focus, so applyTimeBarFocusColor leaves it alone. Buffered
                                // here is theme.accent at alpha 0x68 instead of the
                                // accentSecondary value the main bars use.
                                DefaultTimeBar timeBar = (DefaultTimeBar) previewTimeBar;
                                timeBar.setPlayedColor(accent);
                                timeBar.setScrubberColor(accent);
                                timeBar.setBufferedColor(ColorMath.withAlpha(theme.accent, 0x68));
                                timeBar.setUnplayedColor(ColorMath.withAlpha(textSecondary, 0x36));
                                timeBar.setBackground(null);
                                timeBar.setStateListAnimator(null);
                                timeBar.setFocusable(false);
                        }

                        TextView elapsed = root.findViewById(R.id.tvVodSeekPreviewElapsed);
                        if (elapsed != null) {
                                elapsed.setTextColor(textPrimary);
                        }

                        TextView duration = root.findViewById(R.id.tvVodSeekPreviewDuration);
                        if (duration != null) {
                                duration.setTextColor(textSecondary);
                        }

                        TextView remaining = root.findViewById(R.id.tvVodSeekPreviewRemaining);
                        if (remaining != null) {
                                remaining.setBackground(createPillBackground(remaining.getContext(), theme));
                                remaining.setTextColor(textPrimary);
                        }
                }

                // The signature is written last, so a pass that throws part way leaves no tag and
                // the next call repaints everything.
                controlsRoot.setTag(R.id.tag_player_controls_theme_signature, Integer.valueOf(signature));
        }

        /** Applies the tint to the view and its children; children mirror their parent's state. */
        public static void applyTint(@NonNull View view, @Nullable ColorStateList tint, boolean clearDirectTint,
                        boolean disableRipple) {
                // Views reached by recursion copy their parent's drawable state, so an icon or
                // label inside a button shows pressed or focused when the button does; the button
                // itself is called with clearDirectTint true and keeps its own state.
                if (!clearDirectTint) {
                        view.setDuplicateParentStateEnabled(true);
                }
                // disableRipple is passed down unchanged, so for btnRecord every ImageView in its
                // subtree loses its tint list and colour filter and keeps its drawable's own
                // colours.
                if (disableRipple && view instanceof ImageView) {
                        ImageView imageView = (ImageView) view;
                        imageView.setImageTintList(null);
                        imageView.clearColorFilter();
                } else if (tint != null) {
                        // A TextView takes the tint as text colour only when reached as a child;
                        // one passed directly with clearDirectTint true keeps its text colour.
                        if (view instanceof ImageView) {
                                ((ImageView) view).setImageTintList(tint);
                        } else if (view instanceof TextView && !clearDirectTint) {
                                ((TextView) view).setTextColor(tint);
                        }
                }

                // Recurses through the whole subtree with clearDirectTint false, so every
                // descendant at any depth follows the button's state.
                if (view instanceof ViewGroup) {
                        ViewGroup group = (ViewGroup) view;
                        for (int index = 0; index < group.getChildCount(); index++) {
                                applyTint(group.getChildAt(index), tint, false, disableRipple);
                        }
                }
        }

        /**
         * Gives a button a scale and elevation response to its state, then tints its content. The
         * ancestor walk turns off clipping on each ViewGroup from the button's parent up to
         * controlsRoot so the enlarged button and its raised shadow are not cut off. If
         * controlsRoot is not an ancestor, the walk goes on until the parent is no longer a
         * ViewGroup.
         */
        public static void applyPressAnimation(@NonNull View button, @NonNull View controlsRoot,
                        @Nullable ColorStateList statefulTint) {
                ViewParent hierarchyParent = button.getParent();
                while (hierarchyParent instanceof ViewGroup) {
                        ViewGroup parent = (ViewGroup) hierarchyParent;
                        parent.setClipChildren(false);
                        parent.setClipToPadding(false);
                        if (parent == controlsRoot) {
                                break;
                        }
                        hierarchyParent = parent.getParent();
                }

                // A StateListAnimator runs the animator of the first matching state set, so the
                // order follows the background selector: disabled first, pressed before focused,
                // the empty set last. Focus lifts most, to scale 1.025 with 4dp over 145ms; a
                // press shrinks to 0.98 with 3dp over a quicker 80ms.
                StateListAnimator animator = new StateListAnimator();
                animator.addState(new int[] { -android.R.attr.state_enabled },
                                createPressAnimator(button, 1.0f, 0.0f, 100));
                animator.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_focused },
                                createPressAnimator(button, 0.98f, 3.0f, 80));
                animator.addState(new int[] { android.R.attr.state_pressed },
                                createPressAnimator(button, 0.98f, 3.0f, 80));
                animator.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_selected },
                                createPressAnimator(button, 1.025f, 4.0f, 145));
                animator.addState(new int[] { android.R.attr.state_focused },
                                createPressAnimator(button, 1.025f, 4.0f, 145));
                animator.addState(new int[] { android.R.attr.state_selected },
                                createPressAnimator(button, 1.012f, 3.0f, 130));
                animator.addState(new int[] { android.R.attr.state_activated },
                                createPressAnimator(button, 1.012f, 3.0f, 130));
                // The rest state animates back to scale 1 and zero elevation, undoing whichever
                // state ran before.
                animator.addState(new int[] {}, createPressAnimator(button, 1.0f, 0.0f, 130));
                button.setStateListAnimator(animator);
                // clearDirectTint true keeps the button's own state independent of its parent;
                // only btnRecord gets disableRipple.
                applyTint(button, statefulTint, true, button.getId() == R.id.btnRecord);
        }

        // ====================================================================
        // Internal helpers
        // ====================================================================

        /**
         * Builds a per-state pill (regular glass) or circle (transport) selector.
         *
         * @param circular {@code true} for the play / restart / rewind / forward row.
         */
        @NonNull
        public static StateListDrawable createButtonBackground(@NonNull Context context, boolean circular,
                        @NonNull PlayerTheme theme) {
                // States read PlayerTheme fields as follows: pressed fills with pressedFill,
                // focused with focusedFill, selected and activated with selectedFill, all stroked
                // with activeStroke; the rest state uses fillBase at alpha 0x26 with
                // restingStroke.
                int accent = theme.fillBase;
                int focusAccent = theme.selectedFill;
                int controlFill = theme.focusedFill;
                int disabledFill = theme.disabledFill;
                int glassFill = theme.pressedFill;
                int stroke = theme.activeStroke;
                int disabledStroke = theme.disabledStroke;
                int normalFill = ColorMath.withAlpha(accent, 0x26);
                // The resting stroke is slightly stronger on circles (alpha 0x26) than on pills
                // (0x1F).
                int normalStroke = ColorMath.withAlpha(theme.restingStroke, circular ? 0x26 : 0x1F);

                StateListDrawable selector = new StateListDrawable();
                // The disabled fill and stroke are both taken to alpha 0x14, well below every
                // other state.
                selector.addState(new int[] { -android.R.attr.state_enabled },
                                createRoundedBackground(context, circular, ColorMath.withAlpha(disabledFill, 0x14),
                                                ColorMath.withAlpha(disabledStroke, 0x14), 1.0f));
                // The first matching set wins, so a focused and selected button shows the focused
                // fill with a 2dp stroke, not the selected fill with its 1dp stroke.
                selector.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_focused },
                                createRoundedBackground(context, circular, glassFill, stroke, 2.0f));
                selector.addState(new int[] { android.R.attr.state_pressed },
                                createRoundedBackground(context, circular, glassFill, stroke, 2.0f));
                selector.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_selected },
                                createRoundedBackground(context, circular, controlFill, stroke, 2.0f));
                selector.addState(new int[] { android.R.attr.state_focused },
                                createRoundedBackground(context, circular, controlFill, stroke, 2.0f));
                selector.addState(new int[] { android.R.attr.state_selected },
                                createRoundedBackground(context, circular, focusAccent, stroke, 1.0f));
                selector.addState(new int[] { android.R.attr.state_activated },
                                createRoundedBackground(context, circular, focusAccent, stroke, 1.0f));
                selector.addState(new int[] {}, createRoundedBackground(context, circular, normalFill,
                                normalStroke, 1.0f));
                return selector;
        }

        @NonNull
        public static GradientDrawable createRoundedBackground(@NonNull Context context, boolean circular,
                        int fillColor, int strokeColor, float strokeDp) {
                GradientDrawable background = new GradientDrawable();
                // Ovals ignore corner radius, so a radius is set only for the rectangle.
                background.setShape(circular ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
                background.setColor(fillColor);
                // The stroke width is whole pixels from dpToPx: a 2dp stroke at density 1.5
                // becomes round(3.0) = 3px.
                background.setStroke(dpToPx(strokeDp, context), strokeColor);
                if (!circular) {
                        background.setCornerRadius(dpToPx(12f, context));
                }
                return background;
        }

        @NonNull
        public static AnimatorSet createPressAnimator(@NonNull View button, float scale, float elevationDp,
                        long durationMillis) {
                AnimatorSet set = new AnimatorSet();
                // Single-value ofFloat animates from the view's current value to the target, so a
                // state change midway continues from where the last animation stopped. Scale X and
                // Y move together so the button grows evenly.
                set.playTogether(
                                ObjectAnimator.ofFloat(button, View.SCALE_X, scale),
                                ObjectAnimator.ofFloat(button, View.SCALE_Y, scale),
                                ObjectAnimator.ofFloat(button, View.TRANSLATION_Z,
                                                dpToPx(elevationDp, button.getContext())));
                // The one duration applies to all three child animators.
                set.setDuration(durationMillis);
                return set;
        }

        /** Vertical scale + translationZ animation for the time bars. */
        @NonNull
        public static AnimatorSet createElevationAnimator(@NonNull View view, float scale, float elevationDp,
                        long durationMillis) {
                AnimatorSet set = new AnimatorSet();
                // Only SCALE_Y is animated, so a time bar grows thicker without getting wider.
                set.playTogether(
                                ObjectAnimator.ofFloat(view, View.SCALE_Y, scale),
                                ObjectAnimator.ofFloat(view, View.TRANSLATION_Z,
                                                dpToPx(elevationDp, view.getContext())));
                set.setDuration(durationMillis);
                return set;
        }

        @NonNull
        public static GradientDrawable createPillBackground(@NonNull Context context, @NonNull PlayerTheme theme) {
                // The pill fill is fillBase at alpha 0xE0, far more opaque than the 0x26 resting
                // button fill; its 1dp border uses the theme's pill stroke.
                int fill = ColorMath.withAlpha(theme.fillBase, 0xE0);
                int border = theme.pillStroke;
                GradientDrawable background = new GradientDrawable();
                background.setShape(GradientDrawable.RECTANGLE);
                background.setColor(fill);
                background.setCornerRadius(dpToPx(10f, context));
                background.setStroke(dpToPx(1f, context), border);
                return background;
        }

        public static int dpToPx(float dp, @NonNull Context context) {
                // Math.round on a float returns an int and rounds halves up: 1dp at density 1.5
                // gives 2px, 10dp at 2.625 gives round(26.25) = 26px, and 0dp gives 0.
                return Math.round(dp * context.getResources().getDisplayMetrics().density);
        }

    /* -------- DefaultTimeBar focus-color plumbing -------- */

        public static void applyTimeBarTheme(@Nullable View candidate, @NonNull View controlsRoot,
            int accent, int buffered, int unplayed) {
        // Returns quietly on null or any other view type, so callers can pass findViewById results
        // straight in.
        if (!(candidate instanceof DefaultTimeBar)) return;
        DefaultTimeBar timeBar = (DefaultTimeBar) candidate;
        timeBar.setPlayedColor(accent);
        timeBar.setScrubberColor(accent);
        timeBar.setBufferedColor(buffered);
        timeBar.setUnplayedColor(unplayed);
        timeBar.setBackground(null);
        // The accent is stored as the base colour so applyTimeBarFocusColor can later switch
        // between it and its focused variant without resolving the theme again.
        timeBar.setTag(R.id.tag_player_controls_timebar_palette, new ColorTag(accent));
        // This is the same clipping walk as in applyPressAnimation: the bar scales up to 1.15
        // vertically and is raised, so ancestors up to controlsRoot must not clip it.
        ViewParent p = timeBar.getParent();
        while (p instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) p;
            vg.setClipChildren(false);
            vg.setClipToPadding(false);
            if (vg == controlsRoot) break;
            p = vg.getParent();
        }
        // Unlike the buttons, the bar has no combined pressed and focused set; pressed comes
        // before focused, so a press on a focused bar takes the 1.15 scale.
        StateListAnimator timeBarAnimator = new StateListAnimator();
        timeBarAnimator.addState(
                new int[] { -android.R.attr.state_enabled },
                createElevationAnimator(timeBar, 1.0f, 0.0f, 100));
        timeBarAnimator.addState(
                new int[] { android.R.attr.state_pressed },
                createElevationAnimator(timeBar, 1.15f, 2.0f, 90));
        timeBarAnimator.addState(
                new int[] { android.R.attr.state_focused },
                createElevationAnimator(timeBar, 1.12f, 2.0f, 130));
        timeBarAnimator.addState(
                new int[] { android.R.attr.state_selected },
                createElevationAnimator(timeBar, 1.08f, 1.0f, 120));
        timeBarAnimator.addState(
                new int[] {},
                createElevationAnimator(timeBar, 1.0f, 0.0f, 120));
        timeBar.setStateListAnimator(timeBarAnimator);
        // Runs after the tag is set, so the played and scrubber colour match the bar's focus at
        // once; without it a bar that already has focus would keep the plain accent set above
        // until its next focus change.
        applyTimeBarFocusColor(timeBar, timeBar.hasFocus());
    }

    /**
     * Does nothing unless applyTimeBarTheme has stored a ColorTag on the bar, so calling it before
     * theming, or on the seek preview bar, has no effect. When focused is false it restores the
     * stored base colour exactly.
     */
    public static void applyTimeBarFocusColor(@Nullable View candidate, boolean focused) {
        if (!(candidate instanceof DefaultTimeBar)) return;
        DefaultTimeBar timeBar = (DefaultTimeBar) candidate;
        Object tag = timeBar.getTag(R.id.tag_player_controls_timebar_palette);
        if (!(tag instanceof ColorTag)) return;
        int base = ((ColorTag) tag).color;
        // Darken the played/scrubber colour while the time bar has focus.
        int color = focused ? ColorMath.blend(0.18f, base, 0xFF000000) : base;
        // Played and scrubber are recoloured together so the thumb matches the filled track;
        // buffered and unplayed colours stay as applyTimeBarTheme set them.
        timeBar.setPlayedColor(color);
        timeBar.setScrubberColor(color);
    }

}
