/*
 * Drives the Trakt, PrivaVia and Simkl entries of a MyWave settings fragment. The constructor
 * finds the three rows in the given view and sets their titles, chevrons and click listeners;
 * refreshIntegrationRows then shows or hides the PrivaVia and Simkl rows from feature and
 * connection state, leaving the Trakt row as wired. refreshAccountInfo loads account data off the
 * calling thread, and both refresh methods do nothing once detached is set or the fragment is no
 * longer added.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import account.SessionManager;
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;
import com.albevo.wavetvplayer.R;
import app.dao.ObjectFactory;
import app.dao.SessionUpdateHelper;
import app.epg3.ValueSupplier;
import app.privavia.sync.AuthStore;
import app.privavia.sync.PrivaViaRepository;
import settings.IntegrationClickListener;
import settings.PostingConsumer;
import trakt.sync.TraktSyncManager;
import app.ui.DispatchingConsumer;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

public final class IntegrationSettingsRow {
    public final Object clientState;
    /**
     * Bumped on each refreshAccountInfo call; the new value goes to the result consumer together
     * with the user id.
     */
    public int requestCounter;
    public Object traktRow;
    public Object privaViaRow;
    public boolean detached;
    public Object fragment;
    public Object simklRow;
    /**
     * Keeps the PrivaVia row visible even when its feature status reports disabled.
     */
    public boolean pendingCheck;
    public Object accountStore;

    /**
     * Sets only clientState; fragment, rows and stores stay null.
     */
    public IntegrationSettingsRow() {
        this.clientState = new ArrayList();
    }

    /**
     * Click listeners get index 0 for Trakt, 1 for PrivaVia and 2 for Simkl.
     */
    public IntegrationSettingsRow(MyWaveSettingsFragment fragment, View view, DispatchingConsumer dispatch) {
        this.fragment = fragment;
        this.accountStore = PrivaViaRepository.getInstance(fragment.requireContext());
        this.clientState = new TraktSyncManager(fragment.requireContext());
        this.traktRow = view.findViewById(R.id.myWaveTraktIntegration);
        this.privaViaRow = view.findViewById(R.id.myWavePrivaViaIntegration);
        this.simklRow = view.findViewById(R.id.myWaveSimklIntegration);
        bindEntryTitle(R.string.simkl_feature_name, (View) this.simklRow);
        bindEntryTitle(R.string.trakt_feature_name, (View) this.traktRow);
        bindEntryTitle(R.string.privavia_feature_name, (View) this.privaViaRow);
        ((View) this.traktRow).setOnClickListener(new IntegrationClickListener(dispatch, fragment, 0));
        ((View) this.privaViaRow).setOnClickListener(new IntegrationClickListener(dispatch, fragment, 1));
        ((View) this.simklRow).setOnClickListener(new IntegrationClickListener(dispatch, fragment, 2));
    }

    /**
     * The row view must contain the title and chevron children looked up here.
     */
    public static void bindEntryTitle(int titleRes, View view) {
        ((TextView) view.findViewById(R.id.settingsPanelEntryTitle)).setText(titleRes);
        view.findViewById(R.id.settingsPanelEntryChevron).setVisibility(View.VISIBLE);
    }

    public void refreshAccountInfo() {
        MyWaveSettingsFragment fragment = (MyWaveSettingsFragment) this.fragment;
        if (this.detached || !fragment.isAdded()) return;
        long activeUserId = SessionManager.getInstance(fragment.requireContext()).getActiveUserId();
        // Two quick calls get ids 1 and 2, each paired with the active user id read just before.
        int requestId = this.requestCounter + 1;
        this.requestCounter = requestId;
        CompletableFuture.supplyAsync(new ValueSupplier(this, activeUserId, 2)).thenAccept(new PostingConsumer(this, activeUserId, requestId)).exceptionally(new ObjectFactory(14));
    }

    public void bindAccountSummary(View view, boolean connected, String accountName) {
        MyWaveSettingsFragment fragment = (MyWaveSettingsFragment) this.fragment;
        TextView textView = (TextView) view.findViewById(R.id.settingsPanelEntrySummary);
        textView.setVisibility(View.VISIBLE);
        // Connected with a name shows "connected as" that name; connected with a null or empty
        // name shows the connected status; disconnected shows the disconnected status.
        textView.setText((!connected || accountName == null || accountName.isEmpty()) ? fragment.getString(connected ? R.string.trakt_status_connected : R.string.trakt_status_disconnected) : fragment.getString(R.string.privavia_connected_as, accountName));
        view.findViewById(R.id.settingsPanelEntryCheck).setVisibility(connected ? View.VISIBLE : View.GONE);
    }

    public void refreshIntegrationRows() {
        View traktRow = (View) this.traktRow;
        View privaViaRow = (View) this.privaViaRow;
        MyWaveSettingsFragment fragment = (MyWaveSettingsFragment) this.fragment;
        View simklRow = (View) this.simklRow;
        if (this.detached || !fragment.isAdded()) return;
        boolean visible = ((AuthStore) ((PrivaViaRepository) this.accountStore).session).getFeatureStatus().enabled;
        boolean showPrivaViaRow = visible || this.pendingCheck;
        // Moves focus to the Trakt row before hiding a focused row, so focus stays on a visible
        // entry.
        if (!showPrivaViaRow && privaViaRow.hasFocus()) traktRow.requestFocus();
        privaViaRow.setVisibility(showPrivaViaRow ? View.VISIBLE : View.GONE);
        privaViaRow.setFocusable(showPrivaViaRow);
        privaViaRow.setClickable(showPrivaViaRow);
        long activeUserId = SessionManager.getInstance(fragment.requireContext()).getActiveUserId();
        SessionUpdateHelper simklState = new SessionUpdateHelper(fragment.requireContext(), 0);
        Context context = fragment.requireContext();
        // Simkl shows when hidden features are allowed and the "visible" flag in "simkl_features"
        // is set, or when the active user is already connected.
        boolean isUnlocked = (AppHolder.hiddenFeaturesAllowed() && context.getSharedPreferences("simkl_features", Context.MODE_PRIVATE).getBoolean("visible", false)) || simklState.isConnected(activeUserId);
        if (!isUnlocked && simklRow.hasFocus()) traktRow.requestFocus();
        simklRow.setVisibility(isUnlocked ? View.VISIBLE : View.GONE);
        simklRow.setFocusable(isUnlocked);
        simklRow.setClickable(isUnlocked);
        if (isUnlocked) {
            // The name is stored per user, e.g. key "42:name" for user 42; a missing key gives ""
            // and so the plain status text.
            bindAccountSummary(simklRow, simklState.isConnected(activeUserId), ((SharedPreferences) simklState.second).getString(activeUserId + ":name", ""));
        }
    }
}
