package holders;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The entries of a keyset grouped by their output prefix, with the primary entry and the
 * keyset's annotations.
 */
public final class AdapterHolder {
    public final Object primary;
    public final Object attributes;
    private final Map<ByteBuffer, List<?>> entriesByPrefix = new HashMap<>();

    public AdapterHolder(Map<byte[], ? extends List<?>> entries, Object primary, Object attributes) {
        for (Map.Entry<byte[], ? extends List<?>> e : entries.entrySet()) {
            this.entriesByPrefix.put(ByteBuffer.wrap(e.getKey().clone()), e.getValue());
        }
        this.primary = primary;
        this.attributes = attributes;
    }

    /** The entries whose output prefix is {@code prefix}; an empty list when none has it. */
    public List<?> getEntries(byte[] prefix) {
        List<?> entries = this.entriesByPrefix.get(ByteBuffer.wrap(prefix));
        return entries != null ? entries : Collections.emptyList();
    }
}
