package velvaza;

/** A key type's factory for one primitive class; kind selects how the primitive is built. */
public final class PrimitiveFactory {
    public final int kind;
    public final Class primitiveClass;

    public PrimitiveFactory(int kind, Class primitiveClass) {
        this.kind = kind;
        this.primitiveClass = primitiveClass;
    }
}
