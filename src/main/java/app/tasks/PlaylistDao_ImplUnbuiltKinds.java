// Methods of PlaylistDao_Impl that nothing in this tree calls and that cannot compile here (classes that exist nowhere / private library members); set apart as they are, out of the build.
package app.tasks;

import androidx.sqlite.db.SupportSQLiteStatement;
import app.callbacks.DispatchHandler;
import android.database.Cursor;
import android.util.Log;
import androidx.media3.exoplayer.analytics.v_2;
import app.sports.WatchSyncHelper;
import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import app.callbacks2.ForwardingCallback;
import androidx.room.util.CursorUtil;
import app.core.StringUtils;
import app.database.dao2.EntityDeleteOrUpdateAdapter;
import app.database.adapters.TableInsertAdapter;
import app.database.adapters.PlaylistSqlStatements;
import app.database.adapters.PlaylistLoader;
import app.database.adapters.AppDaoImpl;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import app.eventstore.QueuedEvent;
import androidx.room.RoomSQLiteQuery;
import androidx.lifecycle.LiveData;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import logging.transport.EventOverride;
import logging.transport.MobileSubtype;
import logging.transport.NetworkType;
import logging.transport.QosLevel;
import logging.transport.ExperimentIds;
import logging.transport.EventCodeWrapper;
import logging.transport.EventCode;
import logging.transport.EventExtension;
import logging.transport.AndroidClientInfo;
import logging.transport.ClientInfo;
import logging.transport.NetworkConnectionInfo;
import com.google.android.datatransport.cct.internal.BatchedLogRequest;
import logging.transport.LogEvent;
import logging.transport.LogRequest;
import com.google.android.datatransport.runtime.TransportContext;
import app.transport.EncodedPayload;
import app.transport.ProtoEncoder;
import app.transport.LogEventRecord;
import app.backends.BackendResponse;
import app.backends.BackendRegistry;
import app.backends.TransportBackend;
import app.uploads.TransportConfig;
import app.uploads.EndpointInfo;
import app.metrics.EventBatch;
import transport.event.Encoding;
import app.time.TimestampSource;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import androidx.room.RoomDatabase;

/**
 * The fields are typed Object and cast where they are used: updateNameStatement and
 * updateDisplayOrderStatement to SQLiteEventStore, insertAdapter to BackendRegistry,
 * deleteByOwnerStatement and updateLastUpdateDateStatement to TimestampSource, and
 * setActiveStatement to WorkScheduler.
 */
public final class PlaylistDao_ImplUnbuiltKinds {
    public Object database;
    public Object deleteByOwnerStatement;
    public Object deleteByIdStatement;
    public Object updateNameStatement;
    public Object setActiveStatement;
    public Object updateDisplayOrderStatement;
    public Object insertAdapter;
    public Object updateAdapter;
    public Object updateLastUpdateDateStatement;

    /**
     * Repeats this pass for as long as the store reports pending events for the context: it loads
     * a batch, sends it through the context's backend and records the result. i is the attempt
     * number; a retryable result schedules attempt i + 1 and returns.
     */
    public final void uploadEventBatch(TransportContext sessionHolder, int i) {
        // When the extras are non-null, a metrics event is added to the batch and they can
        // override the endpoint and API key.
        byte[] bArr = sessionHolder.getExtras();
        SQLiteEventStore eventStoreTask = (SQLiteEventStore) updateNameStatement;
        // A null backend means no backend is registered under the context's name.
        TransportBackend transportBackend = ((BackendRegistry) insertAdapter).backendFor(sessionHolder.getBackendName());
        // j keeps the largest wait that a successful send returned. It starts at 0 and is passed
        // to the step after the loop.
        long j = 0;
        while (((Boolean) eventStoreTask.execute(new PendingEventTask(this, sessionHolder, 0))).booleanValue()) {
            Iterable iterable = (Iterable) eventStoreTask.execute(new PendingEventTask(this, sessionHolder, 1));
            // An empty batch returns at once, so the step after the loop does not run.
            if (!iterable.iterator().hasNext()) {
                return;
            }
            BackendResponse backendResponse;
            send:
            {
                // An unknown backend sends nothing. Its status 3 takes the same path below as any
                // result other than 2.
                if (transportBackend == null) {
                    com.bumptech.glide.e_2.i(sessionHolder, "Uploader", "Unknown backend for %s, deleting event batch for it...");
                    backendResponse = new BackendResponse(3, -1L);
                } else {
                    // The queued wrappers are unwrapped into the event records that are sent.
                    ArrayList arrayList = new ArrayList();
                    Iterator iterator = iterable.iterator();
                    while (iterator.hasNext()) {
                        QueuedEvent queuedEvent = (QueuedEvent) iterator.next();
                        arrayList.add(queuedEvent.event);
                    }
                    // With extras, one metrics event is appended. It encodes the second store's
                    // EventBatch as proto, carries two TimestampSource readings and uses the
                    // transport name "GDT_CLIENT_METRICS". It is then converted by the backend.
                    if (bArr != null) {
                        SQLiteEventStore eventStoreTask2 = (SQLiteEventStore) updateDisplayOrderStatement;
                        EventBatch batch = (EventBatch) eventStoreTask.execute(new EventStoreTask(eventStoreTask2, 0));
                        WatchSyncHelper watchSyncHelper2 = new WatchSyncHelper();
                        watchSyncHelper2.syncDao = new HashMap();
                        watchSyncHelper2.playlistDao = ((TimestampSource) deleteByOwnerStatement).getTimestamp();
                        watchSyncHelper2.episodeDao = ((TimestampSource) updateLastUpdateDateStatement).getTimestamp();
                        watchSyncHelper2.owner = "GDT_CLIENT_METRICS";
                        Encoding encoder = new Encoding("proto");
                        // Throws NullPointerException before encoding if the store returned no
                        // batch.
                        Objects.requireNonNull(batch);
                        byte[] encodedBytes = ProtoEncoder.encoder.encode(batch);
                        watchSyncHelper2.groupDao = new EncodedPayload(encoder, encodedBytes);
                        LogEventRecord snapshot = watchSyncHelper2.buildSnapshot();
                        TransportConfig transportConfig = (TransportConfig) transportBackend;
                        arrayList.add(transportConfig.toEvent(snapshot));
                    }
                    TransportConfig transportConfig2 = (TransportConfig) transportBackend;
                    // Group the events by transport name
                    HashMap hashMap = new HashMap();
                    // Groups keep their events in input order, but the HashMap gives no order
                    // between groups. For example, events a("1"), b("x") and c("1") give "1" → [a,
                    // c] and "x" → [b].
                    Iterator iterator4 = arrayList.iterator();
                    while (iterator4.hasNext()) {
                        LogEventRecord logEventRecord = (LogEventRecord) iterator4.next();
                        String str = logEventRecord.transportName;
                        if (!hashMap.containsKey(str)) {
                            ArrayList arrayList3 = new ArrayList();
                            arrayList3.add(logEventRecord);
                            hashMap.put(str, arrayList3);
                        } else {
                            ((List) hashMap.get(str)).add(logEventRecord);
                        }
                    }
                    ArrayList arrayList4 = new ArrayList();
                    // Builds one LogRequest per group. The client info comes from the group's
                    // first event, and the clocks are read again for each group.
                    for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
                        LogEventRecord back = (LogEventRecord) ((List) entry.getValue()).get(0);
                        QosLevel qosLevel = QosLevel.DEFAULT;
                        long now = transportConfig2.wallClock.getTimestamp();
                        long now2 = transportConfig2.uptimeClock.getTimestamp();
                        Integer num = back.getInteger("sdk-version");
                        String str4 = back.getString("model");
                        String str5 = back.getString("hardware");
                        String str6 = back.getString("device");
                        String str7 = back.getString("product");
                        String str8 = back.getString("os-uild");
                        String str9 = back.getString("manufacturer");
                        String str10 = back.getString("fingerprint");
                        String str11 = back.getString("country");
                        String str12 = back.getString("locale");
                        String str13 = back.getString("mcc_mnc");
                        String str14 = back.getString("application_build");
                        AndroidClientInfo androidClientInfo = new AndroidClientInfo(num, str4, str5, str6, str7, str8, str9, str10, str12, str11, str13, str14);
                        ClientInfo clientInfo = new ClientInfo(androidClientInfo);
                        Integer num2 = null;
                        // A numeric group key becomes the log source number and clears the name.
                        // For example, "1000" gives 1000 and null, while "abc" throws
                        // NumberFormatException and gives null and "abc". str14 has already been
                        // passed to the client info, so it can be reused here.
                        try {
                            num2 = Integer.parseInt((String) entry.getKey());
                            str14 = null;
                        } catch (NumberFormatException unused) {
                            str14 = (String) entry.getKey();
                        }
                        ArrayList arrayList6 = new ArrayList();
                        for (LogEventRecord logEventRecord2 : (List<LogEventRecord>) entry.getValue()) {
                            EncodedPayload payload = logEventRecord2.payload;
                            byte[] extraIds = logEventRecord2.extraExperimentIds;
                            Encoding encoding = payload.name;
                            final Encoding encoder2 = new Encoding("proto");
                            PlaylistDao_Impl eventBuilder;
                            // A proto payload is carried as bytes and a json payload as a UTF-8
                            // string. An event with any other encoding is left out of the request.
                            if (encoding.equals(encoder2)) {
                                byte[] bytesUnchecked = payload.bytes;
                                eventBuilder = new PlaylistDao_Impl();
                                eventBuilder.updateDisplayOrderStatement = bytesUnchecked;
                            } else {
                                if (!encoding.equals(new Encoding("json"))) {
                                    if (Log.isLoggable("TRuntime." + "CctTransportBackend", 5)) {
                                        encoding.toString();
                                    }
                                    continue;
                                }
                                byte[] payloadBytes = payload.bytes;
                                Charset payloadCharset = Charset.forName("UTF-8");
                                String payloadString = new String(payloadBytes, payloadCharset);
                                eventBuilder = new PlaylistDao_Impl();
                                eventBuilder.setActiveStatement = payloadString;
                            }
                            eventBuilder.database = logEventRecord2.eventMillis;
                            eventBuilder.updateNameStatement = logEventRecord2.uptimeMillis;
                            Map extras = logEventRecord2.metadata;
                            String str15 = (String) extras.get("tz-offset");
                            // A missing "tz-offset" gives 0. A present value must parse as a long,
                            // for example "3600" gives 3600; otherwise Long.valueOf throws
                            // NumberFormatException.
                            eventBuilder.deleteByIdStatement = str15 == null ? 0L : Long.valueOf(str15).longValue();
                            String str16 = "net-type";
                            int i12 = logEventRecord2.getInteger(str16);
                            NetworkType networkType = (NetworkType) NetworkType.valueMap.get(i12);
                            String str17 = "mobile-subtype";
                            int i22 = logEventRecord2.getInteger(str17);
                            MobileSubtype mobileCode = (MobileSubtype) MobileSubtype.valueMap.get(i22);
                            NetworkConnectionInfo networkConnectionInfo = new NetworkConnectionInfo(networkType, mobileCode);
                            eventBuilder.deleteByOwnerStatement = networkConnectionInfo;
                            Integer code = logEventRecord2.code;
                            // The event code and extension are set only when the record has them;
                            // otherwise they stay null in the LogEvent.
                            if (code != null) {
                                eventBuilder.insertAdapter = code;
                            }
                            Integer code2 = logEventRecord2.extensionCode;
                            if (code2 != null) {
                                EventCode eventCode = new EventCode(code2);
                                EventCodeWrapper wrapper = new EventCodeWrapper(eventCode);
                                EventOverride override = EventOverride.EVENT_OVERRIDE;
                                EventExtension eventExtension = new EventExtension(wrapper);
                                eventBuilder.updateAdapter = eventExtension;
                            }
                            // Experiment ids are built when either the record's ids or the extra
                            // ids are present.
                            if (logEventRecord2.experimentIds != null || extraIds != null) {
                                ExperimentIds experimentIds = new ExperimentIds(logEventRecord2.experimentIds, extraIds);
                                eventBuilder.updateLastUpdateDateStatement = experimentIds;
                            }
                            // str16 is reused to collect the names of missing required fields. If
                            // any are missing, the message reads, for example, "Missing required
                            // properties: eventTimeMs", and the upload ends there.
                            str16 = "";
                            if (eventBuilder.database == null) {
                                str16 = str16.concat(" eventTimeMs");
                            }
                            if (eventBuilder.updateNameStatement == null) {
                                str16 = str16.concat(" eventUptimeMs");
                            }
                            if (eventBuilder.deleteByIdStatement == null) {
                                str16 = str16.concat(" timezoneOffsetSeconds");
                            }
                            if (!str16.isEmpty()) {
                                ThrowHelper.throwIllegalStateMessage("Missing required properties:" + str16);
                                return;
                            }
                            // The builder's fields are read back with casts and passed in the
                            // order the LogEvent constructor takes them.
                            Long eventTimeMs = (Long) eventBuilder.database;
                            Integer eventCodeValue = (Integer) eventBuilder.insertAdapter;
                            EventExtension extension = (EventExtension) eventBuilder.updateAdapter;
                            Long eventUptimeMs = (Long) eventBuilder.updateNameStatement;
                            byte[] sourceExtensionBytes = (byte[]) eventBuilder.updateDisplayOrderStatement;
                            String sourceExtensionJsonProto3 = (String) eventBuilder.setActiveStatement;
                            Long timezoneOffsetSeconds = (Long) eventBuilder.deleteByIdStatement;
                            NetworkConnectionInfo eventNetworkInfo = (NetworkConnectionInfo) eventBuilder.deleteByOwnerStatement;
                            ExperimentIds eventExperimentIds = (ExperimentIds) eventBuilder.updateLastUpdateDateStatement;
                            LogEvent logEvent = new LogEvent(eventTimeMs, eventCodeValue, extension, eventUptimeMs, sourceExtensionBytes, sourceExtensionJsonProto3, timezoneOffsetSeconds, eventNetworkInfo, eventExperimentIds);
                            arrayList6.add(logEvent);
                        }
                        LogRequest logRequest = new LogRequest(now, now2, clientInfo, num2, str14, arrayList6);
                        arrayList4.add(logRequest);
                    }
                    BatchedLogRequest eventPayload = new BatchedLogRequest(arrayList4);
                    // The configured endpoint is the default. Parsed extras supply the API key
                    // and, when their URL is non-null, a new endpoint. An IllegalArgumentException
                    // from parsing gives status 3, and break send skips the HTTP request.
                    URL endpointUrl = transportConfig2.endpoint;
                    String apiKey;
                    if (bArr != null) {
                        try {
                            EndpointInfo endpoint2 = EndpointInfo.parse(bArr);
                            apiKey = endpoint2.backendName;
                            String endpointUrl3 = endpoint2.url;
                            if (endpointUrl3 != null) {
                                endpointUrl = TransportConfig.parseUrl(endpointUrl3);
                            }
                        } catch (IllegalArgumentException unused2) {
                            backendResponse = new BackendResponse(3, -1L);
                            break send;
                        }
                    } else {
                        apiKey = null;
                    }
                    try {
                        AppDaoImpl httpRequest = new AppDaoImpl(endpointUrl, eventPayload, apiKey, 4);
                        ForwardingCallback forwardingCallback = new ForwardingCallback(transportConfig2, 29);
                        // Each redirect reuses the previous request's payload and API key. The
                        // counter is decremented before each check, so after request n it holds 5
                        // − n and the loop goes on only while n ≤ 4: at most five requests. After
                        // the fifth, the last response is used even if it is a redirect.
                        int redirectLimit = 5;
                        com.google.crypto.tink.shaded.protobuf.BackendResponse httpResult;
                        // Follow redirects, at most five requests in total
                        do {
                            httpResult = forwardingCallback.performRequest(httpRequest);
                            URL redirectUrl = httpResult.redirectUrl;
                            if (redirectUrl != null) {
                                com.bumptech.glide.e_2.i(redirectUrl, "CctTransportBackend", "Following redirect to: %s");
                                httpRequest = new AppDaoImpl(redirectUrl, (BatchedLogRequest) httpRequest.delegate, (String) httpRequest.helper, 4);
                            } else {
                                httpRequest = null;
                            }
                        } while (httpRequest != null && --redirectLimit >= 1);
                        // Result codes map to statuses: 200 gives 1 with the server's next-request
                        // time; 404 or 500 and above gives 2; 400 gives 4; any other code below
                        // 500 gives 3. For example, 503 → 2, 404 → 2, 400 → 4, 401 → 3.
                        int httpResultCode = httpResult.code;
                        if (httpResultCode == 200) {
                            long waitUntil = httpResult.nextRequestMillis;
                            backendResponse = new BackendResponse(1, waitUntil);
                        } else {
                            if (httpResultCode < 500 && httpResultCode != 404) {
                                if (httpResultCode != 400) {
                                    backendResponse = new BackendResponse(3, -1L);
                                } else {
                                    backendResponse = new BackendResponse(4, -1L);
                                }
                            } else {
                                backendResponse = new BackendResponse(2, -1L);
                            }
                        }
                    } catch (IOException unused4) {
                        // An IOException, such as a failed connection, gives status 2 like a
                        // server error.
                        com.bumptech.glide.e_2.B("CctTransportBackend");
                        backendResponse = new BackendResponse(2, -1L);
                    }
                }
            }
            // Status 2 executes DispatchingCallback with the batch and the current j. It then
            // schedules attempt i + 1 and returns without taking another batch.
            if (backendResponse.status == 2) {
                eventStoreTask.execute(new DispatchingCallback(this, iterable, sessionHolder, j, 0));
                ((WorkScheduler) setActiveStatement).schedule(sessionHolder, i + 1, true);
                return;
            }
            // Every status other than 2 first executes DispatchHandler kind 14 with the batch,
            // before the status-specific steps below.
            eventStoreTask.execute(new DispatchHandler(this, iterable, 14));
            // Status 1 raises j to the larger wait. With extras, it also executes
            // RowChangeCallback kind 12.
            if (backendResponse.status == 1) {
                j = Math.max(j, backendResponse.waitMs);
                if (bArr != null) {
                    eventStoreTask.execute(new androidx.media3.common.RowChangeCallback(this, 12));
                }
            } else if (backendResponse.status == 4) {
                HashMap hashMap3 = new HashMap();
                Iterator iterator5 = iterable.iterator();
                while (iterator5.hasNext()) {
                    QueuedEvent queuedEvent2 = (QueuedEvent) iterator5.next();
                    String str18 = queuedEvent2.event.transportName;
                    if (!hashMap3.containsKey(str18)) {
                        hashMap3.put(str18, 1);
                    } else {
                        hashMap3.put(str18, ((Integer) hashMap3.get(str18)).intValue() + 1);
                    }
                }
                eventStoreTask.execute(new DispatchHandler(this, hashMap3, 15));
            }
        }
        // Runs only when the loop ends because no events are pending. It passes the context and
        // the largest wait j.
        eventStoreTask.execute(new v_2(this, sessionHolder, j, 1));
    }
}
