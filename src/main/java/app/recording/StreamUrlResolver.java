/*
 * Turns a recording's raw stream URL into concrete server URLs and opens the first that works. For
 * a positive recording id it asks PlaylistServerUrls for the playlist's server names, normalizes
 * them, and de-duplicates them by canonical URL. It then composes either one URL (resolveUrl) or
 * up to four connection attempts (openStream) that FailoverInputStream walks through. Two
 * per-recording maps steer the choice: resolvedNames pins the first name resolveUrl used, and
 * selectedNames moves a remembered name to the front for openStream. Lookup errors fall back to
 * the raw URL instead of failing.
 */
package app.recording;

import android.content.Context;

import app.callbacks.DispatchingFunction0;
import app.content.PlaylistData;
import app.content.PlaylistServerUrls;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.ExceptionsKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import app.core.PlaylistUtils;
import app.core.SyncDaoImpl;

public final class StreamUrlResolver {

    public final PlaylistServerUrls client;
    /**
     * Recording id to a remembered server name; openStream reads it to order attempts and drops an
     * entry whose name is no longer offered.
     */
    public final ConcurrentHashMap selectedNames;
    /**
     * Recording id to the first server name resolveUrl picked; putIfAbsent keeps the earliest name
     * when calls race.
     */
    public final ConcurrentHashMap resolvedNames;

    public StreamUrlResolver(Context context) {
        context.getClass();
        this.client = new PlaylistServerUrls(context);
        this.selectedNames = new ConcurrentHashMap();
        this.resolvedNames = new ConcurrentHashMap();
    }

    /**
     * Builds an insertion-ordered map from canonical URL to normalized name and skips names that
     * do not normalize. A later name with the same canonical form replaces the value but keeps the
     * first one's position, so two spellings of one server become a single entry.
     */
    public static LinkedHashMap indexByKey(List childNames) {
        LinkedHashMap indexed = new LinkedHashMap();
        for (String rawName : (List<String>) childNames) {
            String normalized = PlaylistUtils.normalizeServerUrl(rawName);
            if (normalized != null) {
                indexed.put(PlaylistUtils.canonicalUrl(normalized), normalized);
            }
        }
        return indexed;
    }

    /**
     * Peeks at up to 512 bytes and pushes them all back, so the caller still reads the stream from
     * its first byte. An empty stream throws IOException. NonRetryableIOException is thrown when
     * the first byte after an optional mark and the skipped bytes is 60. On any IOException the
     * stream is closed, and a close error is attached as suppressed.
     */
    public static PushbackInputStream openPushbackStream(InputStream rawStream, SyncDaoImpl cancellation) throws IOException {
        boolean hasBom;
        // The pushback capacity equals the sniff array size, so every sniffed byte fits back
        // through unread.
        PushbackInputStream stream = new PushbackInputStream(rawStream, 512);
        try {
            if (cancellation != null) {
                cancellation.throwIfCancelled();
            }
            byte[] sniff = new byte[512];
            // One read may return fewer than 512 bytes; only that many are inspected and unread.
            int sniffed = stream.read(sniff);
            if (cancellation != null) {
                cancellation.throwIfCancelled();
            }
            // Both -1 (end of stream) and 0 count as no content.
            if (sniffed <= 0) {
                throw new IOException();
            }
            // Skips a UTF-8 byte order mark before looking for markup.
            if (sniffed < 3 || (sniff[0] & 0xFF) != 239 || (sniff[1] & 0xFF) != 187 || (sniff[2] & 0xFF) != 191) {
                hasBom = false;
            } else {
                hasBom = true;
            }
            // Scanning starts after the three mark bytes when they are present; bytes in the
            // five-value set tested below are passed over.
            for (int index = hasBom ? 3 : 0; index < sniffed; index++) {
                int value = sniff[index] & 0xFF;
                if (value != 9 && value != 10 && value != 12 && value != 13 && value != 32) {
                    if (value == 60) {
                        // The stream is closed by the catch below before this exception reaches
                        // the caller.
                        throw new NonRetryableIOException();
                    }
                    stream.unread(sniff, 0, sniffed);
                    return stream;
                }
            }
            // Content made only of passed-over bytes is still returned, with all bytes pushed
            // back.
            stream.unread(sniff, 0, sniffed);
            return stream;
        } catch (IOException e) {
            try {
                stream.close();
            } catch (IOException t) {
                // Prevents adding an exception as suppressed to itself.
                if (t != e) {
                    ExceptionsKt.addSuppressed(e, t);
                }
            }
            throw e;
        }
    }

    /**
     * Returns rawUrl unless a positive id resolves to a playlist that has at least one server name
     * and a base URL that joinUrl can combine. The name used is the one pinned in resolvedNames
     * or, the first time, the first normalized name, which is then pinned. For example, with names
     * [a, b] and nothing pinned, a is stored and joined; a later call reuses a even if the list
     * becomes [b].
     */
    public final String resolveUrl(long recordingId, String rawUrl) {
        rawUrl.getClass();
        if (recordingId > 0L) {
            String firstName = null;
            PlaylistData resolved = null;
            try {
                resolved = this.client.resolveForPlaylist(recordingId, rawUrl);
            } catch (RuntimeException e) {
            }
            if (resolved != null) {
                List items = resolved.items;
                items.getClass();
                Collection names = indexByKey(items).values();
                List nameList = CollectionsKt.toList((Iterable) names);
                if (!nameList.isEmpty()) {
                    Long key = recordingId;
                    String chosen = (String) this.resolvedNames.get(key);
                    if (chosen == null) {
                        // A first name that fails to normalize returns rawUrl without pinning
                        // anything.
                        String normalized = PlaylistUtils.normalizeServerUrl((String) CollectionsKt.firstOrNull(nameList));
                        if (normalized != null) {
                            // If another thread pinned a name first, this call still uses its own
                            // first name, while later calls get the one that was stored.
                            this.resolvedNames.putIfAbsent(recordingId, normalized);
                            firstName = normalized;
                        }
                        if (firstName == null) {
                            return rawUrl;
                        }
                        chosen = firstName;
                    }
                    String serverBase = resolved.url;
                    if (serverBase != null) {
                        String composed = PlaylistUtils.joinUrl(rawUrl, serverBase, chosen);
                        if (composed != null) {
                            return composed;
                        }
                    }
                }
            }
        }
        return rawUrl;
    }

    /**
     * Builds the attempt list and opens the first server through a FailoverInputStream. rawUrl
     * must be non-blank after trimming, or IOException is thrown. A lookup error, an empty server
     * list or a missing base URL each give a single attempt on the trimmed URL with no server
     * name.
     */
    public final StreamHandle openStream(long recordingId, String rawUrl, int dnsCacheTimeoutSeconds, int connectTimeoutMs, boolean expectJson, SyncDaoImpl cancellation) throws IOException {
        List attempts;
        List childNames;
        rawUrl.getClass();
        if (cancellation != null) {
            cancellation.throwIfCancelled();
        }
        String baseUrl = StringsKt.trim(rawUrl).toString();
        if (baseUrl.length() == 0) {
            throw new IOException();
        }
        // Ids of zero or below skip the server lookup entirely.
        if (recordingId <= 0) {
            List listOf = CollectionsKt.listOf(new ConnectionAttempt(baseUrl, null));
            attempts = listOf;
        } else {
            PlaylistData resolved = null;
            try {
                resolved = this.client.resolveForPlaylist(recordingId, baseUrl);
            } catch (RuntimeException e) {
            }
            if (resolved == null) {
                attempts = CollectionsKt.listOf(new ConnectionAttempt(baseUrl, null));
            } else {
                List items = resolved.items;
                items.getClass();
                LinkedHashMap dnsSorted = indexByKey(items);
                if (dnsSorted.isEmpty()) {
                    attempts = CollectionsKt.listOf(new ConnectionAttempt(baseUrl, null));
                } else {
                    // The previously selected name, if still offered, is tried first.
                    LinkedHashMap ordered = new LinkedHashMap();
                    Long key = Long.valueOf(recordingId);
                    String preferred = (String) this.selectedNames.get(key);
                    if (preferred != null) {
                        Collection values = dnsSorted.values();
                        values.getClass();
                        Iterator it = ((Iterable) values).iterator();
                        Object found = null;
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            Object element = it.next();
                            if (PlaylistUtils.isSameUrl((String) element, preferred)) {
                                found = element;
                                break;
                            }
                        }
                        String preferredMatch = (String) found;
                        if (preferredMatch != null) {
                            ordered.put(PlaylistUtils.canonicalUrl(preferredMatch), preferredMatch);
                        } else {
                            // A remembered name that is no longer offered is removed only while it
                            // is still mapped to the same value, so a concurrent update is kept.
                            this.selectedNames.remove(Long.valueOf(recordingId), preferred);
                        }
                    }
                    // Re-adding every entry after the preferred one keeps it in front, because put
                    // on an existing key does not move it; preferred b with [a, b, c] gives [b, a,
                    // c].
                    for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) dnsSorted.entrySet()) {
                        ordered.put(entry.getKey(), entry.getValue());
                    }
                    String serverBase = resolved.url;
                    if (serverBase != null) {
                        // Composed URLs are de-duplicated and capped at four attempts; six names
                        // where two compose to the same URL yield the first four distinct URLs.
                        LinkedHashSet seenUrls = new LinkedHashSet();
                        ArrayList buildNest = new ArrayList(4);
                        Collection dnsNames = ordered.values();
                        Iterator it2 = dnsNames.iterator();
                        while (it2.hasNext()) {
                            if (buildNest.size() >= 4) {
                                break;
                            }
                            String dnsName = (String) it2.next();
                            String composed = PlaylistUtils.joinUrl(baseUrl, serverBase, dnsName);
                            if (composed != null && seenUrls.add(composed)) {
                                buildNest.add(new ConnectionAttempt(composed, dnsName));
                            }
                        }
                        // If no name composes to a URL, the trimmed raw URL is the only attempt.
                        if (buildNest.isEmpty()) {
                            List listOf2 = CollectionsKt.listOf(new ConnectionAttempt(baseUrl, null));
                            childNames = listOf2;
                        } else {
                            childNames = buildNest;
                        }
                        attempts = childNames;
                    } else {
                        List listOf3 = CollectionsKt.listOf(new ConnectionAttempt(baseUrl, null));
                        attempts = listOf3;
                    }
                }
            }
        }
        // The opener and item handler receive this resolver and the call's timeouts, JSON flag and
        // cancellation; advance(null) runs here, before the handle is returned.
        FailoverInputStream primary = new FailoverInputStream(attempts, new SmbStreamOpener(this, dnsCacheTimeoutSeconds, connectTimeoutMs, expectJson, cancellation), new ItemHandler(this, recordingId, 0), cancellation);
        primary.advance(null);
        // The cleanup callback is built over the same stream, and closing the handle does not
        // invoke it.
        return new StreamHandle(primary, new DispatchingFunction0(primary, 7));
    }
}
