/*
 * Resolves a Typeface for a font family entry and stores each non-null result in a 16-entry LRU
 * cache keyed by createCacheKey. For provider-backed families it first tries a named system font,
 * then fetches through FontRequestWorker, either blocking (synchronously or with a timeout) or
 * asynchronously, where concurrent requests for the same key share one load. Results and failures
 * reach the FontCallback through an executor on a handler, wrapped in a PinnedListStore holder.
 * File-backed families are delegated to fontProvider, which the static initializer chooses once by
 * SDK level. On the asynchronous path the method returns null, and the typeface arrives only
 * through the callback.
 */
package app.color;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.support.v4.media.session.h_2;

import androidx.leanback.widget.FontRetrievalFailedTask;

import com.google.protobuf.ThrowHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import androidx.collection.LruCache;
import collection.SimpleMap;

import executor.Executor2;

import pendingQuery.FamilyEntry;
import pendingQuery.FilesFamilyEntry;
import androidx.core.content.res.ResourcesCompat.FontCallback;
import pendingQuery.ProviderFamilyEntry;

import provider.FontLoadTask;
import provider.FontRequest;
import provider.FontRequestWorker;
import provider.TypefaceResult;
import provider.ResultConsumer;

import task.HandlerReplyTask;

import app.core.SyncDaoImpl;

import app.playback.MediaUtils;

public abstract class TypefaceCompat {
    /**
     * Holds at most 16 entries and is written only at the end of createTypeface.
     */
    public static final LruCache typefaceCache;
    public static h_2 fontProvider;

    /**
     * Joins the parts with dashes in the order package, label, index, id, size; package "demo",
     * label "bold", index 2, id 12 and size 1 give "demo-bold-2-12-1". getResourcePackageName
     * throws Resources.NotFoundException for an id that is not a valid resource.
     */
    public static String createCacheKey(Resources resources, int id, String missingLabel, int index, int fontSize) {
        StringBuilder sb = new StringBuilder();
        sb.append(resources.getResourcePackageName(id));
        sb.append("-");
        sb.append(missingLabel);
        sb.append("-");
        sb.append(index);
        sb.append("-");
        sb.append(id);
        sb.append("-");
        sb.append(fontSize);
        return sb.toString();
    }

    public static Typeface createTypeface(Context context, FamilyEntry entry, Resources resources, int id, String cacheKey, int style, int typefaceStyle, FontCallback callback, boolean allowBlockingIo) {
        Typeface typeface = null;
        lookup: {
            if (entry instanceof ProviderFamilyEntry) {
                ProviderFamilyEntry providerEntry = (ProviderFamilyEntry) entry;
                String systemFontName = providerEntry.systemFontName;
                Typeface systemTypeface;
                // Typeface.create falls back to the default typeface for an unknown family name,
                // so a result equal to the default is treated as no match.
                if (systemFontName != null && !systemFontName.isEmpty()) {
                    systemTypeface = Typeface.create(systemFontName, 0);
                    Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, 0);
                    if (systemTypeface == null || systemTypeface.equals(defaultTypeface)) {
                        systemTypeface = null;
                    }
                } else {
                    systemTypeface = null;
                }
                if (systemTypeface != null) {
                    if (callback != null) {
                        callback.callbackSuccessAsync(systemTypeface, null);
                    }
                    // This early return skips the typeface cache write at the end of the method.
                    return systemTypeface;
                }
                // With allowBlockingIo, fetchStrategy 0 means blocking; without it, the fetch
                // blocks only when no callback exists. For example, allowBlockingIo=false with no
                // callback gives blocking=true and timeout -1, which leads to the synchronous
                // fetch below.
                boolean blocking = allowBlockingIo ? providerEntry.fetchStrategy == 0 : callback == null;
                int timeout;
                if (allowBlockingIo) {
                    timeout = providerEntry.timeout;
                } else {
                    timeout = -1;
                }
                Handler handler = FontCallback.getHandler(null);
                PinnedListStore callbackHolder = new PinnedListStore(0, false);
                callbackHolder.target = callback;
                FontRequest fallbackRequest = providerEntry.fallbackRequest;
                FontRequest request = providerEntry.request;
                List requests;
                // Builds the request list as primary first, fallback second; requireNonNull
                // rejects a null request before any fetch starts.
                if (fallbackRequest != null) {
                    Object[] items = {request, fallbackRequest};
                    ArrayList list = new ArrayList<>(2);
                    for (int i = 0; i < 2; i++) {
                        Object item = items[i];
                        Objects.requireNonNull(item);
                        list.add(item);
                    }
                    requests = Collections.unmodifiableList(list);
                } else {
                    ArrayList list = new ArrayList<>(1);
                    Object item = request;
                    Objects.requireNonNull(item);
                    list.add(item);
                    requests = Collections.unmodifiableList(list);
                }
                // Callback deliveries run through this executor on the handler from
                // FontCallback.getHandler, not on the calling thread.
                Executor2 callbackExecutor = new Executor2(2, handler);
                SyncDaoImpl resultDispatcher = new SyncDaoImpl(callbackHolder, callbackExecutor, 3);
                if (blocking) {
                    // A blocking fetch can handle only the primary request.
                    if (requests.size() > 1) {
                        ThrowHelper.throwIllegalArgument("Fallbacks with blocking fetches are not supported for performance reasons");
                        return null;
                    }
                    FontRequest first = (FontRequest) requests.get(0);
                    ArrayList single = new ArrayList<>(1);
                    Object firstItem = first;
                    Objects.requireNonNull(firstItem);
                    single.add(firstItem);
                    // The cache id here is built from a one-element list, so it can differ from
                    // the id the asynchronous path builds for the same entry with a fallback.
                    String requestKey = FontRequestWorker.createCacheId(typefaceStyle, Collections.unmodifiableList(single));
                    Typeface cached = (Typeface) FontRequestWorker.typefaceCache.get(requestKey);
                    if (cached != null) {
                        callbackExecutor.execute(new androidx.core.app.FontDeliveryTask(callbackHolder, cached, 19));
                        typeface = cached;
                    } else if (timeout == -1) {
                        ArrayList syncList = new ArrayList<>(1);
                        Object syncItem = first;
                        Objects.requireNonNull(syncItem);
                        syncList.add(syncItem);
                        TypefaceResult result = FontRequestWorker.getFontSync(requestKey, context, Collections.unmodifiableList(syncList), typefaceStyle);
                        resultDispatcher.dispatchResult(result);
                        typeface = result.typeface;
                    } else {
                        // Otherwise the load runs on the worker executor and the caller waits up
                        // to timeout milliseconds; a timeout is turned into InterruptedException
                        // so that it lands in the same failure handler as a real interrupt.
                        FontLoadTask loadTask = new FontLoadTask(requestKey, context, first, typefaceStyle, 0);
                        try {
                            Future future = FontRequestWorker.executor.submit(loadTask);
                            Object value;
                            try {
                                value = future.get((long) timeout, TimeUnit.MILLISECONDS);
                            } catch (ExecutionException executionError) {
                                throw new RuntimeException(executionError);
                            } catch (InterruptedException interrupted) {
                                throw interrupted;
                            } catch (TimeoutException timedOut) {
                                throw new InterruptedException("timeout");
                            }
                            TypefaceResult result = (TypefaceResult) value;
                            resultDispatcher.dispatchResult(result);
                            typeface = result.typeface;
                        } catch (InterruptedException interrupted) {
                            Executor2 replyExecutor = (Executor2) resultDispatcher.sink;
                            PinnedListStore replyTarget = (PinnedListStore) resultDispatcher.source;
                            replyExecutor.execute(new FontRetrievalFailedTask(replyTarget, -3, 6));
                        }
                    }
                } else {
                    // The cache id covers all requests, including the fallback.
                    String requestKey = FontRequestWorker.createCacheId(typefaceStyle, requests);
                    Typeface cached = (Typeface) FontRequestWorker.typefaceCache.get(requestKey);
                    if (cached != null) {
                        callbackExecutor.execute(new androidx.core.app.FontDeliveryTask(callbackHolder, cached, 19));
                        typeface = cached;
                    } else {
                        ResultConsumer consumer = new ResultConsumer(resultDispatcher, 0);
                        // Checking and registering under the lock together makes only the first
                        // caller for a key start a load; later callers add their consumer and
                        // leave the lookup with typeface still null.
                        synchronized (FontRequestWorker.lock) {
                            SimpleMap pending = FontRequestWorker.pendingReplies;
                            ArrayList replies = (ArrayList) pending.get(requestKey);
                            // A request for the same key is already running; just wait for its reply.
                            if (replies != null) {
                                replies.add(consumer);
                                break lookup;
                            }
                            ArrayList newReplies = new ArrayList<>();
                            newReplies.add(consumer);
                            pending.put(requestKey, newReplies);
                        }
                        FontLoadTask loadTask = new FontLoadTask(requestKey, context, requests, typefaceStyle, 1);
                        ThreadPoolExecutor workerExecutor = FontRequestWorker.executor;
                        ResultConsumer replyConsumer = new ResultConsumer(requestKey, 1);
                        // Replies are posted to the current thread's looper when it has one,
                        // otherwise to the main looper.
                        Handler replyHandler = Looper.myLooper() == null ? new Handler(Looper.getMainLooper())
                                : new Handler();
                        HandlerReplyTask reply = new HandlerReplyTask();
                        reply.task = loadTask;
                        reply.consumer = replyConsumer;
                        reply.handler = replyHandler;
                        // Nothing waits for the task here, so this path returns null and the cache
                        // write below is skipped.
                        workerExecutor.execute(reply);
                    }
                }
            } else {
                // For a file-backed family the callback is told success with the typeface, or
                // failure code -3 when the provider returns null.
                typeface = fontProvider.i(context, (FilesFamilyEntry) entry, resources, typefaceStyle);
                if (callback != null) {
                    if (typeface != null) {
                        callback.callbackSuccessAsync(typeface, null);
                    } else {
                        callback.callbackFailAsync(-3, null);
                    }
                }
            }
        }

        // A null result is not cached, so a later call retries the load.
        if (typeface != null) {
            typefaceCache.put(createCacheKey(resources, id, cacheKey, style, typefaceStyle), typeface);
        }

        return typeface;
    }
    static {
        // Wraps provider selection and cache setup in one trace section, which ends right after
        // the cache is created.
        MediaUtils.beginTraceSection("TypefaceCompat static init");
        int sdk = Build.VERSION.SDK_INT;
        // Thresholds are checked from highest to lowest: 29 and up, exactly 28, then anything
        // older.
        if (sdk >= 29) {
            fontProvider = new HttpException();
        }
        else if (sdk >= 28) {
            fontProvider = new DownloadResult();
        }
        else {
            fontProvider = new CacheState();
        }

        typefaceCache = new LruCache(16);
        Trace.endSection();
    }
}
