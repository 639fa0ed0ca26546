package app.callbacks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Button;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.FlagSet;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.drm.KeyRequestInfo;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.SubtitleExtractor;

import app.actions.ConfirmHandler;
import app.builders.EventRecordBuilder;
import app.callbacks2.DispatchRunnable;
import app.content.AccessCodeVerifier;
import app.content.ActivationError;
import app.content.RevokeDeviceCallback;
import app.content.ValidationCallback;
import app.core.PlaylistCloner;
import app.eventstore.EventMetadata;
import app.eventstore.EventStore;
import app.eventstore.PersistedEvent;
import app.eventstore.StoreConfig;
import app.eventstore.StoreFunction;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import app.handlers.ResultForwarder;
import app.priority.Priority;
import app.epg3.ChannelHistoryManager;
import app.results.ErrorCallback;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import app.tasks.ResultSupplier;
import com.google.android.datatransport.runtime.TransportContext;
import app.transport.EventRecord;
import app.ui.ActionCallback;
import app.ui.BooleanCallback;
import app.ui3.ButtonClickHandler;
import app.widgets.PendingAction;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.core.Transaction;
import com.google.firebase.firestore.core.TransactionRunner;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient;
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

// A single callback class shared by many call sites; "type" selects which behaviour runs.
public final class DispatchHandler implements BooleanCallback, ListenerSet.Event, ListenerSet.IterationFinishedEvent,
        Consumer, SynchronizationGuard.CriticalSection, DispatchRunnable, StoreFunction, OnCompleteListener, Continuation, ButtonClickHandler,
        ConfirmHandler, ResultSupplier, OnFailureListener, OnSuccessListener {
    /**
     * type picks the branch only in methods that switch on it. Every other method ignores it, and
     * target and argument are cast to whatever that branch expects.
     */
    public final int type;
    public final Object target;
    public final Object argument;

    /**
     * Nothing is checked here. A target or argument that does not match the chosen type fails with
     * ClassCastException only when the callback fires.
     */
    public DispatchHandler(Object target, Object argument, int type) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onResult(boolean enabled) {
        MyWaveSettingsFragment fragment = (MyWaveSettingsFragment) target;
        String key = (String) argument;
        // Editor.apply() updates the in-memory preferences before returning, so reloadSettings
        // already sees the new value even though the disk write is still pending.
        fragment.prefs.edit().putBoolean(key, enabled).apply();
        fragment.reloadSettings();
    }

    @Override
    public void accept(Object o) {
        SubtitleExtractor.a((SubtitleExtractor) target, (AtomicLong) argument, (CuesWithTiming) o);
    }

    @Override
    public Object apply(Object o) {
        switch (type) {
            case 17:
                {
                    EventStore store = (EventStore) target;
                    String sql = (String) argument;
                    SQLiteDatabase database = (SQLiteDatabase) o;
                    // Order matters: the statement from argument runs first, then over-limit rows
                    // are counted and reported, and only then deleted. Deleting first would lose
                    // the counts.
                    database.compileStatement(sql).execute();
                    // Both queries use the same limit of 16 attempts, so exactly the rows counted
                    // here are the ones deleted below.
                    Cursor cursor = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name",
                            null);
                    try {
                        while (cursor.moveToNext()) {
                            int count = cursor.getInt(0);
                            String transportName = cursor.getString(1);
                            // There is one report per transport name. For example, 3 over-limit
                            // rows for one transport give a single call with count 3.
                            store.recordDroppedEvent(count, LogEventDropped.Reason.MAX_RETRIES_REACHED, transportName);
                        }
                    } finally {
                        cursor.close();
                    }
                    database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                    return null;
                }
            default:
                {
                    EventStore store = (EventStore) target;
                    TransportContext context = (TransportContext) argument;
                    SQLiteDatabase database = (SQLiteDatabase) o;
                    StoreConfig config = store.config;
                    // Events of the context's own priority are loaded first, so they take
                    // precedence within loadBatchSize.
                    ArrayList list = store.loadEvents(database, context, config.loadBatchSize);
                    // Fill the remaining batch with events of the other priorities.
                    for (Priority priority : Priority.values()) {
                        if (priority != context.priority) {
                            // The remaining room is recomputed for each priority. With a batch
                            // size of 100 and 60 loaded, the next priority may add at most 40, and
                            // the loop stops once the batch is full.
                            int remaining = config.loadBatchSize - list.size();
                            if (remaining <= 0) {
                                break;
                            }
                            list.addAll(store.loadEvents(database, context.withPriority(priority), remaining));
                        }
                    }
                    HashMap map = new HashMap<>();
                    // Builds a clause like "event_id IN (4,7,9)" from the numeric ids, so no
                    // quoting is needed. An empty list yields "event_id IN ()".
                    StringBuilder builder = new StringBuilder("event_id IN (");
                    for (int index = 0; index < list.size(); index++) {
                        builder.append(((PersistedEvent) list.get(index)).id);
                        if (index < list.size() - 1) {
                            builder.append(',');
                        }
                    }
                    StringBuilder selection = builder.append(')');
                    Cursor cursor = database.query("event_metadata", new String[]{"event_id", "name", "value"},
                            selection.toString(), null, null, null, null);
                    try {
                        // One event can have several metadata rows, so they are grouped into a set
                        // per event id.
                        while (cursor.moveToNext()) {
                            long eventId = cursor.getLong(0);
                            Set set = (Set) map.get(eventId);
                            if (set == null) {
                                set = new HashSet<>();
                                map.put(eventId, set);
                            }
                            set.add(new EventMetadata(cursor.getString(1), cursor.getString(2)));
                        }
                    } finally {
                        cursor.close();
                    }
                    // Attach the loaded metadata to each event.
                    ListIterator iterator = list.listIterator();
                    while (iterator.hasNext()) {
                        PersistedEvent persistedEvent = (PersistedEvent) iterator.next();
                        long id = persistedEvent.id;
                        // Events with no metadata rows are left exactly as loaded.
                        if (!map.containsKey(id)) {
                            continue;
                        }
                        EventRecordBuilder recordBuilder = persistedEvent.event.toBuilder();
                        for (EventMetadata metadata : (Set<EventMetadata>) map.get(id)) {
                            recordBuilder.addMetadata(metadata.name, metadata.value);
                        }
                        TransportContext eventContext = persistedEvent.context;
                        EventRecord record = recordBuilder.build();
                        // The record is rebuilt through its builder and written back in place,
                        // keeping list order, id and context unchanged.
                        iterator.set(new PersistedEvent(id, eventContext, record));
                    }
                    return list;
                }
        }
    }

    @Override
    public void onConfirm(ActionCallback callback) {
        // Both dialog outcomes are routed to the same callback, wrapped in two different
        // forwarders.
        TvMyWaveFragment.showConfirmDialog((TvMyWaveFragment) target, ((ConfirmRequest) argument).title, null,
                new ResultForwarder(callback, 1), new ResultRelay(callback, 0), 2);
    }

    @Override
    public Object execute() {
        switch (type) {
            // kinds nothing builds
            default: return null;
        }
    }

    @Override
    public void onClick(PendingAction action, Button button) {
        CustomGroupManagementActivity activity = (CustomGroupManagementActivity) target;
        Bundle savedState = (Bundle) argument;
        int requestCode = CustomGroupManagementActivity.REQUEST_CODE;
        // The pending action runs before the dialog flag is cleared and creation resumes with the
        // saved state.
        action.run();
        activity.dialogShown = false;
        activity.continueCreate(savedState);
    }

    @Override
    public void onPageSelected(int page) {
        AppIntroActivity activity = (AppIntroActivity) target;
        Button button = (Button) argument;
        // The page is stored before posting, so the posted ViewAction, which runs after this
        // callback returns, sees the new page.
        activity.currentSlideIndex = page;
        button.post(new ViewAction(button, 2));
    }

    @Override
    public void invoke(Object o) {
        // Each type number fixes the class of argument. The default branch casts to CueGroup, so
        // any type not listed here must carry a CueGroup.
        switch (type) {
            case 1:
                ((AnalyticsListener) o).onPlaybackParametersChanged((AnalyticsListener.EventTime) target,
                        (PlaybackParameters) argument);
                return;
            case 2:
                ((AnalyticsListener) o).onTrackSelectionParametersChanged((AnalyticsListener.EventTime) target,
                        (TrackSelectionParameters) argument);
                return;
            case 3:
                ((AnalyticsListener) o).onAvailableCommandsChanged((AnalyticsListener.EventTime) target,
                        (Player.Commands) argument);
                return;
            case 5:
                ((AnalyticsListener) o).onAudioAttributesChanged((AnalyticsListener.EventTime) target,
                        (AudioAttributes) argument);
                return;
            case 6:
                ((AnalyticsListener) o).onMetadata((AnalyticsListener.EventTime) target,
                        (Metadata) argument);
                return;
            case 7:
                ((AnalyticsListener) o).onTracksChanged((AnalyticsListener.EventTime) target,
                        (Tracks) argument);
                return;
            case 8:
                ((AnalyticsListener) o).onDrmKeysLoaded((AnalyticsListener.EventTime) target,
                        (KeyRequestInfo) argument);
                return;
            case 9:
                ((AnalyticsListener) o).onCues((AnalyticsListener.EventTime) target,
                        (List) argument);
                return;
            case 10:
                ((AnalyticsListener) o).onDeviceInfoChanged((AnalyticsListener.EventTime) target,
                        (DeviceInfo) argument);
                return;
            case 11:
                ((AnalyticsListener) o).onVideoSizeChanged((AnalyticsListener.EventTime) target, (VideoSize) argument);
                ((AnalyticsListener) o).onVideoSizeChanged((AnalyticsListener.EventTime) target, ((VideoSize) argument).width,
                        ((VideoSize) argument).height, ((VideoSize) argument).unappliedRotationDegrees, ((VideoSize) argument).pixelWidthHeightRatio);
                return;
            default:
                ((AnalyticsListener) o).onCues((AnalyticsListener.EventTime) target,
                        (CueGroup) argument);
                return;
        }
    }

    @Override
    public void onComplete(Task task) {
        // Type 19 expects a Task as argument. Every other type expects a Transaction.
        switch (type) {
            case 19:
                TransactionRunner.c((TransactionRunner) target, (Task) argument, task);
                return;
            default:
                TransactionRunner.a((TransactionRunner) target, (Transaction) argument, task);
                return;
        }
    }

    @Override
    public void onFailure(Exception e) {
        switch (type) {
            case 27:
                {
                    AccessCodeVerifier verifier = (AccessCodeVerifier) target;
                    ErrorCallback callback = (ErrorCallback) argument;
                    // Both branches convert the exception the same way. They differ only in the
                    // callback interface: ErrorCallback for type 27, ValidationCallback otherwise.
                    PlaylistCloner result = AccessCodeVerifier.toAccessResult(e);
                    Objects.toString((ActivationError) result.primary);
                    callback.onError(result);
                    return;
                }
            default:
                {
                    AccessCodeVerifier verifier = (AccessCodeVerifier) target;
                    ValidationCallback callback = (ValidationCallback) argument;
                    PlaylistCloner result = AccessCodeVerifier.toAccessResult(e);
                    Objects.toString((ActivationError) result.primary);
                    callback.onResult(result);
                    return;
                }
        }
    }

    @Override
    public void onSuccess(Object o) {
        AccessCodeVerifier verifier = (AccessCodeVerifier) target;
        ChannelHistoryManager callback = (ChannelHistoryManager) argument;
        Map map = (Map) o;
        // The map from the previous step is passed unchanged as the callable's payload. The
        // success and failure listeners both report to the same ChannelHistoryManager, and the failure
        // one also receives the function name.
        verifier.functions.getHttpsCallable("revokeManagedDeviceAccess").call(map)
                .addOnSuccessListener(new RevokeDeviceCallback(verifier, callback))
                .addOnFailureListener(new RevokeDeviceCallback(verifier, "revokeManagedDeviceAccess", callback));
    }

    @Override
    public Object then(Task task) {
        // The argument class depends on type: a Date for 21, a HashMap for 22, and a Task for
        // anything else.
        switch (type) {
            case 21:
                return ConfigFetchHandler.c((ConfigFetchHandler) target, (Date) argument, task);
            case 22:
                return ConfigFetchHandler.d((ConfigFetchHandler) target, (HashMap) argument, task);
            default:
                return ConfigRealtimeHttpClient.a((ConfigRealtimeHttpClient) target, (Task) argument, task);
        }
    }

    @Override
    public void invoke(Object o, FlagSet set) {
        DefaultAnalyticsCollector.A((DefaultAnalyticsCollector) target, (Player) argument, (AnalyticsListener) o, set);
    }
}
