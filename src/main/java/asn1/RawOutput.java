package asn1;

import java.io.ByteArrayOutputStream;

import androidx.leanback.app.h_2;

/** Output of plain encodings, written to the stream of the encoder it was made from. */
public class RawOutput extends h_2 {
    public RawOutput(ByteArrayOutputStream out) {
        super((Object) out);
    }
}
