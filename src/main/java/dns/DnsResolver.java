/*
 * Resolves host names for OkHttp through either the system resolver or a DNS-over-HTTPS service
 * chosen from the app's settings on every lookup. createResolver builds each non-system resolver
 * once per provider, and the result is kept in a synchronized EnumMap. Each DoH client reaches its
 * service through fixed bootstrap IPs. A failed DoH lookup falls back to the system resolver. The
 * final list is reordered by readIpStackSupport and orderByUsableFamily so that addresses of the
 * network's usable IP family come first.
 */
package dns;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import androidx.leanback.widget.GeneralHelpers;


import com.albevo.wave_iptv.MyApplication;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.collections.ArraysKt;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.HttpUrl;
import doh.BootstrapDnsProvider;
import doh.DnsOverHttpsClient;

import app.core.PlaylistCloner;

public final class DnsResolver implements Dns {

    /**
     * Shared instance; the cache belongs to each instance, so a second instance would build its
     * own resolvers.
     */
    public static final DnsResolver INSTANCE = new DnsResolver();

    // Shared client settings for DNS-over-HTTPS requests.
    public static final OkHttpClient dohConfig;

    static {
        // Short timeouts, with the call capped at 5 seconds, make a slow DoH service fail quickly
        // so the lookup can fall back to the system resolver.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit seconds = TimeUnit.SECONDS;
        builder.connectTimeout(3L, seconds);
        builder.readTimeout(4L, seconds);
        builder.writeTimeout(4L, seconds);
        builder.callTimeout(5L, seconds);
        builder.retryOnConnectionFailure(true);
        dohConfig = builder.build();
    }

    /**
     * Holds one Dns per non-system provider; the raw Map type means values are cast to Dns when
     * read.
     */
    public final Map cache = Collections.synchronizedMap(new EnumMap<>(DnsProvider.class));

    @Override
    public final List lookup(String host) {
        try {
            DnsProvider provider;
            try {
                // Read on every lookup, so a settings change applies to the next lookup; if
                // reading the setting fails, the system resolver is used.
                provider = GeneralHelpers.Companion.getDnsProvider(MyApplication.appContext());
            } catch (RuntimeException ignored) {
                provider = DnsProvider.SYSTEM;
            }

            List addresses;
            if (provider == DnsProvider.SYSTEM) {
                addresses = systemLookup(host);
            } else {
                try {
                    // Double-checked creation: the unlocked read is the fast path, and the second
                    // read inside the lock stops two threads from both building a resolver for the
                    // same provider.
                    Dns resolver = (Dns) cache.get(provider);
                    if (resolver == null) {
                        synchronized (cache) {
                            resolver = (Dns) cache.get(provider);
                            if (resolver == null) {
                                resolver = createResolver(provider);
                                cache.put(provider, resolver);
                            }
                        }
                    }
                    // Any exception from creating the resolver or from the DoH lookup lands in the
                    // catch below.
                    addresses = resolver.lookup(host);
                } catch (Exception e) {
                    String providerName = provider.toString();
                    try {
                        // Falls back to system DNS. If that also fails, the DoH error is attached
                        // as suppressed to the thrown system error.
                        addresses = systemLookup(host);
                    } catch (UnknownHostException systemError) {
                        if (systemError != e) {
                            systemError.addSuppressed(e);
                        }
                        throw systemError;
                    }
                }
            }

            // Both the DoH and the system paths are reordered the same way before returning.
            return orderByUsableFamily(addresses, readIpStackSupport());
        } catch (Throwable undeclared) {
            // Every throwable, including the UnknownHostException from the fallback, leaves
            // unwrapped.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Each known provider maps to its DoH endpoint and two bootstrap IPs. SYSTEM, or any value not
     * listed, returns Dns.SYSTEM without building a client.
     */
    public static Dns createResolver(DnsProvider provider) throws UnknownHostException {
        PlaylistCloner serviceInfo;
        switch (provider) {
            case CLOUDFLARE:
                serviceInfo = new PlaylistCloner("https://cloudflare-dns.com/dns-query", new String[]{"1.1.1.1", "1.0.0.1"}, 6);
                break;
            case GOOGLE:
                serviceInfo = new PlaylistCloner("https://dns.google/dns-query", new String[]{"8.8.8.8", "8.8.4.4"}, 6);
                break;
            case QUAD9:
                serviceInfo = new PlaylistCloner("https://dns.quad9.net/dns-query", new String[]{"9.9.9.9", "149.112.112.112"}, 6);
                break;
            default:
                return Dns.SYSTEM;
        }
        String[] bootstrapAddrs = (String[]) serviceInfo.secondary;
        InetAddress[] bootstrapIps = new InetAddress[bootstrapAddrs.length];
        for (int i = 0; i < bootstrapAddrs.length; i++) {
            // getByName parses a literal IP string without a network lookup, so this step needs no
            // working DNS.
            bootstrapIps[i] = InetAddress.getByName(bootstrapAddrs[i]);
        }
        String url = (String) serviceInfo.primary;
        HttpUrl dohUrl = HttpUrl.get(url);
        List bootstrapList = ArraysKt.toList(bootstrapIps);
        // The DoH host itself is resolved through the fixed bootstrap addresses.
        OkHttpClient.Builder builder = dohConfig.newBuilder();
        // The DoH client resolves its own host through the bootstrap addresses, so a DoH lookup
        // does not depend on the system resolver.
        builder.dns(bootstrapList != null ? new BootstrapDnsProvider(dohUrl.host(), bootstrapList) : Dns.SYSTEM);
        OkHttpClient client = builder.build();
        return new DnsOverHttpsClient(client, dohUrl);
    }

    /**
     * Inspects the active network's link properties. A missing connectivity service, active
     * network or link properties, or a runtime error, yields NONE, which leaves address order
     * untouched.
     */
    private static IpStackSupport readIpStackSupport() {
        try {
            ConnectivityManager cm = MyApplication.appContext().getSystemService(ConnectivityManager.class);
            if (cm != null) {
                Network network = cm.getActiveNetwork();
                if (network != null) {
                    LinkProperties linkProperties = cm.getLinkProperties(network);
                    if (linkProperties != null) {
                        return IpStackSupport.fromLinkProperties(linkProperties);
                    }
                }
            }
        } catch (RuntimeException ignored) {
        }
        return IpStackSupport.NONE;
    }

    /**
     * Stable partition: addresses of the single usable family come first and the rest follow, each
     * group in its original order. Example: [v6a, v4a, v6b] with only IPv4 usable becomes [v4a,
     * v6a, v6b].
     */
    private static List orderByUsableFamily(List addresses, IpStackSupport support) {
        boolean ipv4Usable = support.ipv4Usable;
        boolean ipv6Usable = support.ipv6Usable;
        // Lists with fewer than two entries, or networks where both families or neither are
        // usable, are returned as they are.
        if (addresses.size() < 2 || ipv4Usable == ipv6Usable) {
            return addresses;
        }
        Class usableFamily = ipv4Usable ? Inet4Address.class : Inet6Address.class;
        ArrayList reordered = new ArrayList(addresses.size());
        for (InetAddress address : (List<InetAddress>) addresses) {
            if (usableFamily.isInstance(address)) {
                reordered.add(address);
            }
        }
        for (InetAddress address : (List<InetAddress>) addresses) {
            if (!usableFamily.isInstance(address)) {
                reordered.add(address);
            }
        }
        return reordered;
    }

    /**
     * Turns a NullPointerException from getAllByName into UnknownHostException, the exception
     * lookup callers expect, keeping the original as its cause.
     */
    private static List systemLookup(String host) throws UnknownHostException {
        try {
            return ArraysKt.toList(InetAddress.getAllByName(host));
        } catch (NullPointerException e) {
            UnknownHostException error = new UnknownHostException("Broken system behaviour for dns lookup of " + host);
            error.initCause(e);
            throw error;
        }
    }

    // Rethrows checked exceptions that the overridden lookup method does not declare.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
