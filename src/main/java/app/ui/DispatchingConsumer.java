/*
 * Adapts a single Consumer callback to several screens. The target is stored untyped, and accept
 * casts both it and the incoming value according to the selector. The M3ULoadingActivity branch
 * hands its work to runOnUiThread, while every other branch acts directly on the thread that calls
 * accept.
 */
package app.ui;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;

import java.util.function.Consumer;
import java.util.regex.Pattern;

import app.grid.RowGridOverlay;
import androidx.activity.result.ActivityResultLauncher;
import app.ui2.BackupRestoreController;
import integration.SyncProvider;
import app.epg3.LoadParams;
import app.epg3.TabFocusRunnable;
import app.epg3.UiTaskRunnable;
import settings.IntegrationPanel;
import app.core.IntentResult;
import app.core.ServerUrls;

/**
 * Consumer whose action depends on selector. Selector 0 expects a MyWaveSettingsFragment, 1 a
 * BackupRestoreController, 2 an M3ULoadingActivity, 3 a MyWaveFragment, and any other value an
 * ActivityResultLauncher. A mismatched target fails with ClassCastException.
 */
public final class DispatchingConsumer
implements Consumer {
    /**
     * Fixed at construction, this picks the branch in accept and so fixes what type both the
     * target and the value must be.
     */
    public final int selector;
	public final Object target;
	
	/**
	 * The token is not stored; this constructor only pins the selector to 2, the playlist loading
	 * branch.
	 */
	public DispatchingConsumer(final M3ULoadingActivity target, final long token) {
        this.selector = 2;
        this.target = target;
    }

	@Override
    public final void accept(final Object v) {
        switch (this.selector) {

            case 3: {
                MyWaveFragment myWaveFragment = (MyWaveFragment)this.target;
                String query = (String)v;
                // The query is stored on the adapter, then each view holder attached to the
                // recycler at this moment gets it through its row adapter; holders of any other
                // type are skipped.
                if (myWaveFragment.sectionsAdapter != null) {
                    RecyclerView recycler = myWaveFragment.sectionsRecycler;
                    MyWaveSectionAdapter adapter = myWaveFragment.sectionsAdapter;
                    adapter.currentQuery = query;
                    if (recycler != null) {
                        for (int i = 0; i < recycler.getChildCount(); ++i) {
                            RecyclerView.ViewHolder viewHolder = recycler.getChildViewHolder(recycler.getChildAt(i));
                            if (!(viewHolder instanceof MyWaveSectionViewHolder)) continue;
                            MyWaveSectionViewHolder myWaveSectionViewHolder = (MyWaveSectionViewHolder)viewHolder;
                            myWaveSectionViewHolder.rowAdapter.updateQuery(myWaveSectionViewHolder.itemsView, query);
                        }
                    }
                }
                // The overlay label is updated even when there is no sections adapter yet.
                RowGridOverlay rowGridOverlay = myWaveFragment.overlayController;
                if (rowGridOverlay != null) {
                    rowGridOverlay.setLabel(query);
                    break;
                }
                break;
            }
            case 0: {
                MyWaveSettingsFragment myWaveSettingsFragment = (MyWaveSettingsFragment)this.target;
                SyncProvider integration = (SyncProvider)v;
                // Stores the numeric id that IntegrationPanel maps the integration to, and uses it
                // as the focus index.
                myWaveSettingsFragment.integrationFocusIndex = IntegrationPanel.integrationIdFor(integration);
                break;
            }
            case 2: {
                M3ULoadingActivity m3ULoadingActivity = (M3ULoadingActivity)this.target;
                PlaylistEntity playlist = (PlaylistEntity)v;
                Pattern pattern = M3ULoadingActivity.HTTP_CODE_PATTERN;
                if (playlist != null) {
                    // For type "id" the M3U URL is built from server, username and password; any
                    // other type, including a null type, uses the stored server URL as it stands.
                    String url = "id".equals(playlist.getType()) ? ServerUrls.buildM3uUrl(playlist.getServerUrl(), playlist.getUsername(), playlist.getPassword()) : playlist.getServerUrl();
                    LoadParams latch = new LoadParams(playlist.getName(), playlist.getType(), url, playlist.getServerUrl(), playlist.getUsername(), playlist.getPassword());
                    // runOnUiThread runs the task at once when called on the UI thread and
                    // otherwise posts it there.
                    m3ULoadingActivity.runOnUiThread(new UiTaskRunnable(m3ULoadingActivity, latch, 8));
                    break;
                }
                // A null playlist skips loading entirely and queues a tab-focus task instead.
                m3ULoadingActivity.runOnUiThread(new TabFocusRunnable(m3ULoadingActivity, 2));
                break;
            }
            default: {
                ActivityResultLauncher eventDispatcher = (ActivityResultLauncher)this.target;
                // The value is cast to Intent and launched straight away, with no UI-state check
                // as in branch 1.
                eventDispatcher.launch((Intent)v);
                break;
            }
            case 1: {
                BackupRestoreController backupRestoreController = (BackupRestoreController)this.target;
                IntentResult dispatchEventWithFallback = (IntentResult)v;
                // The intent is passed on only while canShowUi returns true; otherwise this result
                // is dropped.
                if (backupRestoreController.canShowUi()) {
                    backupRestoreController.onAction.accept(dispatchEventWithFallback.intent);
                }
                break;
            }
        }
    }
    
    /**
     * The caller must pair the target type with the selector as the class comment lists, or accept
     * fails on its first cast.
     */
    public DispatchingConsumer(final Object target, final int selector) {
        this.selector = selector;
        this.target = target;
    }
}
