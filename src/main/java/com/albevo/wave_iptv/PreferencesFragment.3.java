package com.albevo.wave_iptv;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.c1_2;
import androidx.recyclerview.widget.RecyclerView;

import account.EpisodeActionDaoImpl;
import account.PremiumManager;
import app.adapters.ProfileLockAdapter;

import com.google.android.recaptcha.internal.a_2;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import app.core.ActivityMessageQueue;
import app.core.AppStateHolder;
import core.AppUtils;
import app.core.CancellationToken;
import app.core.ChannelBridge;
import app.core.PlayerIntents;
import app.core.SmbBackupHelper;
import app.core.StringUtils;
import app.ui2.BlockingOperationDialog;
import dialogs.DialogUtils;
import app.ui2.RunnableClickListener;
import app.sports.CheckedChangeListener;
import app.epg3.DeferredTask;
import app.epg3.DispatchTask;
import app.epg3.FrameRateManager;
import app.epg3.PinDialogCallbacks;
import app.epg3.PreferenceRefreshTask;
import app.epg3.PreferenceRunnable;
import app.epg3.PreferencesAction;
import app.epg3.PreferencesClickListener;
import app.epg3.PreferencesClickListener3;
import app.epg3.PreferencesDialogListener;
import app.epg3.PreferencesPanel;
import app.epg3.PreferencesRefreshCallback;
import app.epg3.PreferencesResultHandler;
import app.epg3.SwitchClickListener;
import app.epg3.SwitchUncheckRunnable;
import app.epg3.TouchHandler;
import app.settings.panel.ExpandablePanel;
import app.settings.panel.SettingsSectionsPanel;
import support.PinDialogs;
import app.timeshift.TimeshiftPrefs;
import app.ui.ChannelSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreferencesFragment extends Fragment implements ExpandablePanel {

    public SwitchCompat autoWakeSwitch;
    public int pendingRequestCode;
    public boolean suppressToggleListener;
    public PremiumManager appSettings;
    public FrameRateManager channelSettings;
    public LinearLayout headerSecurity;
    public LinearLayout headerSearch;
    public BlockingOperationDialog pendingFolderPicker;
    public LinearLayout headerHistoryFav;
    public TextView backupFolderStatusView;
    public RecyclerView listView;
    public View footerView;
    public View thirdDivider;
    public ProfileLockAdapter adapter;
    public EpisodeActionDaoImpl pinManager;
    public BlockingOperationDialog backupProgressDialog;
    public AlertDialog alertDialog;
    public boolean hasSourceUri;
    public TextView statusText;
    public CancellationToken backupTask;
    public boolean backupResultPending;
    public boolean backupRunning;
    public boolean loadFailed;
    public int selectionIndex;
    public Runnable pendingAction;
    public DeferredTask pendingAllFilesAction;
    public boolean autoSkipEnabled = false;
    public boolean hasBackupAccess = false;
    public final ArrayList<View> focusableViews = new ArrayList<>();
    /**
     * Keys are compared by reference rather than equals(), so two distinct views that compare
     * equal still get separate entries.
     */
    public final IdentityHashMap viewActionMap = new IdentityHashMap<>();
    public final ArrayList pendingItems = new ArrayList<>();
    public final ArrayList entries = new ArrayList<>();
    public final HashMap preferenceValues = new HashMap<>();
    /**
     * A single-thread executor runs submitted tasks one at a time, in the order they were
     * submitted, so background work queued here never overlaps.
     */
    public final ExecutorService backgroundExecutor2 = Executors.newSingleThreadExecutor();
    /**
     * Unlike the other boolean flags, this one starts out true.
     */
    public boolean backupEnabled = true;
    /**
     * Starts at 1 rather than the int default of 0.
     */
    public int sortMode = 1;
    public final ActivityLauncherHolder unusedHolderPlaceholder = null;
}
