/*
 * Translates the output prefix type stored with an AES-CMAC key into the matching parameters
 * variant, with a hand-written switch; RAW becomes NO_PREFIX and the other three keep their names.
 */
package epg;

import com.google.crypto.tink.mac.AesCmacParameters;
import com.google.crypto.tink.proto.OutputPrefixType;

import java.security.GeneralSecurityException;

/**
 * Maps a key's stored output prefix type to the AES-CMAC parameters variant.
 */
public final class CmacConverters {
    private CmacConverters() {
    }

    public static AesCmacParameters.Variant toVariant(OutputPrefixType type) throws GeneralSecurityException {
        switch (type) {
            case TINK:
                return AesCmacParameters.Variant.TINK;
            case CRUNCHY:
                return AesCmacParameters.Variant.CRUNCHY;
            case LEGACY:
                return AesCmacParameters.Variant.LEGACY;
            case RAW:
                return AesCmacParameters.Variant.NO_PREFIX;
            // Any other value, such as an unset or unrecognized prefix type, fails with its proto
            // number in the message.
            default:
                throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + type.getNumber());
        }
    }
}
