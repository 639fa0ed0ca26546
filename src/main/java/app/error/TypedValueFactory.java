/*
 * g_2 subclass whose variant chooses how a constructed or primitive value becomes an AsyncCall.
 * Variants without a case here defer to g_2's own conversion.
 */
package app.error;

import com.google.crypto.tink.internal.g_2;

public final class TypedValueFactory extends g_2 {
    public final int variant;

    public TypedValueFactory(int variant, Class type) {
        // Passes 1 and the type to g_2, whatever the variant.
        super(1, type);
        this.variant = variant;
    }

    @Override
    public AsyncCall c(ConstructedValue value) {
        AsyncCall result = value;
        switch (variant) {
            case 0:
                return value.toPackedBytesValue();
            case 5:
                return value.toPrimitiveValue();
            case 6:
                // Variant 6 returns the constructed value unchanged.
                break;
            case 7:
                result = value.toGroupValue();
                break;
            default:
                // Variants 1 to 4, and any value without a case, use g_2's conversion.
                return super.c(value);
        }
        return result;
    }

    @Override
    public AsyncCall d(PrimitiveValue value) {
        AsyncCall result = value;
        switch (variant) {
            case 0:
                return PackedBytesValue.of(value.contents);
            case 1:
                return FlaggedBytesValue.of(value.contents, false);
            case 2:
                {
                    byte[] contents = value.contents;
                    return new PlainBytesValue(contents);
                }
            case 3:
                {
                    byte[] contents = value.contents;
                    return new StoredBytesValue(contents);
                }
            case 4:
                return CheckedBytesValue.of(value.contents, false);
            case 5:
                // Variant 5 returns the primitive unchanged. This matches c, where variant 5 also
                // yields a primitive value.
                break;
            default:
                // Variants 6, 7 and any other value without a case use g_2's conversion.
                result = super.d(value);
                break;
        }
        return result;
    }
}
