/*
 * Maps an argument to a result chosen by kind. Some kinds read a title or name with null turned
 * into "", and many others ignore the argument and return a fresh empty list, set, map or object.
 * Several kinds coerce a non-array to an empty JSONArray. Kind 16 queues session validation
 * asynchronously, and kind 22 screens a login response JSON.
 */
package app.cache2;

import app.content.CallbackDispatcher;
import app.content.TaskSupplier;
import app.epg3.ActiveItem;
import app.epg3.PlaylistRecord;
import app.ratings.XtreamApiClient;

import account.SessionManager;

import com.google.firebase.appcheck.internal.a_2;
import com.albevo.wave_iptv.entity.GroupEntity;

import nortador.Monitor;
import nortador.Span;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResultMapper implements Function {

    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object arg) {
        switch (kind) {
            // A null title becomes "", so comparators built on this never compare against null.
            case 0: return (((PlaylistRecord) arg).title != null) ? ((PlaylistRecord) arg).title : "";
            // The argument is ignored; a new list is returned each time, which suits
            // computeIfAbsent, as DuplicateChecker uses it.
            case 1: return new ArrayList();
            case 2: return new ArrayList();
            case 3: return new HashSet();
            case 4: return new HashMap();
            case 5: return new HashMap();
            case 6: return new ArrayList();
            // Same null-to-empty rule, applied to the entry's channel name.
            case 7: return (((ActiveItem) arg).entry.name != null) ? ((ActiveItem) arg).entry.name : "";
            case 8: return null;
            case 9: return null;
            case 10: return ((GroupEntity) arg).getOriginalName();
            case 11: return new ArrayList();
            case 12: return new ArrayList();
            case 13: return new ArrayList();
            case 14: return new ArrayList();
            case 15: return new ArrayList();
            // Two spans are opened: queueSpan goes to the queued task and waitSpan to the
            // completion callback on the returned future.
            case 16: {
                SessionManager session = (SessionManager) arg;
                Span waitSpan = Monitor.startSpan("splash.session_validation_wait");
                Span queueSpan = Monitor.startSpan("session.validation.queue");
                CompletableFuture future;
                try {
                    future = CompletableFuture.supplyAsync(new TaskSupplier(session, queueSpan, 5), session.executor);
                } catch (RuntimeException e) {
                    queueSpan.end();
                    throw e;
                }
                return future.whenComplete(new CallbackDispatcher(waitSpan, 2));
            }
            case 17: return null;
            case 18: return new ArrayList();
            // Any non-array argument, null included, becomes a new empty JSONArray, so callers can
            // iterate without null checks.
            case 19: return ((arg instanceof JSONArray) ? ((JSONArray) arg) : new JSONArray());
            case 20: return ((arg instanceof JSONArray) ? ((JSONArray) arg) : new JSONArray());
            case 21: return ((arg instanceof JSONArray) ? ((JSONArray) arg) : new JSONArray());
            // With a user_info object, Expired, Disabled and Banned statuses are rejected, each
            // with its own code. Other responses pass only if isAuthFailure is false and the
            // status is active or empty, or a username is present. For example,
            // {"user_info":{"status":"Banned"}} yields null after a_2.d("DISABLED_ACCOUNT").
            case 22: {
                Object obj = arg;
                if (obj instanceof JSONObject json && json.has("user_info") && !json.isNull("user_info")) {
                    JSONObject userInfo = json.optJSONObject("user_info");
                    if (userInfo != null) {
                        String status = userInfo.optString("status", "");
                        if ("Expired".equalsIgnoreCase(status)) {
                            a_2.d("EXPIRED_ACCOUNT");
                            return null;
                        }
                        if ("Disabled".equalsIgnoreCase(status) || "Banned".equalsIgnoreCase(status)) {
                            a_2.d("DISABLED_ACCOUNT");
                            return null;
                        }
                        if (!XtreamApiClient.isAuthFailure(json)
                                && ("Active".equalsIgnoreCase(status)
                                || "active".equalsIgnoreCase(status)
                                || status.isEmpty() || userInfo.has("username"))) {
                            return obj;
                        }
                        a_2.d("INVALID_CREDENTIALS");
                        return null;
                    }
                } else if (obj instanceof JSONObject json
                        && json.has("server_info") && !json.isNull("server_info")
                        && !XtreamApiClient.isAuthFailure(json)) {
                    return obj;
                }
                // Also reached when user_info is present but optJSONObject returns null for it.
                a_2.d("AUTHENTICATION_FAILED");
                return null;
            }
            case 23: return ((arg instanceof JSONArray) ? ((JSONArray) arg) : new JSONArray());
            case 24: return ((arg instanceof JSONArray) ? ((JSONArray) arg) : new JSONArray());
            case 25: return ((arg instanceof JSONArray) ? ((JSONArray) arg) : new JSONArray());
            case 26: return new Object();
            case 27: return new Object();
            // A new counter starting at zero on every call.
            case 28: return new AtomicLong();
            default: return new Object();
        }
    }
}
