/*
 * Works out which IP families the current network can use from its assigned addresses and default
 * routes; DnsResolver uses the result to order lookup results.
 */
package dns;

import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.RouteInfo;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

public final class IpStackSupport {

    /**
     * Neither family usable; DnsResolver then leaves address order unchanged.
     */
    public static final IpStackSupport NONE = new IpStackSupport(false, false);

    public final boolean ipv4Usable;
    public final boolean ipv6Usable;

    public IpStackSupport(boolean ipv4Usable, boolean ipv6Usable) {
        this.ipv4Usable = ipv4Usable;
        this.ipv6Usable = ipv6Usable;
    }

    public static IpStackSupport fromLinkProperties(LinkProperties lp) {
        boolean ipv4AssignedUsable = false;
        boolean ipv6AssignedUsable = false;
        for (LinkAddress linkAddress : lp.getLinkAddresses()) {
            InetAddress address = linkAddress.getAddress();
            // Wildcard, loopback, link-local and multicast addresses are skipped, so they never
            // make a family count as assigned.
            if (address.isAnyLocalAddress() || address.isLoopbackAddress() || address.isLinkLocalAddress() || address.isMulticastAddress()) {
                continue;
            }
            ipv4AssignedUsable |= address instanceof Inet4Address;
            ipv6AssignedUsable |= address instanceof Inet6Address;
        }

        boolean ipv4RouteUsable = false;
        boolean ipv6RouteUsable = false;
        for (RouteInfo route : lp.getRoutes()) {
            // Only default routes with a destination decide which families have a default route.
            if (!route.isDefaultRoute() || route.getDestination() == null) {
                continue;
            }
            InetAddress address = route.getDestination().getAddress();
            ipv4RouteUsable |= address instanceof Inet4Address;
            ipv6RouteUsable |= address instanceof Inet6Address;
        }

        // A family is usable when it has an address and, if any default route exists, a default
        // route of its own. Example: IPv4 and IPv6 addresses with only an IPv4 default route gives
        // IPv4 usable and IPv6 not.
        boolean hasDefaultRoute = ipv4RouteUsable || ipv6RouteUsable;
        return new IpStackSupport(
                ipv4AssignedUsable && (!hasDefaultRoute || ipv4RouteUsable),
                ipv6AssignedUsable && (!hasDefaultRoute || ipv6RouteUsable));
    }
}
