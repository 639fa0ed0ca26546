package app.query;

import com.google.protobuf.p3_2;

/**
 * Holds one static default and is abstract, so it is never instantiated directly.
 */
public abstract class FieldDefaults {
    // Both type arguments are the STRING wire type.
    public static final com.google.protobuf.s1_2 DEFAULT_STRING = new com.google.protobuf.s1_2(p3_2.STRING, p3_2.STRING, "");
}
