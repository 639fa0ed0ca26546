/*
 * Assembles a FieldMap message through FieldMap's static setters, calling copyOnWrite before each
 * change so a message already built from this builder is not modified.
 */
package app.query;

import java.util.Map;

public final class MapValueBuilder extends com.google.protobuf.GeneratedMessageLite.Builder implements com.google.protobuf.MessageLiteOrBuilder {
    public final void putAllFields(Map map) {
        copyOnWrite();
        // Entries are merged into the instance's mutable field map instead of replacing it, so
        // fields added by earlier calls stay in place.
        FieldMap.mutableFields((FieldMap) instance).putAll(map);
    }

    public final void setValue(Value value) {
        copyOnWrite();
        FieldMap.setValue((FieldMap) instance, value);
    }

    public final void setKey(String key) {
        copyOnWrite();
        FieldMap.setKey((FieldMap) instance, key);
    }

    public final void setKind(int kind) {
        copyOnWrite();
        FieldMap.setKind((FieldMap) instance, kind);
    }

    public MapValueBuilder(com.google.protobuf.GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
