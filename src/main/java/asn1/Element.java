package asn1;

/** Anything that can be turned into a Primitive for encoding. */
public interface Element {
    Primitive toPrimitive();
}
