package app.ecc;

/**
 * <p>This class contains utility methods for performing mathematical operations over
 * the Galois Fields. Operations use a given primitive polynomial in calculations.</p>
 *
 * <p>Throughout this package, elements of GF are represented as an {@code int}
 * for convenience and speed (but at the cost of memory).
 * </p>
 */
public final class GaloisField {
    /**
     * Only this field is kept in a static; the other fields built below are not stored here.
     */
    public final static GaloisField FIELD_256_BASE0;

    static {
        new GaloisField(0x1069, 4096, 1);
        // PRIMITIVE_POLY x^10 + x^3 + 1 (0x409), generator base 1
        new GaloisField(0x409, 1024, 1);
        new GaloisField(0x43, 64, 1);
        new GaloisField(0x13, 16, 1);
        FIELD_256_BASE0 = new GaloisField(0x11D, 256, 0); // x^8 + x^4 + x^3 + x^2 + 1, generator base 0
        new GaloisField(0x12D, 256, 1);
    }

    public final int primitivePoly;
    public final int size;
    public final int generatorBase;
    public final int[] expTable;
    public final int[] logTable;
    public final GaloisPoly zeroPoly;

    public GaloisField(final int primitive, final int size, final int genBase) {
        this.primitivePoly = primitive;
        this.size = size;
        this.generatorBase = genBase;

        this.expTable = new int[size];
        this.logTable = new int[size];
        int x = 1;
        // Each step multiplies by 2 and reduces by the primitive polynomial once x overflows the
        // field. Example in GF(16) with 0x13: 8 becomes 16, then 16 ^ 0x13 = 3, so expTable[4] =
        // 3.
        for (int i = 0; i < size; i++) {
            this.expTable[i] = x;
            x <<= 1; // x = x * 2; we're assuming the generator alpha is 2
            if (x >= size) {
                x ^= primitive;
                x &= size - 1;
            }
        }
        // Stops at size - 1 because the powers repeat from there, so logTable[1] stays 0 instead
        // of being overwritten with size - 1.
        for (int i = 0; i < size - 1; i++) {
            this.logTable[this.expTable[i]] = i;
        }
        // logTable[0] == 0 but this should never be used
        final int[] coefficient = {
            0
        };
        this.zeroPoly = new GaloisPoly(this, coefficient);  
    }

    public final int multiply(final int a, final int b) {
        // Zero has no logarithm, so it must be handled before the table lookup.
        if (a == 0 || b == 0) {
            return 0;
        }
        // Exponents add modulo the multiplicative group order size - 1. Example in GF(16): logs 14
        // + 3 = 17, and 17 % 15 = 2.
        return this.expTable[(this.logTable[a] + this.logTable[b]) % (this.size - 1)];
    }

    @Override
    public final String toString() {
        return "GF(0x" + Integer.toHexString(this.primitivePoly) + ',' + this.size + ')';
    }
}
