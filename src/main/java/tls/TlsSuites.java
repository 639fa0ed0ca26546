package tls;

/** The shared cipher suite name order. */
public final class TlsSuites {
    public static final CipherSuiteComparator ORDER_BY_NAME = new CipherSuiteComparator();

    private TlsSuites() {
    }
}
