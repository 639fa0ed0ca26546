/*
 * Keeps a protobuf message's default instance together with the parser taken from it.
 */
package app.proto;

import java.util.Objects;

import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

public final class ProtoDefaultHolder {
    public final MessageLite defaultInstance;
    public final int cachedSize;
    public final Parser<?> parser;
    public static final ThreadLocal<?> threadLocal = new ThreadLocal<>();

    public ProtoDefaultHolder(MessageLite defaultInstance) {
        // A null instance fails here with this message, before getParserForType could be called on
        // it.
        Objects.requireNonNull(defaultInstance, "defaultInstance cannot be null");
        this.defaultInstance = defaultInstance;
        this.parser = defaultInstance.getParserForType();
        this.cachedSize = -1;
    }
}
