package metadata;

import java.nio.ByteBuffer;

/**
 * One emoji's entry in the font's metadata flatbuffer: data is the buffer, position the table's
 * start in it.
 */
public final class MetadataTable {
    public ByteBuffer data;
    public int position;

    /** The offset of a field from the table's vtable, or 0 when the table doesn't hold it. */
    public int fieldOffset(int vtableOffset) {
        int vtable = position - data.getInt(position);
        return vtableOffset < data.getShort(vtable) ? data.getShort(vtable + vtableOffset) : 0;
    }
}
