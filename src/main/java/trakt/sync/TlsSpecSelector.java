/*
 * Picks the next connection spec in a list that is compatible with an SSL socket and narrows the
 * socket's enabled cipher suites and TLS versions to those the spec allows. It then returns that
 * spec. Calls on one instance continue from nextIndex, so repeated calls try later specs in turn,
 * and hasLaterMatch tells whether a compatible spec remains after the chosen one. When
 * fallbackAllowed is set, TLS_FALLBACK_SCSV is also enabled.
 */
package trakt.sync;

import java.net.UnknownServiceException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

import builder.ConnectionSpecBuilder;
import kotlin.collections.ArraysKt;
import kotlin.comparisons.ComparisonsKt;
import tls.CipherSuiteComparator;
import tls.ConnectionSpec;
import tls.TlsSuites;

public final class TlsSpecSelector {
  /**
   * Set on each successful call to whether any spec after the chosen one also fits the socket.
   */
  public boolean hasLaterMatch;
  public boolean fallbackAllowed;
  /**
   * Index of the first spec the next call examines.
   */
  public int nextIndex;
  /**
   * configureSocket reads this as a List of ConnectionSpec.
   */
  public final Object specs;

  public TlsSpecSelector(String delegate, int nextIndex, boolean hasLaterMatch, boolean fallbackAllowed) {
    this.hasLaterMatch = hasLaterMatch;
    this.fallbackAllowed = fallbackAllowed;
    this.nextIndex = nextIndex;
    this.specs = delegate;
  }

  public TlsSpecSelector(List specs) {
    this.specs = specs;
  }

  public ConnectionSpec configureSocket(SSLSocket socket) throws UnknownServiceException {
    ConnectionSpec spec = null;
    int nextIndex = this.nextIndex;
    List specs = (List) this.specs;
    int size = specs.size();
    // Example: with specs A, B and C, nextIndex 0, A incompatible and B compatible, B is chosen,
    // nextIndex becomes 2 and hasLaterMatch reflects C. spec is reset on each miss, so it stays
    // null when nothing fits.
    for (; nextIndex < size; nextIndex++) {
      spec = (ConnectionSpec) specs.get(nextIndex);
      if (spec.isCompatible(socket)) {
        this.nextIndex = nextIndex + 1;
        break;
      }
      spec = null;
    }
    if (spec != null) {
      boolean fallbackMatch = false;
      int i = this.nextIndex;
      int size2 = specs.size();
      while (true) {
        if (i >= size2) {
          break;
        }
        if (((ConnectionSpec) specs.get(i)).isCompatible(socket)) {
          fallbackMatch = true;
          break;
        }
        i++;
      }
      this.hasLaterMatch = fallbackMatch;

      boolean isFallback = this.fallbackAllowed;
      String[] specTlsVersions = spec.tlsVersionsAsString;
      String[] enabledSpecCipherSuites = spec.cipherSuitesAsString;
      String[] enabledCipherSuites;
      String[] enabledTlsVersions;
      // A spec without a suite list keeps the socket's enabled suites; otherwise only enabled
      // suites the spec also names remain, matched by ORDER_BY_NAME. TLS versions follow the same
      // rule using natural order.
      if (enabledSpecCipherSuites != null) {
        String[] socketCipherSuites = socket.getEnabledCipherSuites();
        // getClass() throws NullPointerException if the socket returned null.
        socketCipherSuites.getClass();
        enabledCipherSuites = okhttp3.internal.Util.intersect(socketCipherSuites, enabledSpecCipherSuites, TlsSuites.ORDER_BY_NAME);
      } else {
        enabledCipherSuites = socket.getEnabledCipherSuites();
      }
      if (specTlsVersions != null) {
        String[] tlsVersions = socket.getEnabledProtocols();
        tlsVersions.getClass();
        enabledTlsVersions = okhttp3.internal.Util.intersect(tlsVersions, specTlsVersions, ComparisonsKt.naturalOrder());
      } else {
        enabledTlsVersions = socket.getEnabledProtocols();
      }

      String[] supportedCipherSuites = socket.getSupportedCipherSuites();
      supportedCipherSuites.getClass();
      CipherSuiteComparator cipherSuiteComparator = TlsSuites.ORDER_BY_NAME;

      byte[] emptyBytes = okhttp3.internal.Util.EMPTY_BYTE_ARRAY;
      int indexOfFallbackScsv = -1;
      int length = supportedCipherSuites.length;
      // The search covers the supported suites, not only the enabled ones, and the socket's own
      // spelling of the name is the one added.
      for (int i2 = 0; i2 < length; i2++) {
        if (cipherSuiteComparator.compare(supportedCipherSuites[i2], "TLS_FALLBACK_SCSV") == 0) {
          indexOfFallbackScsv = i2;
          break;
        }
      }
      if (isFallback && indexOfFallbackScsv != -1) {
        enabledCipherSuites.getClass();
        String fallbackScsv = supportedCipherSuites[indexOfFallbackScsv];
        fallbackScsv.getClass();
        // The array grows by one and the signaling suite goes last, so three enabled suites become
        // four.
        enabledCipherSuites = Arrays.copyOf(enabledCipherSuites, enabledCipherSuites.length + 1);
        enabledCipherSuites[ArraysKt.getLastIndex(enabledCipherSuites)] = fallbackScsv;
      }

      // The copy keeps the spec's TLS flag and extension support but carries the narrowed lists;
      // only lists the copy has are pushed to the socket.
      ConnectionSpecBuilder builder = new ConnectionSpecBuilder(0);
      builder.tls = spec.isTls;
      builder.cipherSuites = spec.cipherSuitesAsString;
      builder.tlsVersions = spec.tlsVersionsAsString;
      builder.supportsTlsExtensions = spec.supportsTlsExtensions;
      enabledCipherSuites.getClass();
      builder.cipherSuites(Arrays.copyOf(enabledCipherSuites, enabledCipherSuites.length));
      enabledTlsVersions.getClass();
      builder.tlsVersions(Arrays.copyOf(enabledTlsVersions, enabledTlsVersions.length));
      ConnectionSpec copy = builder.build();

      if (copy.tlsVersions() != null) {
        socket.setEnabledProtocols(copy.tlsVersionsAsString);
      }
      if (copy.cipherSuites() != null) {
        socket.setEnabledCipherSuites(copy.cipherSuitesAsString);
      }
      // The chosen spec itself is returned, not the narrowed copy.
      return spec;
    }
    // Reached when no spec from nextIndex on fits; nextIndex and hasLaterMatch stay unchanged, and
    // the message names the flag, all specs and the socket's enabled protocols.
    boolean fallbackAllowed = this.fallbackAllowed;
    String modes = String.valueOf(specs);
    String[] enabledProtocols = socket.getEnabledProtocols();
    enabledProtocols.getClass();
    String supportedProtocols = Arrays.toString(enabledProtocols);
    supportedProtocols.getClass();
    throw new UnknownServiceException("Unable to find acceptable protocols. isFallback=" + fallbackAllowed + ", modes=" + modes + ", supported protocols=" + supportedProtocols);
  }
}
