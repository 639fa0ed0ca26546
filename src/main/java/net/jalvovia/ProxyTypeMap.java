/*
 * Maps each Proxy.Type ordinal to a small index: DIRECT gives 1, HTTP gives 2, and every other
 * type, such as SOCKS, stays 0. A constant missing at runtime is skipped, and its entry also stays
 * 0.
 */
package net.jalvovia;

import java.net.Proxy;

public abstract class ProxyTypeMap {
    // Maps Proxy.Type ordinals to branch indices.
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[Proxy.Type.values().length];
        try {
            mapping[Proxy.Type.DIRECT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Proxy.Type.HTTP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
