package u1;

import androidx.emoji2.text.flatbuffer.Table;

import java.nio.ByteBuffer;

/**
 * The emoji metadata list: a flatbuffer table at {@code position} of {@code buffer} whose field 6 is the
 * vector of metadata items.
 */
public class EmojiMetadataList extends Table {
    public final int position;
    public final ByteBuffer buffer;

    public EmojiMetadataList(int position, ByteBuffer buffer) {
        __reset(position, buffer);
        this.position = position;
        this.buffer = buffer;
    }

    /** The offset of the field at vtableOffset from position, or 0 if the field is absent. */
    public int fieldOffset(int vtableOffset) {
        return __offset(vtableOffset);
    }

    /** The item at index of the list vector. */
    public EmojiMetadataItem item(int index) {
        return new EmojiMetadataItem(__indirect(__vector(__offset(6)) + index * 4), bb);
    }
}
