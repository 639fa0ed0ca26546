package text;

import metadata.MetadataTable;

/**
 * One emoji of the metadata table. glyphState caches whether the font has a glyph for it: 0 not
 * checked yet, 1 no glyph, 2 glyph.
 */
public final class Callback {
    public final MetadataTable metadata;
    public int glyphState;

    public Callback(MetadataTable metadata) {
        this.metadata = metadata;
    }

    public MetadataTable table() {
        return metadata;
    }
}
