/*
 * Opens playback for two kinds of URI. A Stalker-scheme URI is resolved into candidate stream
 * requests, which are tried in order, each through a fresh upstream source. For a non-archive
 * reference, a 401, 403 or 458 answer resets the portal session, and resolving and opening run
 * once more. Each candidate tried stores its host, port and headers in the factory's shared
 * sessionCache, so later requests for other URIs on that host and port carry those headers. Reads,
 * URI and headers come from the current delegate, and listeners are replayed onto each new one.
 */
package app.net;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.TransferListener;

import com.google.protobuf.ThrowHelper;

import app.content.PlaylistData;
import app.filter.ConfirmDialogListener;

import stalker.CategoryMap;
import stalker.ChannelRef;
import stalker.StalkerSessions;
import stalker.StalkerUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Открывает Stalker-URI через список кандидатов, остальные URI — с сохранёнными заголовками портала. */
public final class StalkerDataSource implements DataSource {
    public final StalkerDataSourceFactory factory;
    public final Context context;
    public final DataSource.Factory upstreamFactory;
    public final ArrayList<TransferListener> listeners = new ArrayList<>();
    public DataSource delegate;

    public StalkerDataSource(StalkerDataSourceFactory factory, Context context, ServerFailoverDataSourceFactory upstreamFactory) {
        this.factory = factory;
        this.context = context;
        this.upstreamFactory = upstreamFactory;
    }

    @Override
    public void addTransferListener(TransferListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
        if (delegate != null) {
            delegate.addTransferListener(listener);
        }
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // A previous delegate is released before a new request replaces it.
        if (delegate != null) {
            close();
        }
        if (dataSpec != null && StalkerUtils.isStalkerScheme(dataSpec.uri)) {
            ChannelRef reference = StalkerUtils.parseReference(dataSpec.uri);
            long portalId = reference.playlistId;
            try {
                // An archive reference remembers its working candidate, and its error is rethrown
                // unchanged. There is no session refresh and no second pass.
                return openCandidates(portalId, resolveSpecs(dataSpec), reference.isArchive());
            } catch (IOException error) {
                if (reference.isArchive()) {
                    throw error;
                }
                // A response code other than 401, 403 or 458 does not end the scan, so a deeper
                // matching code still triggers the retry.
                for (Throwable t = error; t != null; t = (t.getCause() == t) ? null : t.getCause()) {
                    if (t instanceof HttpDataSource.InvalidResponseCodeException) {
                        int code = ((HttpDataSource.InvalidResponseCodeException) t).responseCode;
                        if (code != HttpURLConnection.HTTP_UNAUTHORIZED
                                && code != HttpURLConnection.HTTP_FORBIDDEN) {
                            if (code != 458) {
                                continue;
                            }
                        }
                        // After the session reset the candidates are resolved again, and the retry
                        // leaves the remembered index untouched.
                        StalkerSessions.getClient(context, portalId).resetSession();
                        try {
                            return openCandidates(portalId, resolveSpecs(dataSpec), false);
                        } catch (IOException retryError) {
                            // The retry's error is thrown with the first error suppressed.
                            if (retryError != error) {
                                retryError.addSuppressed(error);
                            }
                            throw retryError;
                        }
                    }
                }
                // With no matching response code in the chain, the original error is rethrown.
                throw error;
            }
        }
        DataSpec effective = dataSpec;
        if (effective != null) {
            StalkerDataSourceFactory f = factory;
            Uri uri = effective.uri;
            ConfirmDialogListener cache = f.sessionCache;
            String host = uri.getHost();
            // Headers apply only when the lower-cased host and the port both equal those of the
            // last candidate tried; another port on the same host gets none.
            Map<String, String> cached =
                    cache != null
                            && host != null
                            && cache.host.equals(host.toLowerCase(Locale.US))
                            && cache.port
                                    == ConfirmDialogListener.portOf(uri)
                            ? (Map<String, String>) cache.headers : null;
            if (cached != null && !cached.isEmpty()) {
                effective = effective.withAdditionalHeaders(cached);
            }
        }
        try {
            return openDelegate(effective);
        } catch (IOException t) {
            // The failed delegate is closed and dropped, so read then reports end of input.
            if (delegate != null) {
                try {
                    delegate.close();
                } catch (IOException closeError) {
                    if (closeError != t) {
                        t.addSuppressed(closeError);
                    }
                } finally {
                    delegate = null;
                }
            }
            throw t;
        }
    }

    /**
     * Перебирает кандидатов, начиная с последнего рабочего; при HTTP-отказе
     * 400/401/403/404/410/422/451/458 переходит к следующему, иначе бросает ошибку.
     */
    public long openCandidates(long portalId, ArrayList<DataSpec> candidates, boolean rememberIndex) throws IOException {
        int size = candidates.size();
        Integer preferred = rememberIndex ? StalkerDataSourceFactory.preferredIndexByKey.get(portalId) : null;
        ArrayList<Integer> order = new ArrayList<>(Math.max(0, size));
        // A valid remembered index goes first and the rest follow in natural order. With 3
        // candidates and remembered index 2 the order is [2, 0, 1]; a remembered 5 is ignored,
        // giving [0, 1, 2].
        if (preferred != null && preferred >= 0 && preferred < size) {
            order.add(preferred);
        }
        for (int i = 0; i < size; i++) {
            if (preferred == null || i != preferred) {
                order.add(i);
            }
        }
        IOException lastError = null;
        for (int attempt = 0; attempt < order.size(); attempt++) {
            int index = order.get(attempt);
            DataSpec spec = candidates.get(index);
            // Запоминаем заголовки портала для последующих запросов к тому же хосту.
            StalkerDataSourceFactory f = factory;
            Uri uri = spec.uri;
            Map<String, String> headers = spec.httpRequestHeaders;
            String host = uri.getHost();
            ConfirmDialogListener session;
            // Each attempted candidate with a non-blank host and headers overwrites the shared
            // sessionCache before opening, even one that then fails, so the last attempt wins.
            if (host != null && !host.trim().isEmpty() && !headers.isEmpty()) {
                session = new ConfirmDialogListener(
                        host.toLowerCase(Locale.US), ConfirmDialogListener.portOf(uri), headers);
            } else {
                session = null;
            }
            if (session != null) {
                f.sessionCache = session;
            }
            try {
                long result = openDelegate(spec);
                // Only a successful open updates the remembered index, which lives in a static map
                // shared by all factories.
                if (rememberIndex) {
                    StalkerDataSourceFactory.preferredIndexByKey.put(portalId, index);
                }
                return result;
            } catch (IOException error) {
                lastError = error;
                if (delegate != null) {
                    try {
                        delegate.close();
                    } catch (IOException closeError) {
                        if (closeError != error) {
                            error.addSuppressed(closeError);
                        }
                    } finally {
                        delegate = null;
                    }
                }
                // The loop stops after the last attempt or on an error that isRecoverableOpenError
                // rejects, such as a timeout or a 500.
                if (attempt + 1 >= order.size() || !isRecoverableOpenError(error)) {
                    break;
                }
            }
        }
        if (lastError != null) {
            throw lastError;
        }
        // Reached only when resolution returned no candidates.
        ThrowHelper.throwIomError("Stalker portal returned no playback candidate");
        return 0L;
    }

    /** Кандидаты потока для ссылки; результат для кэшируемых ссылок хранится 90 с. */
    public ArrayList<DataSpec> resolveSpecs(DataSpec dataSpec) {
        StalkerDataSourceFactory f = factory;
        Uri uri = dataSpec.uri;
        List candidates;
        // The lock is on the factory because linkCache is shared by all its sources; only archive
        // URIs are cached.
        synchronized (f) {
            boolean cacheable = StalkerUtils.isArchiveUri(uri.toString());
            long now = SystemClock.elapsedRealtime();
            PlaylistData cached = f.linkCache;
            if (cacheable && cached != null && cached.url.equals(uri.toString())
                    && now >= cached.createdAt && now - cached.createdAt < 90000L) {
                candidates = cached.items;
            } else {
                candidates = StalkerUtils.resolveStreams(f.context, uri);
                if (cacheable) {
                    f.linkCache = new PlaylistData(uri, candidates, SystemClock.elapsedRealtime());
                }
            }
        }
        // Each resolved entry becomes a copy of the original request with its own URI and
        // additional headers.
        ArrayList<DataSpec> specs = new ArrayList<>(candidates.size());
        for (CategoryMap m : (List<CategoryMap>) candidates) {
            specs.add(
                    dataSpec.withUri(Uri.parse(m.key))
                            .withAdditionalHeaders(m.entries)
            );
        }
        return specs;
    }

    /** Переходить к следующему кандидату стоит только при одном из перечисленных HTTP-отказов. */
    private static boolean isRecoverableOpenError(Throwable error) {
        // Only the nearest response-code exception decides; an error with none, such as a timeout,
        // ends the search for further candidates.
        for (Throwable t = error;
                t != null;
                t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof HttpDataSource.InvalidResponseCodeException) {
                int code = ((HttpDataSource.InvalidResponseCodeException) t).responseCode;
                return code == HttpURLConnection.HTTP_BAD_REQUEST
                        || code == HttpURLConnection.HTTP_UNAUTHORIZED
                        || code == HttpURLConnection.HTTP_FORBIDDEN
                        || code == HttpURLConnection.HTTP_NOT_FOUND
                        || code == HttpURLConnection.HTTP_GONE
                        || code == 422
                        || code == 451
                        || code == 458;
            }
        }
        return false;
    }

    public long openDelegate(DataSpec dataSpec) throws IOException {
        // Each call replaces delegate without closing it; the callers close a failed delegate
        // themselves.
        delegate = upstreamFactory.createDataSource();
        for (TransferListener listener : listeners) {
            delegate.addTransferListener(listener);
        }
        return delegate.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Returns C.RESULT_END_OF_INPUT when nothing is open, for example after a failed open.
        return delegate != null ? delegate.read(buffer, offset, length) : C.RESULT_END_OF_INPUT;
    }

    @Override
    public Uri getUri() {
        return delegate != null ? delegate.getUri() : null;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return delegate != null ? delegate.getResponseHeaders() : Collections.emptyMap();
    }

    @Override
    public void close() throws IOException {
        if (delegate != null) {
            try {
                // delegate is cleared even if close throws, so a second close does nothing.
                delegate.close();
            } finally {
                delegate = null;
            }
        }
    }
}
