package app.query;

import com.google.protobuf.WireFormat.FieldType;

/**
 * Holds one static default and is abstract, so it is never instantiated directly.
 */
public abstract class FieldDefaults {
    // Both type arguments are the STRING wire type.
    public static final com.google.protobuf.MapEntryLite DEFAULT_STRING = com.google.protobuf.MapEntryLite.newDefaultInstance(FieldType.STRING, "", FieldType.STRING, "");
}
