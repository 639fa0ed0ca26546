package app.func;

/** Function of two arguments. */
public interface TwoArgFunction {
    /**
     * Arguments and result are untyped Objects, so caller and implementation must agree on the
     * types.
     */
    Object apply(Object a, Object b);
}
