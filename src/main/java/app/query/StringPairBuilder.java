/*
 * Fills in a StringPair's field name and path; each setter calls copyOnWrite before the static
 * StringPair method stores the string.
 */
package app.query;

public final class StringPairBuilder
extends com.google.protobuf.GeneratedMessageLite.Builder implements com.google.protobuf.MessageLiteOrBuilder {
    public final void setFieldName(String fieldName) {
        copyOnWrite();
        StringPair.setFieldName((StringPair) instance, fieldName);
    }

    public final void setPath(String path) {
        copyOnWrite();
        StringPair.setPath((StringPair) instance, path);
    }

    public StringPairBuilder(com.google.protobuf.GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
