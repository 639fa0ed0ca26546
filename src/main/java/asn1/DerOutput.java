package asn1;

import java.io.ByteArrayOutputStream;

import androidx.leanback.app.h_2;

/** Output of distinguished encodings, written to the stream of the encoder it was made from. */
public class DerOutput extends h_2 {
    public DerOutput(ByteArrayOutputStream out) {
        super((Object) out);
    }
}
