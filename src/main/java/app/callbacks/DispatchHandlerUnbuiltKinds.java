// Kinds of DispatchHandler that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.eventstore.EventStore;
import app.scheduling.UploadScheduler;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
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
import app.content.ActivationError;
import app.eventstore.EventMetadata;
import app.eventstore.PersistedEvent;
import app.eventstore.StoreConfig;
import app.eventstore.StoreFunction;
import app.handlers.ResultForwarder;
import app.priority.Priority;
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
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Kinds 14 and 15 (execute()) of {@link DispatchHandler}, same shape (see /work/cp/s9/w66-3-notes.md), and the
 * members that only kinds nothing builds reach, with the interfaces only they implement (rule f, /work/cp/s9/w67-3-notes.md).
 */
public final class DispatchHandlerUnbuiltKinds implements SynchronizationGuard.CriticalSection, ListenerSet.IterationFinishedEvent,
        Consumer, DispatchRunnable, StoreFunction, OnCompleteListener, Continuation, ButtonClickHandler,
        ConfirmHandler, ResultSupplier {
    /**
     * type selects the branch inside each interface method. target and argument are cast to
     * whatever types that branch expects.
     */
    public final int type;
    public final Object target;
    public final Object argument;

    public DispatchHandlerUnbuiltKinds(Object target, Object argument, int type) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Type 14 deletes events by id. Any other type reads argument as a map from transport name to
     * dropped-event count.
     */
    @Override
    public Object execute() {
        switch (type) {
            case 14:
                {
                    UploadScheduler scheduler = (UploadScheduler) target;
                    Iterable ids = (Iterable) argument;
                    EventStore store = (EventStore) scheduler.eventStore;
                    // When the id collection is empty, no statement is compiled. A fresh iterator
                    // is taken only for this check, so toIdList still sees every id.
                    if (ids.iterator().hasNext()) {
                        String sql = "DELETE FROM events WHERE _id in ".concat(EventStore.toIdList(ids));
                        store.getDatabase().compileStatement(sql).execute();
                    }
                    return null;
                }
            default:
                {
                    UploadScheduler scheduler = (UploadScheduler) target;
                    // Each entry is recorded as dropped with the INVALID_PAYLOD reason. The
                    // Integer count is widened to long; for example, an entry "x" mapped to 2
                    // records 2 drops for "x".
                    for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) argument).entrySet()) {
                        EventStore store = (EventStore) scheduler.metricsStore;
                        long count = ((Integer) entry.getValue()).intValue();
                        String key = (String) entry.getKey();
                        store.recordDroppedEvent(count, LogEventDropped.Reason.INVALID_PAYLOD, key);
                    }
                    return null;
                }
        }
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
                    database.compileStatement(sql).execute();
                    // Rows at or past 16 attempts are counted per transport before the same rows
                    // are deleted. For example, three rows for one transport with 16, 20 and 16
                    // attempts record a count of 3. Deleting first would leave nothing to count.
                    Cursor cursor = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name",
                            null);
                    try {
                        while (cursor.moveToNext()) {
                            int count = cursor.getInt(0);
                            String transportName = cursor.getString(1);
                            store.recordDroppedEvent(count, LogEventDropped.Reason.MAX_RETRIES_REACHED, transportName);
                        }
                    } finally {
                        // The cursor is closed in finally, even when recording a drop throws.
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
                    // The batch is filled first with events of the context's own priority, up to
                    // loadBatchSize.
                    ArrayList list = store.loadEvents(database, context, config.loadBatchSize);
                    // Fill the remaining batch with events of the other priorities.
                    for (Priority priority : Priority.values()) {
                        if (priority != context.priority) {
                            // Other priorities fill whatever room is left, in Priority.values()
                            // order. For example, with a batch size of 100 and 70 events loaded,
                            // the next priority is asked for 30. Once the remainder reaches 0, the
                            // loop stops.
                            int remaining = config.loadBatchSize - list.size();
                            if (remaining <= 0) {
                                break;
                            }
                            list.addAll(store.loadEvents(database, context.withPriority(priority), remaining));
                        }
                    }
                    HashMap map = new HashMap<>();
                    // The clause is built as event_id IN (5,8,9), with commas only between ids.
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
                        while (cursor.moveToNext()) {
                            long eventId = cursor.getLong(0);
                            // Metadata is grouped into a set per event id. The long is autoboxed
                            // to Long for both get and put, which matches the containsKey lookups
                            // further down.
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
                        // Events with no metadata rows are left in the list unchanged.
                        if (!map.containsKey(id)) {
                            continue;
                        }
                        EventRecordBuilder recordBuilder = persistedEvent.event.toBuilder();
                        for (EventMetadata metadata : (Set<EventMetadata>) map.get(id)) {
                            recordBuilder.addMetadata(metadata.name, metadata.value);
                        }
                        TransportContext eventContext = persistedEvent.context;
                        EventRecord record = recordBuilder.build();
                        // set replaces the current element in place, keeping order and size. The
                        // record is rebuilt with its metadata under the same id and context.
                        iterator.set(new PersistedEvent(id, eventContext, record));
                    }
                    return list;
                }
        }
    }

    @Override
    public void onConfirm(ActionCallback callback) {
        // The dialog title comes from argument. Both the forwarder and the relay receive the same
        // callback, with different kinds.
        TvMyWaveFragment.showConfirmDialog((TvMyWaveFragment) target, ((ConfirmRequest) argument).title, null,
                new ResultForwarder(callback, 1), new ResultRelay(callback, 0), 2);
    }

    @Override
    public void onClick(PendingAction action, Button button) {
        CustomGroupManagementActivity activity = (CustomGroupManagementActivity) target;
        Bundle savedState = (Bundle) argument;
        int requestCode = CustomGroupManagementActivity.REQUEST_CODE;
        // The pending action runs first, then the dialog flag is cleared, and only then does
        // creation continue with the saved state.
        action.run();
        activity.dialogShown = false;
        activity.continueCreate(savedState);
    }

    @Override
    public void onPageSelected(int page) {
        AppIntroActivity activity = (AppIntroActivity) target;
        Button button = (Button) argument;
        // The page index is stored before the button update is posted. post defers the ViewAction
        // until after this callback returns.
        activity.currentSlideIndex = page;
        button.post(new ViewAction(button, 2));
    }

    @Override
    public void onComplete(Task task) {
        switch (type) {
            // Type 19 passes argument on as a Task, and any other type passes it as a Transaction.
            case 19:
                TransactionRunner.c((TransactionRunner) target, (Task) argument, task);
                return;
            default:
                TransactionRunner.a((TransactionRunner) target, (Transaction) argument, task);
                return;
        }
    }

    @Override
    public Object then(Task task) {
        switch (type) {
            // Type 21 reads argument as a Date and type 22 as a HashMap. Any other type treats it
            // as a Task.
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
