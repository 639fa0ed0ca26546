package app.proto;

import com.google.protobuf.c0_2;

public abstract class ProtoRegistryHolder {
    /**
     * Volatile so a replaced instance is seen by all threads without locking.
     */
    public static volatile c0_2 instance = c0_2.a();
}
