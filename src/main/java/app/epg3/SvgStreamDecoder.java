package app.epg3;

import java.io.IOException;
import java.io.InputStream;

public final class SvgStreamDecoder implements a5.l_2 {
    @Override // a5.l_2
    public final boolean b(Object obj, a5.j_2 options) {
        return true;
    }

    @Override // a5.l_2
    public final c5.b0_2 a(Object obj, int width, int height, a5.j_2 options) throws IOException {
        try {
            y5.q1_2 svg = new y5.k2_2().f((InputStream) obj);
            // A parsed document whose field a is null is treated as empty and rejected.
            if (svg.a != null) {
                return new i5.c_2(svg);
            }
            throw new IllegalArgumentException("SVG document is empty");
        } catch (y5.b2_2 | IllegalArgumentException e) {
            throw new IOException("Cannot load SVG from stream", e);
        }
    }
}
