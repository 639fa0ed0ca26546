package tls;

import java.util.Comparator;

import okhttp3.CipherSuite;

/**
 * Orders cipher suite names the way OkHttp does, so that a "TLS_" and an "SSL_" name of the same
 * suite compare equal.
 */
public final class CipherSuiteComparator implements Comparator<String> {
    private final Comparator<String> order = CipherSuite.Companion.getORDER_BY_NAME$okhttp();

    @Override
    public int compare(String a, String b) {
        return order.compare(a, b);
    }
}
