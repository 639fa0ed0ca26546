package com.google.protobuf;

/**
 * The builder of a message that has no setters of its own: it starts from the message's default
 * instance and builds copies of it.
 */
public final class DefaultInstanceBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public DefaultInstanceBuilder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
