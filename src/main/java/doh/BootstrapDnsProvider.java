package doh;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * Resolves only the DNS-over-HTTPS provider's own host, to the fixed bootstrap addresses, so the
 * DoH client never needs another resolver to reach its provider. Any other host is refused.
 */
public final class BootstrapDnsProvider implements Dns {
    public final String dnsHostname;
    public final List<InetAddress> addresses;

    public BootstrapDnsProvider(String dnsHostname, List<InetAddress> addresses) {
        this.dnsHostname = dnsHostname;
        this.addresses = addresses;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (!dnsHostname.equals(hostname)) {
            throw new UnknownHostException("Bootstrap DNS asked for " + hostname + " instead of " + dnsHostname);
        }
        return addresses;
    }
}
