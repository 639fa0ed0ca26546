/*
 * Click handler for the advanced EPG sources screen. The save path copies the non-blank entries
 * and stops with a toast on a duplicate normalized URL. It then works out whether any URL is new
 * compared with savedSources and counts the enabled keys that would disappear. Any removal goes
 * through a confirmation dialog whose positive action is an EpgSourcesSaveTask of kind 1.
 * Otherwise the activity is marked saving and loading, and a kind 0 EpgSourcesSaveTask is handed
 * to the activity's executor.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import app.callbacks.ViewActionRunnable;
import app.content.SearchFilter;
import app.support.AppUtils2;
import app.ui2.DialogConfig;
import app.core.PlaylistUtils;
import app.core.AppUtils;
import callbacks.AdapterHolder;

/**
 * Mode 0 adds a source through the edit dialog and mode 1 through the QR dialog (EpgSourcesLoader
 * kinds 4 and 5), each behind the premium gate; a dismissed gate gives focus back to the button.
 * Mode 2 closes the screen, and any other mode saves the edits.
 */
public final class EpgSourcesClickListener implements View.OnClickListener {
    public final int action;
    public final EpgSourcesAdvancedActivity activity;

    public EpgSourcesClickListener(EpgSourcesAdvancedActivity epgSourcesAdvancedActivity, int action) {
        this.action = action;
        this.activity = epgSourcesAdvancedActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                EpgSourcesAdvancedActivity epgSourcesAdvancedActivity = this.activity;
                int mode = EpgSourcesAdvancedActivity.DEFAULT_INDEX;
                // When canAddSource is false the click does nothing and no gate is shown.
                if (epgSourcesAdvancedActivity.canAddSource()) {
                    View addButton = epgSourcesAdvancedActivity.addButton;
                    EpgSourcesLoader sourcesCallback = new EpgSourcesLoader(epgSourcesAdvancedActivity, 4);
                    // The loader of kind 4 and a ViewActionRunnable bound to addButton are bundled
                    // in one AdapterHolder passed to the gate.
                    AppUtils.showPremiumGate(epgSourcesAdvancedActivity, epgSourcesAdvancedActivity.getString(R.string.epg_sources_advanced_add), new AdapterHolder(epgSourcesAdvancedActivity, sourcesCallback, new ViewActionRunnable(addButton, 1)));
                    return;
                }
                return;
            case 1:
                EpgSourcesAdvancedActivity epgSourcesAdvancedActivity3 = this.activity;
                int mode2 = EpgSourcesAdvancedActivity.DEFAULT_INDEX;
                if (epgSourcesAdvancedActivity3.canAddSource()) {
                    // The QR path differs from mode 0 only in the loader kind (5) and in handing
                    // the QR button, not the plain add button, to ViewActionRunnable.
                    View addButton2 = epgSourcesAdvancedActivity3.addQrButton;
                    EpgSourcesLoader sourcesCallback2 = new EpgSourcesLoader(epgSourcesAdvancedActivity3, 5);
                    AppUtils.showPremiumGate(epgSourcesAdvancedActivity3, epgSourcesAdvancedActivity3.getString(R.string.epg_sources_advanced_add), new AdapterHolder(epgSourcesAdvancedActivity3, sourcesCallback2, new ViewActionRunnable(addButton2, 1)));
                    return;
                }
                return;
            case 2:
                EpgSourcesAdvancedActivity epgSourcesAdvancedActivity5 = this.activity;
                int mode3 = EpgSourcesAdvancedActivity.DEFAULT_INDEX;
                epgSourcesAdvancedActivity5.finish();
                return;
            default:
                EpgSourcesAdvancedActivity epgSourcesAdvancedActivity6 = this.activity;
                // The saved state, used below as the baseline for both the new-URL check and the
                // removal count.
                ArrayList list = epgSourcesAdvancedActivity6.savedSources;
                // Saving is ignored while a save is in progress. Priorities are renumbered before editedSources is read.
                if (!epgSourcesAdvancedActivity6.saving) {
                    epgSourcesAdvancedActivity6.renumberSources();
                    ArrayList<SearchFilter> arrayList = new ArrayList<>();
                    ArrayList editedSources = this.activity.sourceEntries;
                    int size = editedSources.size();
                    for (int index = 0; index < size; index++) {
                        SearchFilter searchFilter = (SearchFilter) editedSources.get(index);
                        // Null entries and entries with a blank query are left out of the list
                        // given to the save task; the rest go in through copyFilter.
                        if (searchFilter != null && EpgSourcesAdvancedActivity.isNotBlank(searchFilter.query)) {
                            arrayList.add(EpgSourcesAdvancedActivity.copyFilter(searchFilter));
                        }
                    }
                    if (!arrayList.isEmpty()) {
                        HashSet hashSet = new HashSet();
                        for (SearchFilter searchFilter2 : arrayList) {
                            if (searchFilter2 != null && EpgSourcesAdvancedActivity.isNotBlank(searchFilter2.query)) {
                                // Duplicates are judged on normalized URLs, so two queries that
                                // normalize to the same string clash; a blank normalized URL is
                                // never counted. The first clash aborts the save before saving is
                                // set, so the user can correct and retry.
                                String url = EpgSourcesAdvancedActivity.normalizeSourceUrl(searchFilter2.query);
                                // the same URL may only appear once
                                if (EpgSourcesAdvancedActivity.isNotBlank(url) && !hashSet.add(url)) {
                                    PlaylistUtils.makeWaveToast(this.activity, this.activity.getString(R.string.epg_sources_advanced_duplicate_url_same_playlist), 0).show();
                                    return;
                                }
                            }
                        }
                    }
                    // hasNewUrls turns true at the first URL key of the edited list that is
                    // missing from the saved keys. For saved {a} and edited {a, b} it is true, for
                    // edited {a} false, and with an empty edited list it stays false.
                    boolean hasNewUrls = false;
                    if (!arrayList.isEmpty()) {
                        HashSet savedUrls = EpgSourcesAdvancedActivity.sourceUrlKeys(list);
                        Iterator it = EpgSourcesAdvancedActivity.sourceUrlKeys(arrayList).iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            } else if (!savedUrls.contains((String) it.next())) {
                                hasNewUrls = true;
                                break;
                            }
                        }
                    }
                    // Only enabled keys present in savedSources and missing from the edited list
                    // are counted; keys added by the edit do not offset them. For saved {a, b, c}
                    // and edited {a, d}, removedCount is 2.
                    HashSet savedKeys = EpgSourcesAdvancedActivity.enabledSourceKeys(list);
                    HashSet editedKeys = EpgSourcesAdvancedActivity.enabledSourceKeys(arrayList);
                    int removedCount = 0;
                    for (String key : (HashSet<String>) savedKeys) {
                        if (!editedKeys.contains(key)) {
                            removedCount++;
                        }
                    }
                    // removesAll needs at least one saved enabled key and none left. In that case
                    // removedCount already equals the saved key count, so it is also positive and
                    // the flag mainly picks the message.
                    boolean removesAll = !savedKeys.isEmpty() && editedKeys.isEmpty();
                    if (removesAll || removedCount > 0) {
                        // The confirmed path uses save task kind 1, and unlike the direct path
                        // below it sets neither saving nor loading at this point.
                        EpgSourcesSaveTask epgSourcesSaveTask = new EpgSourcesSaveTask(this.activity, arrayList, hasNewUrls, 1);
                        int messageRes = removesAll ? R.string.epg_sources_advanced_confirm_purge_all_msg : R.string.epg_sources_advanced_confirm_purge_partial_msg;
                        // The partial message receives the count as a format argument, clamped to
                        // at least 1; two removed keys give the argument 2.
                        String string = removesAll ? this.activity.getString(messageRes) : this.activity.getString(messageRes, Integer.valueOf(Math.max(1, removedCount)));
                        DialogConfig dialogConfig = new DialogConfig(0);
                        dialogConfig.iconRes = R.drawable.ic_dialog_warning;
                        dialogConfig.title = this.activity.getString(R.string.epg_sources_advanced_confirm_purge_title);
                        dialogConfig.message = string;
                        dialogConfig.positiveText = this.activity.getString(R.string.btn_confirmer);
                        dialogConfig.positiveAction = epgSourcesSaveTask;
                        dialogConfig.negativeText = this.activity.getString(R.string.btn_annuler);
                        AppUtils2.createConfirmationDialog(this.activity, dialogConfig);
                        return;
                    }
                    // saving is set before the task is queued, so the check above ignores further
                    // save clicks until it is reset.
                    this.activity.saving = true;
                    this.activity.setLoading(true);
                    this.activity.executor.execute(new EpgSourcesSaveTask(this.activity, arrayList, hasNewUrls, 0));
                    return;
                }
                return;
        }
    }
}
