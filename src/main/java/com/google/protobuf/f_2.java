package com.google.protobuf;

/**
 * The builder of a message that has no setters of its own: it starts from the message's default
 * instance and builds copies of it.
 */
public final class f_2 extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public f_2(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
