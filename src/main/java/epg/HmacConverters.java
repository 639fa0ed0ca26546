/*
 * Turns the proto enums stored with an HMAC key into HMAC parameter enums through two fixed lookup
 * tables, built once when the class loads. toVariant and toHashType each only consult their own
 * table, so the whole mapping lives in the builder calls below, and an unlisted value comes back
 * as a GeneralSecurityException.
 */
package epg;

import com.google.crypto.tink.internal.EnumTypeProtoConverter;
import com.google.crypto.tink.mac.HmacParameters;
import com.google.crypto.tink.proto.HashType;
import com.google.crypto.tink.proto.OutputPrefixType;

import java.security.GeneralSecurityException;

/**
 * Maps a stored HMAC key's output prefix type and hash to the HMAC parameters' variant and hash type.
 */
public final class HmacConverters {
    /**
     * RAW maps to NO_PREFIX and the other prefix types keep their names; a prefix type absent from
     * this table cannot be converted.
     */
    private static final EnumTypeProtoConverter<OutputPrefixType, HmacParameters.Variant> VARIANTS =
            EnumTypeProtoConverter.<OutputPrefixType, HmacParameters.Variant>builder()
                    .add(OutputPrefixType.RAW, HmacParameters.Variant.NO_PREFIX)
                    .add(OutputPrefixType.TINK, HmacParameters.Variant.TINK)
                    .add(OutputPrefixType.LEGACY, HmacParameters.Variant.LEGACY)
                    .add(OutputPrefixType.CRUNCHY, HmacParameters.Variant.CRUNCHY)
                    .build();
    /**
     * Only the five SHA hashes are listed, so any other proto hash value, including an unset one,
     * is rejected by the lookup.
     */
    private static final EnumTypeProtoConverter<HashType, HmacParameters.HashType> HASH_TYPES =
            EnumTypeProtoConverter.<HashType, HmacParameters.HashType>builder()
                    .add(HashType.SHA1, HmacParameters.HashType.SHA1)
                    .add(HashType.SHA224, HmacParameters.HashType.SHA224)
                    .add(HashType.SHA256, HmacParameters.HashType.SHA256)
                    .add(HashType.SHA384, HmacParameters.HashType.SHA384)
                    .add(HashType.SHA512, HmacParameters.HashType.SHA512)
                    .build();

    private HmacConverters() {
    }

    public static HmacParameters.Variant toVariant(OutputPrefixType type) throws GeneralSecurityException {
        return VARIANTS.fromProtoEnum(type);
    }

    public static HmacParameters.HashType toHashType(HashType hash) throws GeneralSecurityException {
        return HASH_TYPES.fromProtoEnum(hash);
    }
}
