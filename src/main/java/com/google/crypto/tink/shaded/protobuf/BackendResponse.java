package com.google.crypto.tink.shaded.protobuf;

import java.net.URL;

/**
 * The answer to one upload request of the in-tree datatransport copy: the HTTP status code, the
 * Location URL of a redirect (null when there is none) and the wait before the next request that
 * the server asked for, in milliseconds. ForwardingCallback.performRequest builds it and
 * PlaylistDao_Impl.uploadEventBatch reads it.
 */
public final class BackendResponse {
    public final int code;
    public final URL redirectUrl;
    public final long nextRequestMillis;

    public BackendResponse(int code, URL redirectUrl, long nextRequestMillis) {
        this.code = code;
        this.redirectUrl = redirectUrl;
        this.nextRequestMillis = nextRequestMillis;
    }
}
