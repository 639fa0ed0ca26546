/*
 * Glide ResourceDecoder that accepts every input and passes it, cast to InputStream, to y5.k2_2.f.
 * When the returned object's field a is not null, the object is wrapped in a SimpleResource. A
 * null field, an IllegalArgumentException or a y5.b2_2 is rethrown as an IOException with the
 * cause attached.
 */
package app.epg3;

import java.io.IOException;
import java.io.InputStream;

public final class SvgStreamDecoder implements com.bumptech.glide.load.ResourceDecoder {
    @Override // com.bumptech.glide.load.ResourceDecoder
    public final boolean handles(Object obj, com.bumptech.glide.load.Options options) {
        // Returning true claims every source, so the check for a usable result happens only in
        // decode.
        return true;
    }

    @Override // com.bumptech.glide.load.ResourceDecoder
    public final com.bumptech.glide.load.engine.Resource decode(Object obj, int width, int height, com.bumptech.glide.load.Options options) throws IOException {
        try {
            y5.q1_2 svg = new y5.k2_2().f((InputStream) obj);
            if (svg.a != null) {
                return new com.bumptech.glide.load.resource.SimpleResource(svg);
            }
            // This exception is caught just below and rethrown as the IOException.
            throw new IllegalArgumentException("SVG document is empty");
        } catch (y5.b2_2 | IllegalArgumentException e) {
            throw new IOException("Cannot load SVG from stream", e);
        }
    }
}
