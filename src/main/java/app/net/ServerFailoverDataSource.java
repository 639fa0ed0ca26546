/*
 * Opens a media request by trying alternative servers of the same playlist entry, starting with
 * the one that last delivered data. open resets per-request state, looks the requested URL up in
 * the shared store and rebases the request onto each known server, building up to four candidates;
 * with no match it tries the request alone. openNextCandidate opens the candidates in order. Until
 * the first byte arrives, read moves to the next one on an empty stream or a recoverable error.
 * Then saveCandidate records the working server in the shared map and persists a change
 * asynchronously.
 */
package app.net;

import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import com.google.protobuf.ThrowHelper;

import app.content.PlaylistData;
import app.content.PlaylistServerUrls;
import app.core.PlaylistUtils;
import app.history.ChannelSyncManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Открывает поток, перебирая кандидатов начиная с последнего рабочего адреса. */
public final class ServerFailoverDataSource implements DataSource {
    public final FallbackDataSourceFactory sourceFactory;
    /**
     * Shared by every source from the same factory: holder maps entry id to the last working
     * server URL, and store resolves entries and persists preferences.
     */
    public final ChannelSyncManager portalCache;
    public final ArrayList<TransferListener> listeners = new ArrayList<>();
    public DataSource currentSource;
    public Candidate currentCandidate;
    public List<Candidate> candidates = Collections.emptyList();
    /**
     * Index of the next untried candidate, not of the current one.
     */
    public int candidateIndex;
    public long channelId;
    /**
     * Set on the first positive read; from then on, errors and end of stream go to the caller
     * instead of switching servers.
     */
    public boolean hasReadData;
    public boolean cacheWritten;
    /**
     * Set when the last candidate answered with HTML; that server is still played but never
     * recorded as working.
     */
    public boolean exhausted;

    public ServerFailoverDataSource(FallbackDataSourceFactory sourceFactory, ChannelSyncManager portalCache) {
        this.sourceFactory = sourceFactory;
        this.portalCache = portalCache;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        if (transferListener == null) return;
        listeners.add(transferListener);
        if (currentSource != null) currentSource.addTransferListener(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        if (dataSpec == null) {
            ThrowHelper.throwIllegalArgumentEmpty();
            return 0L;
        }
        if (currentSource != null) close();
        currentSource = null;
        currentCandidate = null;
        candidates = Collections.emptyList();
        candidateIndex = 0;
        channelId = 0;
        hasReadData = false;
        cacheWritten = false;
        exhausted = false;
        ChannelSyncManager cache = portalCache;
        Uri uri = dataSpec.uri;
        PlaylistData entry = null;
        try {
            // A failed lookup is treated like an unknown URL, so the request is tried on its own.
            entry = ((PlaylistServerUrls) cache.store).resolveByUrl(uri.toString());
        } catch (RuntimeException ignored) {
        }
        CandidateList list;
        if (entry == null) {
            list = CandidateList.ofSpec(dataSpec);
        } else {
            // The entry's createdAt is its key in the working-URL map and the channel id later
            // passed to savePreferredUrlAsync.
            long entryId = entry.createdAt;
            List urls = entry.items;
            ConcurrentHashMap workingUrls = (ConcurrentHashMap) cache.holder;
            List<String> ordered;
            if (urls != null && !urls.isEmpty()) {
                // Последний рабочий адрес идёт первым, остальные — без повторов.
                LinkedHashMap<Object, String> byKey = new LinkedHashMap<>();
                // Keys are canonical URLs and values normalized ones. The saved server is inserted
                // first and stays first, because re-putting an existing key in a LinkedHashMap
                // keeps its position. Example: saved b with entry servers [a, b] gives the order
                // [b, a].
                String saved = (String) workingUrls.get(entryId);
                String savedUrl = PlaylistUtils.normalizeServerUrl(saved);
                if (savedUrl != null) {
                    String match = null;
                    for (String url : (List<String>) urls) {
                        String normalized = PlaylistUtils.normalizeServerUrl(url);
                        if (normalized != null && PlaylistUtils.isSameUrl(normalized, savedUrl)) {
                            match = normalized;
                            break;
                        }
                    }
                    if (match == null) {
                        // The two-argument remove drops the mapping only if it still holds this
                        // stale value, so a newer URL stored meanwhile by another source survives.
                        workingUrls.remove(entryId, saved);
                    } else {
                        byKey.put(PlaylistUtils.canonicalUrl(match), match);
                    }
                } else if (saved != null) {
                    workingUrls.remove(entryId, saved);
                }
                for (String url : (List<String>) urls) {
                    String normalized = PlaylistUtils.normalizeServerUrl(url);
                    if (normalized != null) {
                        byKey.put(PlaylistUtils.canonicalUrl(normalized), normalized);
                    }
                }
                ordered = new ArrayList<>(byKey.values());
            } else {
                workingUrls.remove(entryId);
                ordered = Collections.emptyList();
            }
            Uri requested = dataSpec.uri;
            // The base is the first URL whose isSameOriginPath check passes against the requested
            // URI: the entry's primary URL first, then the listed servers. Without a base the
            // request is not rebased.
            String primary = PlaylistUtils.normalizeServerUrl(entry.url);
            Uri base = null;
            if (primary != null) {
                try {
                    Uri parsed = Uri.parse(primary);
                    if (PlaylistUtils.isSameOriginPath(requested, parsed)) {
                        base = parsed;
                    }
                } catch (RuntimeException ignored) {
                }
            }
            if (base == null) {
                for (String url : ordered) {
                    String normalized = PlaylistUtils.normalizeServerUrl(url);
                    if (normalized == null) continue;
                    try {
                        Uri parsed = Uri.parse(normalized);
                        if (PlaylistUtils.isSameOriginPath(requested, parsed)) {
                            base = parsed;
                            break;
                        }
                    } catch (RuntimeException ignored) {
                    }
                }
            }
            if (base != null) {
                // At most four rebased candidates are built, in preference order; servers that do
                // not normalize or fail to join are skipped.
                ArrayList<Candidate> built = new ArrayList<>(4);
                Set<String> seen = new LinkedHashSet<>();
                for (String url : ordered) {
                    if (built.size() >= 4) break;
                    String normalized = PlaylistUtils.normalizeServerUrl(url);
                    if (normalized == null) continue;
                    Uri rebased = null;
                    try {
                        rebased = PlaylistUtils.joinUri(dataSpec.uri, base, Uri.parse(normalized));
                    } catch (RuntimeException ignored) {
                    }
                    // Two servers that rebase to the same URI give one candidate, the earlier one.
                    if (rebased != null && seen.add(rebased.toString())) {
                        // The candidate keeps the normalized server URL so saveCandidate can
                        // record it; only the spec's URI changes.
                        built.add(new Candidate(normalized, dataSpec.withUri(rebased)));
                    }
                }
                List<Candidate> fixed = Collections.unmodifiableList(built);
                // If every join failed, the original request is used; its candidate has a null URL
                // and is never recorded.
                if (fixed.isEmpty()) {
                    list = CandidateList.ofSpec(dataSpec);
                } else {
                    list = new CandidateList(entryId, fixed);
                }
            } else {
                list = CandidateList.ofSpec(dataSpec);
            }
        }
        // channelId is the entry key, or 0 for a lone request, which saveCandidate skips.
        channelId = list.channelId;
        candidates = list.candidates;
        return openNextCandidate(null);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (currentSource == null) return -1;
        for (;;) {
            try {
                int bytesRead = currentSource.read(buffer, offset, length);
                if (bytesRead > 0) {
                    hasReadData = true;
                    saveCandidate();
                    return bytesRead;
                }
                // Поток закончился, не отдав данных, — пробуем следующего кандидата.
                if (bytesRead == -1 && !hasReadData && candidateIndex < candidates.size()) {
                    closeCurrentSource(null);
                    openNextCandidate(null);
                    continue;
                }
                return bytesRead;
            } catch (IOException error) {
                // After the first byte, an error is rethrown as is. Before it, a recoverable error
                // moves on while candidates remain.
                if (hasReadData
                        || !RecoverableErrors.isRecoverable(error)
                        || candidateIndex >= candidates.size()) {
                    throw error;
                }
                closeCurrentSource(error);
                // If a later candidate opens, the loop reads from it, and its length is not
                // reported. If none opens, the latest error is thrown with the earlier ones
                // suppressed.
                openNextCandidate(error);
            }
        }
    }

    /**
     * Tries candidates from candidateIndex on and returns the open length of the first that opens;
     * previousError starts the chain of suppressed errors.
     */
    public long openNextCandidate(IOException previousError) throws IOException {
        IOException pending = previousError;
        while (candidateIndex < candidates.size()) {
            Candidate candidate = candidates.get(candidateIndex++);
            DataSource source = sourceFactory.createDataSource();
            // Each new upstream source gets every registered listener, since earlier sources have
            // been closed.
            for (TransferListener listener : listeners) {
                source.addTransferListener(listener);
            }
            currentSource = source;
            currentCandidate = candidate;
            try {
                long length = source.open(candidate.spec);
                // Кандидат с адресом вернул HTML — пробуем следующего, если он есть.
                if (currentCandidate.url != null && isHtmlResponse(source)) {
                    if (candidateIndex < candidates.size()) {
                        // A blank IOException stands for the HTML answer, so that it is attached
                        // as suppressed if the next open fails.
                        pending = new IOException();
                        closeCurrentSource(pending);
                        continue;
                    }
                    // An HTML answer from the last candidate is still returned, but exhausted
                    // keeps it from being recorded.
                    exhausted = true;
                }
                return length;
            } catch (IOException error) {
                // Each new error carries the previous one as suppressed, so the final exception
                // holds the whole chain.
                if (pending != null && pending != error) {
                    error.addSuppressed(pending);
                }
                pending = error;
                closeCurrentSource(pending);
                if (!RecoverableErrors.isRecoverable(pending)) throw pending;
            }
        }
        if (pending != null) throw pending;
        // Reached only when the list was empty and no error was passed in.
        ThrowHelper.throwEndOfFile();
        return 0L;
    }

    public void saveCandidate() {
        if (cacheWritten || exhausted
                || currentCandidate == null
                || currentCandidate.url == null) return;
        cacheWritten = true;
        String url = currentCandidate.url;
        long id = channelId;
        ChannelSyncManager cache = portalCache;
        // put returns the previous URL for this entry, and the preference is persisted only when
        // that differs. Example: the map held a for id 7 and b now works, so b replaces a and is
        // saved.
        if (id > 0L && !PlaylistUtils.isSameUrl((String) ((ConcurrentHashMap) cache.holder).put(id, url), url)) {
            ((PlaylistServerUrls) cache.store).savePreferredUrlAsync(id, url);
        }
    }

    public void closeCurrentSource(IOException previousError) {
        if (currentSource != null) {
            try {
                currentSource.close();
            } catch (IOException error) {
                // A close failure is attached to the error that caused the switch; with no such
                // error it is dropped.
                if (previousError != null && error != previousError) {
                    previousError.addSuppressed(error);
                }
            }
        }
        // The fields are cleared even if close fails, so the next candidate starts from an empty
        // slot.
        currentSource = null;
        currentCandidate = null;
    }

    @Override
    public Uri getUri() {
        return currentSource != null ? currentSource.getUri() : null;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return currentSource != null ? currentSource.getResponseHeaders() : Collections.<String, List<String>>emptyMap();
    }

    @Override
    public void close() throws IOException {
        IOException error = null;
        if (currentSource != null) {
            try {
                currentSource.close();
            } catch (IOException exception) {
                error = exception;
            }
        }
        // All state is reset before any close error is rethrown, so the instance can be opened
        // again.
        currentSource = null;
        currentCandidate = null;
        candidates = Collections.emptyList();
        candidateIndex = 0;
        channelId = 0;
        hasReadData = false;
        cacheWritten = false;
        exhausted = false;
        if (error != null) throw error;
    }

    /** Ответ с Content-Type HTML/XHTML вместо потока. */
    public static boolean isHtmlResponse(DataSource source) {
        // Header names match regardless of case, and values are trimmed and lower-cased, so
        // "Text/HTML; charset=utf-8" counts as HTML. Missing headers count as not HTML.
        Map<String, List<String>> headers = source.getResponseHeaders();
        if (headers == null || headers.isEmpty()) return false;
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (header.getKey() == null
                    || !"Content-Type".equalsIgnoreCase(header.getKey())
                    || header.getValue() == null) continue;
            for (String value : header.getValue()) {
                if (value == null) continue;
                String contentType = value.trim().toLowerCase(Locale.ROOT);
                if (contentType.startsWith("text/html")
                        || contentType.startsWith("application/xhtml+xml")) return true;
            }
        }
        return false;
    }
}
