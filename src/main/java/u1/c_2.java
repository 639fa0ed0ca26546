package u1;

import androidx.emoji2.text.flatbuffer.Table;

import java.nio.ByteBuffer;

/**
 * One emoji metadata item: a flatbuffer table at position a of buffer d. Field 4 is its id and
 * field 16 the vector of its codepoints.
 */
public class c_2 extends Table {
    public final int a;
    public final ByteBuffer d;

    public c_2(int position, ByteBuffer buffer) {
        __reset(position, buffer);
        this.a = position;
        this.d = buffer;
    }

    /** The offset of the field at vtableOffset from position a, or 0 if the field is absent. */
    public int a(int vtableOffset) {
        return __offset(vtableOffset);
    }

    /** The codepoint at index, or 0 if the item has no codepoints. */
    public int codepointAt(int index) {
        int offset = __offset(16);
        return offset != 0 ? bb.getInt(__vector(offset) + index * 4) : 0;
    }
}
