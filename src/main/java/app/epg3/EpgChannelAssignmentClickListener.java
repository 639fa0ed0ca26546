/*
 * Routes clicks in the channel assignment editor to actions on the editor fragment, chosen by the
 * action code fixed at construction. Code 0 builds and shows a logo picker, 2 starts a tvg-id
 * search on the fragment's executor, 3 steps the logo mode and saves, 5 opens the advanced EPG
 * sources screen for a result, and 6 shows or hides the candidate search controls. Codes 0, 2, 3,
 * 6, 7 and the default check the fragment's saving flag first. While the fragment is saving, a
 * click does nothing, or for codes 2, 3, 6, 7 and the default it only keeps focus on the clicked
 * view. All shared state lives on the fragment, which this listener reads and writes directly.
 */
package app.epg3;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import guide.LogoChoice;
import app.core.StringUtils;
import app.sports.DismissDispatcher;
import app.sports.ShowFocusListener;
import app.ui2.ChannelLogoChoiceAdapter;
import ui.DialogUtils;

import com.albevo.wave_iptv.EpgChannelAssignmentActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class EpgChannelAssignmentClickListener implements View.OnClickListener {
    public final int action;
    public final EpgChannelAssignmentEditorFragment fragment;

    public EpgChannelAssignmentClickListener(EpgChannelAssignmentEditorFragment epgChannelAssignmentEditorFragment, int clickAction) {
        this.action = clickAction;
        this.fragment = epgChannelAssignmentEditorFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EpgChannelAssignmentActivity editorActivity;
        switch (this.action) {
            case 0:
                EpgChannelAssignmentEditorFragment epgChannelAssignmentEditorFragment = this.fragment;
                // The picker opens only when the fragment is attached, a snapshot is loaded, an
                // editor state exists and no save is running; otherwise the click is ignored.
                if (epgChannelAssignmentEditorFragment.isAdded() && epgChannelAssignmentEditorFragment.hasSnapshot && epgChannelAssignmentEditorFragment.assignmentState != null && !epgChannelAssignmentEditorFragment.saving) {
                    Dialog dialog = epgChannelAssignmentEditorFragment.dialog;
                    // A picker stored on the fragment that is still showing blocks a second one
                    // from stacking on top of it.
                    if (dialog == null || !dialog.isShowing()) {
                        Context contextRequireContext = epgChannelAssignmentEditorFragment.requireContext();
                        Resources resources = epgChannelAssignmentEditorFragment.requireContext().getResources();
                        EpgAssignmentEditorState channelGroupInfo = epgChannelAssignmentEditorFragment.assignmentState;
                        ArrayList choices = new ArrayList();
                        // The provider entry goes first and only when its URL is not blank;
                        // trimming makes a whitespace-only URL count as missing.
                        if (!channelGroupInfo.providerLogoUrl.trim().isEmpty()) {
                            choices.add(new LogoChoice("provider", resources.getString(R.string.epg_channel_logo_provider), "", channelGroupInfo.providerLogoUrl));
                        }
                        Iterator it = channelGroupInfo.sources.iterator();
                        while (it.hasNext()) {
                            EpgAssignmentSource source = (EpgAssignmentSource) it.next();
                            // Logo URLs are keyed by boxed source id; a source is offered only
                            // when it is enabled and has a non-blank URL.
                            String logoUrl = channelGroupInfo.sourceLogoUrls.get(Long.valueOf(source.id));
                            if (source.enabled && logoUrl != null && !logoUrl.trim().isEmpty()) {
                                long sourceKey = source.id;
                                // A positive id gives a key built from "epg_source:" and the id,
                                // for example id 7 with prefix "epg_source:", while an id of 0 or
                                // below gets "epg_only"; the label shows the source's number
                                // through a format string.
                                choices.add(new LogoChoice(sourceKey > 0 ? androidx.media3.exoplayer.hls.InflateAndConcat.concat("epg_source:", sourceKey) : "epg_only", resources.getString(R.string.epg_channel_assignment_source_number_format, Integer.valueOf(source.number)), source.name, logoUrl));
                            }
                        }
                        // The saved preference and the currently resolved logo URL are both used
                        // below to choose the row that starts checked.
                        String preferred = epgChannelAssignmentEditorFragment.preferredSource;
                        String strResolveLogoUrl = epgChannelAssignmentEditorFragment.resolveLogoUrl();
                        LogoChoiceHandler logoChoiceHandler = new LogoChoiceHandler(epgChannelAssignmentEditorFragment);
                        EpgAssignmentActionRunner epgAssignmentActionRunner = new EpgAssignmentActionRunner(epgChannelAssignmentEditorFragment, 0);
                        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = DialogUtils.createDialogBuilder(contextRequireContext);
                        dialogBuilder.setTitle(R.string.epg_channel_logo_picker_title);
                        androidx.appcompat.app.AlertDialog.Builder dialogBuilderWithCancel = dialogBuilder.setNegativeButton(R.string.btn_annuler, null);
                        // Preselect the entry for the saved source key, else the one showing the current logo URL.
                        int selectedIndex = 0;
                        // Two passes: first by key, then by URL, leaving -1 when neither matches.
                        // Example: keys [provider, epg_source:3] with preferred "epg_source:3"
                        // give 1; with preferred "inherit" and the current URL equal to the
                        // provider URL, the first pass ends at 2 and the second finds 0.
                        while (true) {
                            if (selectedIndex >= choices.size()) {
                                selectedIndex = 0;
                                while (true) {
                                    if (selectedIndex >= choices.size()) {
                                        selectedIndex = -1;
                                        break;
                                    } else if (((LogoChoice) choices.get(selectedIndex)).logoUrl.equals(strResolveLogoUrl)) {
                                        break;
                                    } else {
                                        selectedIndex++;
                                    }
                                }
                                break;
                            } else if (((LogoChoice) choices.get(selectedIndex)).key.equals(preferred)) {
                                break;
                            } else {
                                selectedIndex++;
                            }
                        }
                        ChannelLogoChoiceAdapter channelLogoChoiceAdapter = new ChannelLogoChoiceAdapter(dialogBuilderWithCancel.getContext(), selectedIndex, choices);
                        // With no choices the dialog shows a message instead of rows, and
                        // selectedIndex is -1 at this point.
                        if (choices.isEmpty()) {
                            dialogBuilderWithCancel.setMessage(R.string.epg_channel_logo_picker_empty);
                        } else {
                            androidx.media3.ui.MultiDialogClickListener itemClickListener = new androidx.media3.ui.MultiDialogClickListener(logoChoiceHandler, channelLogoChoiceAdapter, 8);
                            // A checked index of -1 leaves every row unchecked.
                            dialogBuilderWithCancel.setSingleChoiceItems(channelLogoChoiceAdapter, selectedIndex, itemClickListener);
                        }
                        androidx.appcompat.app.AlertDialog alertDialog = dialogBuilderWithCancel.create();
                        // Both listeners are attached before show(), so the show listener already
                        // fires for this showing.
                        DialogUtils.addShowListener(alertDialog, new ShowFocusListener(alertDialog, selectedIndex, 1));
                        DialogUtils.addDismissListener(alertDialog, new DismissDispatcher(channelLogoChoiceAdapter, epgAssignmentActionRunner, 4));
                        alertDialog.show();
                        // Styling comes after show(), once the dialog has created its views and
                        // buttons.
                        DialogUtils.applyDialogStyle(alertDialog);
                        // Keeping the reference lets the isShowing check above refuse a second
                        // picker while this one is open.
                        epgChannelAssignmentEditorFragment.dialog = alertDialog;
                        return;
                    }
                    return;
                }
                return;
            case 1:
                // Focus is requested only when missing, and the fragment is then told which view
                // holds it.
                if (!view.isFocused()) {
                    view.requestFocus();
                }
                this.fragment.focusView(view);
                return;
            case 2:
                EpgChannelAssignmentEditorFragment epgChannelAssignmentEditorFragment2 = this.fragment;
                // During a save the click only keeps focus on the button and starts no search.
                if (epgChannelAssignmentEditorFragment2.saving) {
                    EpgChannelAssignmentEditorFragment.requestFocusIfFocusable(view);
                    return;
                }
                String tvgIdInput = epgChannelAssignmentEditorFragment2.getTvgIdInput();
                // The second check also requires the fragment to be attached before any work is
                // queued.
                if (!epgChannelAssignmentEditorFragment2.isAdded() || epgChannelAssignmentEditorFragment2.saving) {
                    return;
                }
                String normalizedTvgId = StringUtils.normalizeTvgId(tvgIdInput);
                // The search is handed to the fragment's executor instead of running inside the
                // click handler.
                epgChannelAssignmentEditorFragment2.autoSearchExecutor.execute(new AssignmentAutoSearchTask(epgChannelAssignmentEditorFragment2, normalizedTvgId, 0));
                return;
            case 3:
                EpgChannelAssignmentEditorFragment epgChannelAssignmentEditorFragment3 = this.fragment;
                if (epgChannelAssignmentEditorFragment3.saving) {
                    EpgChannelAssignmentEditorFragment.requestFocusIfFocusable(view);
                    return;
                }
                String storedMode = epgChannelAssignmentEditorFragment3.preferredSource;
                String defaultLogoMode = StringUtils.getDefaultLogoMode(epgChannelAssignmentEditorFragment3.requireContext());
                String logoMode = StringUtils.normalizeLogoMode(storedMode);
                // Cycle to the next logo mode; landing on the default mode falls back to "inherit".
                String nextMode = "inherit";
                // Provider and per-source keys always reset to "inherit". Example with default
                // "provider_first": "inherit" is read as provider_first and becomes "epg_first",
                // then "provider_only", then "epg_only"; the wrap back to provider_first equals
                // the default, so "inherit" is stored.
                if (!"provider".equals(logoMode) && StringUtils.parseEpgSourceId(logoMode) == null) {
                    if ("inherit".equals(logoMode)) {
                        logoMode = defaultLogoMode;
                    }
                    String[] cycle = {"provider_first", "epg_first", "provider_only", "epg_only"};
                    int index = 0;
                    while (true) {
                        if (index >= 4) {
                            break;
                        }
                        // A mode that is not in the cycle matches nothing and leaves nextMode at
                        // "inherit".
                        if (cycle[index].equals(logoMode)) {
                            // The modulo wraps the last mode back to the first, so index 3 leads
                            // to index 0.
                            String candidate = cycle[(index + 1) % 4];
                            if (!candidate.equals(defaultLogoMode)) {
                                nextMode = candidate;
                            }
                            break;
                        } else {
                            index++;
                        }
                    }
                }
                // The label, preview and selection states are refreshed from the new mode before
                // the save, which runs only when a snapshot is loaded.
                epgChannelAssignmentEditorFragment3.preferredSource = nextMode;
                epgChannelAssignmentEditorFragment3.updateLogoModeLabel();
                epgChannelAssignmentEditorFragment3.loadLogoPreview();
                epgChannelAssignmentEditorFragment3.updateSelectionStates();
                if (epgChannelAssignmentEditorFragment3.hasSnapshot) {
                    epgChannelAssignmentEditorFragment3.saveAssignment(null, view);
                    return;
                }
                return;
            case 4:
                EpgChannelAssignmentEditorFragment epgChannelAssignmentEditorFragment4 = this.fragment;
                // getEditorActivity can return null, and then the click does nothing.
                editorActivity = epgChannelAssignmentEditorFragment4.getEditorActivity();
                if (editorActivity != null) {
                    editorActivity.showListFragment(epgChannelAssignmentEditorFragment4.localChannelId, true);
                    return;
                }
                return;
            case 5:
                EpgChannelAssignmentEditorFragment epgChannelAssignmentEditorFragment5 = this.fragment;
                // Both ids must be positive, or the sources screen is not opened.
                if (epgChannelAssignmentEditorFragment5.userId <= 0 || epgChannelAssignmentEditorFragment5.playlistId <= 0) {
                    return;
                }
                Intent intent = new Intent(epgChannelAssignmentEditorFragment5.requireContext(), (Class<?>) EpgSourcesAdvancedActivity.class);
                intent.putExtra("extra_user_id", epgChannelAssignmentEditorFragment5.userId);
                intent.putExtra("extra_playlist_id", epgChannelAssignmentEditorFragment5.playlistId);
                intent.putExtra("extra_legacy_epg_url", epgChannelAssignmentEditorFragment5.legacyEpgUrl);
                intent.putExtra("extra_assignment_flow", true);
                // 3001 is the request code that comes back to this fragment's onActivityResult
                // when the opened screen finishes.
                epgChannelAssignmentEditorFragment5.startActivityForResult(intent, 3001);
                return;
            case 6:
                EpgChannelAssignmentEditorFragment epgChannelAssignmentEditorFragment6 = this.fragment;
                if (epgChannelAssignmentEditorFragment6.saving) {
                    EpgChannelAssignmentEditorFragment.requestFocusIfFocusable(view);
                    return;
                }
                // Every click flips visibility, and the selection states are refreshed before the
                // fade starts.
                epgChannelAssignmentEditorFragment6.searchVisible = !epgChannelAssignmentEditorFragment6.searchVisible;
                epgChannelAssignmentEditorFragment6.updateSelectionStates();
                if (epgChannelAssignmentEditorFragment6.searchVisible) {
                    EpgChannelAssignmentEditorFragment.fadeIn(epgChannelAssignmentEditorFragment6.candidateSearchControls);
                    // The runner with code 1 is posted on the search field and runs 160 ms later,
                    // after fadeIn has been started.
                    epgChannelAssignmentEditorFragment6.candidateSearchEdit.postDelayed(new EpgAssignmentActionRunner(epgChannelAssignmentEditorFragment6, 1), 160L);
                    return;
                } else {
                    // The keyboard is hidden for the search field before its controls fade out.
                    epgChannelAssignmentEditorFragment6.hideKeyboardFor(epgChannelAssignmentEditorFragment6.candidateSearchEdit, false);
                    EpgChannelAssignmentEditorFragment.fadeOut(epgChannelAssignmentEditorFragment6.candidateSearchControls);
                    return;
                }
            case 7:
                EpgChannelAssignmentEditorFragment epgChannelAssignmentEditorFragment7 = this.fragment;
                if (!epgChannelAssignmentEditorFragment7.saving) {
                    epgChannelAssignmentEditorFragment7.showPlaceholderDialog();
                    return;
                } else {
                    EpgChannelAssignmentEditorFragment.requestFocusIfFocusable(view);
                    return;
                }
            default:
                // Any code above 7 runs a search with both flags true, unless a save is in
                // progress.
                EpgChannelAssignmentEditorFragment epgChannelAssignmentEditorFragment8 = this.fragment;
                if (epgChannelAssignmentEditorFragment8.saving) {
                    EpgChannelAssignmentEditorFragment.requestFocusIfFocusable(view);
                    return;
                } else {
                    epgChannelAssignmentEditorFragment8.scheduleSearch(true, true);
                    return;
                }
        }
    }
}
