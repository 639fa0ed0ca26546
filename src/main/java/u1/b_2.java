package u1;

import androidx.emoji2.text.flatbuffer.Table;

import java.nio.ByteBuffer;

/**
 * The emoji metadata list: a flatbuffer table at position a of buffer d whose field 6 is the
 * vector of metadata items.
 */
public class b_2 extends Table {
    public final int a;
    public final ByteBuffer d;

    public b_2(int position, ByteBuffer buffer) {
        __reset(position, buffer);
        this.a = position;
        this.d = buffer;
    }

    /** The offset of the field at vtableOffset from position a, or 0 if the field is absent. */
    public int a(int vtableOffset) {
        return __offset(vtableOffset);
    }

    /** The item at index of the list vector. */
    public c_2 item(int index) {
        return new c_2(__indirect(__vector(__offset(6)) + index * 4), bb);
    }
}
