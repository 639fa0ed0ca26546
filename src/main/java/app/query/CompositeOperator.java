/*
 * Protobuf enum with AND and OR members, each carrying its wire number; UNRECOGNIZED stands for
 * any number outside that set.
 */
package app.query;

public enum CompositeOperator implements com.google.protobuf.Internal.EnumLite {
    OPERATOR_UNSPECIFIED(0),
    AND(1),
    OR(2),
    UNRECOGNIZED(-1);

    public final int number;

    CompositeOperator(int number) {
        this.number = number;
    }

    @Override
    public final int getNumber() {
        // UNRECOGNIZED has no real wire number, so getNumber never returns its -1 and hands that
        // case to the throw helper instead.
        if (this != UNRECOGNIZED) {
            return number;
        }
        com.google.protobuf.ThrowHelper.throwIllegalArgument("Can't get the number of an unknown enum value.");
        return 0;
    }
}
