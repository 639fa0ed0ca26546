package encoding;

import org.bouncycastle.pqc.crypto.xmss.XMSSUtil;

/** Byte helpers of the key encoders. */
public final class KeyBytes {
    private KeyBytes() {
    }

    /** A copy of the array, or null for null. */
    public static byte[] copyOf(byte[] bytes) {
        return XMSSUtil.cloneArray(bytes);
    }

    /**
     * Writes each coefficient of a [polynomial][row][column] array as one byte, row by row and
     * column by column, taking the coefficients of every polynomial in turn. With upperOnly set
     * only the entries with row <= column are written (a triangular part).
     */
    public static byte[] encode(short[][][] part, boolean upperOnly) {
        int count = part.length;
        int rows = part[0].length;
        int columns = part[0][0].length;
        int size = upperOnly ? count * (rows * (rows + 1) / 2) : count * rows * columns;
        byte[] out = new byte[size];
        int pos = 0;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                if (upperOnly && row > column) {
                    continue;
                }
                for (int k = 0; k < count; k++) {
                    out[pos++] = (byte) part[k][row][column];
                }
            }
        }
        return out;
    }
}
