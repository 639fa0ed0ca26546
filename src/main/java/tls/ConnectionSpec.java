/*
 * Copies an okhttp3.ConnectionSpec into plain fields when it is built: its two flags, plus its
 * cipher suites and TLS versions turned into their Java names. The compatibility check, the list
 * getters and toString go to the wrapped spec. When OkHttp gives a null suite or version list, the
 * matching array here is also null, not empty.
 */
package tls;

import java.util.List;

import javax.net.ssl.SSLSocket;

import okhttp3.CipherSuite;
import okhttp3.TlsVersion;

/**
 * A TLS connection spec as TlsSpecSelector reads it: the flags and the cipher suite and protocol
 * names (null means "whatever the socket enables"). It wraps the public okhttp3.ConnectionSpec,
 * which does the compatibility check.
 */
public final class ConnectionSpec {
    public final okhttp3.ConnectionSpec spec;
    public final boolean isTls;
    public final boolean supportsTlsExtensions;
    public final String[] cipherSuitesAsString;
    public final String[] tlsVersionsAsString;

    public ConnectionSpec(okhttp3.ConnectionSpec spec) {
        this.spec = spec;
        this.isTls = spec.isTls();
        this.supportsTlsExtensions = spec.supportsTlsExtensions();
        List<CipherSuite> suites = spec.cipherSuites();
        if (suites != null) {
            String[] names = new String[suites.size()];
            for (int i = 0; i < names.length; i++) {
                // javaName() gives the standard JSSE suite name, the form an SSLSocket's enabled
                // cipher suites use.
                names[i] = suites.get(i).javaName();
            }
            this.cipherSuitesAsString = names;
        } else {
            this.cipherSuitesAsString = null;
        }
        List<TlsVersion> versions = spec.tlsVersions();
        if (versions != null) {
            String[] names = new String[versions.size()];
            for (int i = 0; i < names.length; i++) {
                // TlsVersion.javaName() gives protocol names such as "TLSv1.3", as SSLSocket
                // protocol lists spell them.
                names[i] = versions.get(i).javaName();
            }
            this.tlsVersionsAsString = names;
        } else {
            this.tlsVersionsAsString = null;
        }
    }

    public boolean isCompatible(SSLSocket socket) {
        return spec.isCompatible(socket);
    }

    public List<CipherSuite> cipherSuites() {
        return spec.cipherSuites();
    }

    public List<TlsVersion> tlsVersions() {
        return spec.tlsVersions();
    }

    @Override
    public String toString() {
        return spec.toString();
    }
}
