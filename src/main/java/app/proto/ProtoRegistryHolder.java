/*
 * Shared, replaceable protobuf extension registry that starts as the empty registry. It is
 * volatile, so a replacement becomes visible to all threads.
 */
package app.proto;

import com.google.protobuf.ExtensionRegistryLite;

public abstract class ProtoRegistryHolder {
    public static volatile ExtensionRegistryLite instance = ExtensionRegistryLite.getEmptyRegistry();
}
