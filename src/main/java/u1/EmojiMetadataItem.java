package u1;

import androidx.emoji2.text.flatbuffer.Table;

import java.nio.ByteBuffer;

/**
 * One emoji metadata item: a flatbuffer table at {@code position} of {@code buffer}. Field 4 is its id and
 * field 16 the vector of its codepoints.
 */
public class EmojiMetadataItem extends Table {
    public final int position;
    public final ByteBuffer buffer;

    public EmojiMetadataItem(int position, ByteBuffer buffer) {
        __reset(position, buffer);
        this.position = position;
        this.buffer = buffer;
    }

    /** The offset of the field at vtableOffset from position, or 0 if the field is absent. */
    public int fieldOffset(int vtableOffset) {
        return __offset(vtableOffset);
    }

    /** The codepoint at index, or 0 if the item has no codepoints. */
    public int codepointAt(int index) {
        int offset = __offset(16);
        return offset != 0 ? bb.getInt(__vector(offset) + index * 4) : 0;
    }
}
