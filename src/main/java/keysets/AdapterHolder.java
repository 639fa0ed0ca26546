package keysets;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The entries of a streaming keyset grouped by their output prefix, with the primary entry.
 */
public final class AdapterHolder {
    public final Object primary;
    private final Map<ByteBuffer, List<?>> entriesByPrefix = new HashMap<>();

    public AdapterHolder(Map<byte[], ? extends List<?>> entries, Object primary) {
        for (Map.Entry<byte[], ? extends List<?>> e : entries.entrySet()) {
            this.entriesByPrefix.put(ByteBuffer.wrap(e.getKey().clone()), e.getValue());
        }
        this.primary = primary;
    }

    /** The entries whose output prefix is {@code prefix}; an empty list when none has it. */
    public List<?> getEntries(byte[] prefix) {
        List<?> entries = this.entriesByPrefix.get(ByteBuffer.wrap(prefix));
        return entries != null ? entries : Collections.emptyList();
    }
}
