/*
 * Responds to a loaded playlist list for a PlaylistSettingsFragment in one of two modes. Mode 0
 * stores a copy of the list as the fragment's playlist cache and refreshes the settings panel
 * selection. Other modes either handle an empty list by resetting the auto-update switches and
 * saving, or build a dialog in code with one row per playlist, each holding a checkbox and a time
 * label bound to an editable copy of that playlist's cached state. The OK button receives the map
 * of those copies keyed by playlist id, and both buttons reach the dialog through a one-slot array
 * filled once the dialog is built.
 */
package app.epg3;

import android.content.Context;
import android.view.View;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.util.TypedValue;
import android.graphics.Typeface;

import app.core.PlaylistUtils;
import app.settings.panel.SettingsSectionsPanel;
import app.sports.DialogControlsWiringListener;
import app.sports.ViewClickDispatcher;
import app.theme2.ThemeHelper;
import app.ui.CheckedChangeListener;
import ui.DialogUtils;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The mode picks the behavior: 0 caches the list, and any other value runs the multi-playlist
 * auto-update flow.
 */
public final class PlaylistsLoadedHandler implements ItemsLoadedCallback {
    public final int mode;
    public final PlaylistSettingsFragment fragment;

    public PlaylistsLoadedHandler(PlaylistSettingsFragment playlistSettingsFragment, int mode) {
        this.mode = mode;
        this.fragment = playlistSettingsFragment;
    }

    @Override
    public final void onItemsLoaded(List list) {
        PlaylistSettingsFragment playlistSettingsFragment = this.fragment;
        switch (this.mode) {
            case 0:
                // A null list becomes an empty list; a non-null one is copied, so later changes to
                // the caller's list do not reach playlistCache.
                List listEmptyList = list == null ? Collections.EMPTY_LIST : new ArrayList(list);
                playlistSettingsFragment.playlistCache = listEmptyList;
                // navigationController may be null, in which case only the cache is updated.
                SettingsSectionsPanel settingsSectionsPanel = playlistSettingsFragment.navigationController;
                if (settingsSectionsPanel != null) {
                    settingsSectionsPanel.refreshSelection();
                }
                break;
            default:
                // Nothing happens unless the fragment is added, not detached and still has a
                // context.
                if (playlistSettingsFragment.isAdded()) {
                    if (!playlistSettingsFragment.isDetached()) {
                        Context context = playlistSettingsFragment.getContext();
                        if (context == null) {
                            return;
                        }
                        // With no playlists there is nothing to pick, so a toast is shown and the
                        // switches are set to multi off and active-only on instead of opening the
                        // dialog.
                        if (list.isEmpty()) {
                            PlaylistUtils.makeWaveToast(context, playlistSettingsFragment.getString(R.string.error_aucune_playlist_trouvee), 0).show();
                            // suppressListeners is set before and cleared after the two setChecked
                            // calls, bracketing these programmatic changes; saveAutoUpdateSettings
                            // then runs with (true, false).
                            playlistSettingsFragment.suppressListeners = true;
                            Switch r02 = playlistSettingsFragment.multiSwitch;
                            if (r02 != null) {
                                r02.setChecked(false);
                            }
                            Switch r03 = playlistSettingsFragment.activeOnlySwitch;
                            if (r03 != null) {
                                r03.setChecked(true);
                            }
                            playlistSettingsFragment.suppressListeners = false;
                            playlistSettingsFragment.saveAutoUpdateSettings(true, false);
                            break;
                        } else {
                            // Spacing is given in dp and converted to pixels: 20 dp around the
                            // dialog, 12 dp under the subtitle and under the list, and 16 dp of
                            // row padding that rows and labels later halve or divide by three.
                            int dialogPadding = PlaylistSettingsFragment.dpToPx(20.0f, context);
                            int sectionMargin = PlaylistSettingsFragment.dpToPx(12.0f, context);
                            int rowPadding = PlaylistSettingsFragment.dpToPx(16.0f, context);
                            LinearLayout linearLayout = new LinearLayout(context);
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            linearLayout.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
                            linearLayout.setClipToPadding(false);
                            TextView textView = new TextView(context);
                            textView.setText(playlistSettingsFragment.getString(R.string.ui_auto_update_multi_dialog_title));
                            textView.setTextColor(ThemeHelper.resolveColorResource(R.color.Settings_text_primary, context));
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                            textView.setGravity(Gravity.CENTER_HORIZONTAL);
                            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the title spans the
                            // dialog width and takes only the height it needs.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                            layoutParams.bottomMargin = PlaylistSettingsFragment.dpToPx(8.0f, context);
                            linearLayout.addView(textView, layoutParams);
                            TextView textView2 = new TextView(context);
                            textView2.setText(playlistSettingsFragment.getString(R.string.ui_auto_update_multi_dialog_subtitle));
                            textView2.setTextColor(ThemeHelper.resolveColorResource(R.color.Settings_text_secondary, context));
                            textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                            textView2.setGravity(Gravity.CENTER_HORIZONTAL);
                            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                            layoutParams2.bottomMargin = sectionMargin;
                            linearLayout.addView(textView2, layoutParams2);
                            // The playlist rows go inside this ScrollView, so a long list scrolls
                            // within a fixed height instead of growing the dialog.
                            ScrollView scrollView = new ScrollView(context);
                            scrollView.setFillViewport(true);
                            scrollView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                            scrollView.setClipToPadding(false);
                            int size = list.size();
                            int dimensionPixelSize = context.getResources().getDimensionPixelSize(R.dimen.settings_dialog_list_height);
                            // The lower bound is 120 dp, but never more than the
                            // settings_dialog_list_height dimension.
                            int minListHeight = Math.min(PlaylistSettingsFragment.dpToPx(120.0f, context), dimensionPixelSize);
                            int rowHeight = PlaylistSettingsFragment.dpToPx(62.0f, context);
                            // Height fits between 1 and 7 rows, capped by the dialog list height
                            int listHeight = Math.max(minListHeight, Math.min(dimensionPixelSize, Math.max(1, Math.min(size, 7)) * rowHeight));
                            // Example: with 1 dp equal to 1 px and a 400 px dimension, 3 playlists
                            // give max(120, min(400, 3 * 62)) = 186 px, while 10 playlists are
                            // counted as 7 and give min(400, 434) = 400 px.
                            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, listHeight);
                            layoutParams3.bottomMargin = sectionMargin;
                            scrollView.setLayoutParams(layoutParams3);
                            LinearLayout linearLayout2 = new LinearLayout(context);
                            linearLayout2.setOrientation(LinearLayout.VERTICAL);
                            linearLayout2.setPadding(0, 0, 0, 0);
                            // map collects each playlist's editable copy by id for the OK handler;
                            // arrayList keeps the first row's checkbox and time label, and
                            // arrayList2 keeps the last row's, both handed to the dialog's wiring
                            // listener.
                            HashMap map = new HashMap();
                            ArrayList arrayList = new ArrayList();
                            ArrayList arrayList2 = new ArrayList();
                            // The unchecked cast means every list element must be a
                            // PlaylistEntity.
                            for (PlaylistEntity playlistEntity : (List<PlaylistEntity>) list) {
                                long playlistId = playlistEntity.getPlaylistId();
                                // The cache lookup by playlist id returns null for a playlist with
                                // no stored state, which the branch below handles.
                                Object objValue = playlistSettingsFragment.cache.get(playlistId);
                                final DownloadState downloadState = (DownloadState) objValue;
                                // Each row edits a fresh DownloadState rather than the cached one,
                                // so the row's listeners are never given the cache entry itself.
                                final DownloadState downloadState2 = new DownloadState();
                                if (downloadState != null) {
                                    downloadState2.running = downloadState.running;
                                    downloadState2.attempts = downloadState.attempts;
                                    downloadState2.maxAttempts = downloadState.maxAttempts;
                                } else {
                                    downloadState2.running = false;
                                    downloadState2.attempts = 4;
                                    downloadState2.maxAttempts = 0;
                                }
                                String name = playlistEntity.getName();
                                // A duplicate playlist id would overwrite the earlier copy in map,
                                // although a row is still built for each entry.
                                map.put(Long.valueOf(playlistId), downloadState2);
                                LinearLayout linearLayout3 = new LinearLayout(context);
                                linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
                                linearLayout3.setBackgroundResource(R.drawable.settings_dialog_option_background);
                                // Vertical padding is half the row padding: 16 dp at the sides and
                                // 8 dp above and below.
                                linearLayout3.setPadding(rowPadding, rowPadding / 2, rowPadding, rowPadding / 2);
                                linearLayout3.setGravity(Gravity.CENTER_VERTICAL);
                                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
                                layoutParams4.bottomMargin = PlaylistSettingsFragment.dpToPx(8.0f, context);
                                linearLayout3.setLayoutParams(layoutParams4);
                                CheckBox checkBox = new CheckBox(context);
                                checkBox.setId(View.generateViewId());
                                // The checkbox starts from the copy's running flag, and
                                // CheckedChangeListener mode 5 is given that same copy.
                                checkBox.setChecked(downloadState2.running);
                                checkBox.setFocusable(true);
                                checkBox.setFocusableInTouchMode(true);
                                PlaylistSettingsFragment.styleCheckBox(checkBox);
                                checkBox.setOnCheckedChangeListener(new CheckedChangeListener(downloadState2, 5));
                                linearLayout3.addView(checkBox);
                                TextView textView3 = new TextView(context);
                                // Width 0 with weight 1 lets the name take all the space left
                                // between the checkbox and the time label.
                                textView3.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                                textView3.setText(name);
                                textView3.setTextColor(ThemeHelper.resolveColorResource(R.color.Settings_text_primary, context));
                                textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                                // The name is not focusable, so key navigation within a row moves
                                // only between the checkbox and the time label; a click on the
                                // name goes to CheckBoxToggleListener mode 0 with the copy and the
                                // checkbox.
                                textView3.setFocusable(false);
                                textView3.setFocusableInTouchMode(false);
                                textView3.setOnClickListener(new CheckBoxToggleListener(downloadState2, checkBox, 0));
                                linearLayout3.addView(textView3);
                                TextView textView4 = new TextView(context);
                                textView4.setId(View.generateViewId());
                                // The label shows attempts and maxAttempts as two zero-padded
                                // numbers, so 4 and 0 give "04:00"; Locale.getDefault() decides
                                // the digits used.
                                textView4.setText(String.format(Locale.getDefault(), "%02d:%02d", new Object[]{Integer.valueOf(downloadState2.attempts), Integer.valueOf(downloadState2.maxAttempts)}));
                                textView4.setBackgroundResource(R.drawable.time_selector_background);
                                // Horizontal padding is half the row padding and vertical padding
                                // a third, 8 dp by about 5 dp at 16 dp.
                                textView4.setPadding(rowPadding / 2, rowPadding / 3, rowPadding / 2, rowPadding / 3);
                                textView4.setTextColor(ThemeHelper.resolveColorResource(R.color.Settings_text_primary, context));
                                textView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                                textView4.setFocusable(true);
                                textView4.setFocusableInTouchMode(true);
                                View timeView = textView4;
                                // A click on the time label goes to ViewClickDispatcher mode 9
                                // with the fragment, the context, the copy and the label itself.
                                timeView.setOnClickListener(new ViewClickDispatcher(9, playlistSettingsFragment, context, downloadState2, timeView));
                                linearLayout3.addView(timeView);
                                // A click elsewhere on the row uses CheckBoxToggleListener mode 1,
                                // while the name uses mode 0.
                                linearLayout3.setOnClickListener(new CheckBoxToggleListener(downloadState2, checkBox, 1));
                                // Only the first iteration fills arrayList, so it keeps the first
                                // row's controls.
                                if (arrayList.isEmpty()) {
                                    arrayList.add(checkBox);
                                    arrayList.add(timeView);
                                }
                                // arrayList2 is reset on every iteration, so after the loop it
                                // holds only the last row's checkbox and time label; with one
                                // playlist both lists hold the same two views.
                                arrayList2.clear();
                                arrayList2.add(checkBox);
                                arrayList2.add(timeView);
                                linearLayout2.addView(linearLayout3);
                            }
                            scrollView.addView(linearLayout2);
                            linearLayout.addView(scrollView);
                            LinearLayout linearLayout4 = new LinearLayout(context);
                            linearLayout4.setOrientation(LinearLayout.HORIZONTAL);
                            // The buttons sit at the end of the bar, vertically centered; the bar
                            // itself takes no focus, so key navigation lands on the buttons.
                            linearLayout4.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                            linearLayout4.setFocusable(false);
                            Button button = new Button(context);
                            button.setText(playlistSettingsFragment.getString(R.string.btn_annuler));
                            button.setId(View.generateViewId());
                            button.setFocusable(true);
                            button.setFocusableInTouchMode(true);
                            DialogUtils.styleActionButton(button);
                            linearLayout4.addView(button, new LinearLayout.LayoutParams(-2, -2));
                            Button button2 = new Button(context);
                            button2.setText(playlistSettingsFragment.getString(R.string.btn_ok));
                            button2.setId(View.generateViewId());
                            button2.setFocusable(true);
                            button2.setFocusableInTouchMode(true);
                            DialogUtils.styleActionButton(button2);
                            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-2, -2);
                            // A 10 dp left margin separates OK from Cancel.
                            layoutParams5.leftMargin = PlaylistSettingsFragment.dpToPx(10.0f, context);
                            linearLayout4.addView(button2, layoutParams5);
                            linearLayout.addView(linearLayout4, new LinearLayout.LayoutParams(-1, -2));
                            // The builder gets AlertDialogTheme and the code-built layout as its
                            // only content; no title or built-in buttons are set on it.
                            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(playlistSettingsFragment.requireContext(), R.style.AlertDialogTheme).setView(linearLayout);
                            // The click listeners are created before the dialog exists, so they
                            // receive this one-element array and read the dialog from slot 0
                            // later.
                            final androidx.appcompat.app.AlertDialog[] alertDialog2Arr = new androidx.appcompat.app.AlertDialog[1];
                            button.setOnClickListener(new DismissClickListener(alertDialog2Arr, 0));
                            // OK passes the map of copies, the context and the dialog holder to
                            // ViewClickDispatcher mode 10.
                            button2.setOnClickListener(new ViewClickDispatcher(10, playlistSettingsFragment, map, context, alertDialog2Arr));
                            // buildAppDialog builds the dialog with a DialogControlsWiringListener
                            // (mode 4) that receives the scroll view, the first-row and last-row
                            // controls and both buttons.
                            final androidx.appcompat.app.AlertDialog alertDialog2 = DialogUtils.buildAppDialog(dialogBuilder, new DialogControlsWiringListener(playlistSettingsFragment, scrollView, arrayList, arrayList2, button, button2, 4));
                            alertDialog2.setCancelable(true);
                            alertDialog2.setCanceledOnTouchOutside(true);
                            // Slot 0 is filled before show, so by the time a button can be clicked
                            // the holder is no longer empty.
                            alertDialog2Arr[0] = alertDialog2;
                            alertDialog2.show();
                        }
                    }
                }
                break;
        }
    }
}
