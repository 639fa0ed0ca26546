package builder;

import tls.ConnectionSpec;

/**
 * Collects the flags and the cipher suite and protocol names of a connection spec, then builds it
 * through the public okhttp3.ConnectionSpec constructor.
 */
public final class ConnectionSpecBuilder {
    public boolean tls;
    public String[] cipherSuites;
    public String[] tlsVersions;
    public boolean supportsTlsExtensions;

    /** tls is the starting TLS flag (0 = cleartext), as in OkHttp's Builder(boolean). */
    public ConnectionSpecBuilder(int tls) {
        this.tls = tls != 0;
    }

    public ConnectionSpecBuilder cipherSuites(String[] cipherSuites) {
        this.cipherSuites = cipherSuites.clone();
        return this;
    }

    public ConnectionSpecBuilder tlsVersions(String[] tlsVersions) {
        this.tlsVersions = tlsVersions.clone();
        return this;
    }

    public ConnectionSpec build() {
        return new ConnectionSpec(new okhttp3.ConnectionSpec(tls, supportsTlsExtensions, cipherSuites, tlsVersions));
    }
}
