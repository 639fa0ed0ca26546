package asn1;

import java.io.IOException;

import androidx.leanback.app.h_2;

/** An encodable value that writes itself to an output built on h_2. */
public abstract class Primitive implements Element {
    /** Writes the value; withTag says whether the tag and length are written before the content. */
    public abstract void encodeTo(h_2 out, boolean withTag) throws IOException;

    @Override
    public Primitive toPrimitive() {
        return this;
    }
}
