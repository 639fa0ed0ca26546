package com.google.protobuf;

import app.bytes.BytesValue;

import app.playback.Action;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.crypto.tink.internal.KeyParseFunction;
import com.google.crypto.tink.internal.ProtoKeySerialization;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

import app.sync3.SyncSnapshot;

import org.threeten.bp.DateTimeException;
import epg.CmacConverters;
import epg.CmacParameters;
import wave.epg.EpgRoomDao;
import epg.HmacConverters;
import epg.HmacParameters;
import epg.VariantDefaults;

import errors.SecurityErrors;

import java.io.EOFException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.spec.InvalidKeySpecException;
import java.util.regex.Pattern;

import keys.ParsedKey;

import proto.AesCmacKey;
import proto.HmacKey;
import proto.OutputPrefixType;

import app.sync.SyncImporter;

import units.UnitException;

import app.core.AppStateHolder;

/**
 * In parseKey, kind 26 parses AES-CMAC keys and every other kind parses HMAC keys.
 */
public final class ThrowHelper implements OnFailureListener, Action, KeyParseFunction, SuccessContinuation {
    public final int kind;

    public ThrowHelper(int kind) {
        this.kind = kind;
    }

    public static void throwUnsupportedOperation() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ParsedKey parseKey(ProtoKeySerialization keyData) throws GeneralSecurityException {
        switch (this.kind) {
            case 26:
                if (!((String) keyData.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
                    // This check sits outside the try, so a wrong type URL escapes as an
                    // IllegalArgumentException rather than a GeneralSecurityException.
                    throwIllegalArgument("Wrong type URL in call to AesCmacParameters.parseParameters");
                }
                try {
                    AesCmacKey keyProto =
                            AesCmacKey.parseFrom(
                                    (com.google.crypto.tink.shaded.protobuf.ByteString) keyData.value,
                                    ExtensionRegistryLite.getEmptyRegistry());
                    // Only version 0 keys are accepted; any other version is rejected.
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    EpgRoomDao cmacParamsBuilder = new EpgRoomDao(1);
                    cmacParamsBuilder.helper = null;
                    cmacParamsBuilder.source = null;
                    cmacParamsBuilder.extra = VariantDefaults.CMAC_DEFAULT;
                    // The key size comes from the length of the stored key bytes.
                    cmacParamsBuilder.setKeySize(keyProto.getKeyValue().size());
                    int tagSize = keyProto.getParams().getTagSize();
                    // Tag sizes from 10 to 16 inclusive are accepted. For example, 9 or 17 is
                    // rejected with the size appended to the message.
                    if (tagSize < 10 || 16 < tagSize) {
                        throw new GeneralSecurityException(
                                kotlin.collections.unsigned.StringHelpers.appendInt(tagSize,
                                        "Invalid tag size for AesCmacParameters: "));
                    }
                    cmacParamsBuilder.source = tagSize;
                    // The variant derived from the output prefix type replaces the CMAC default
                    // set above.
                    cmacParamsBuilder.extra = CmacConverters.toVariant((OutputPrefixType) keyData.outputPrefixType);
                    CmacParameters params = cmacParamsBuilder.buildKeyParameters();
                    EpgRoomDao paramsBuilder = new EpgRoomDao(0);
                    paramsBuilder.extra = null;
                    paramsBuilder.helper = null;
                    paramsBuilder.source = params;
                    byte[] keyBytes = keyProto.getKeyValue().toByteArray();
                    paramsBuilder.extra = new SyncImporter(BytesValue.wrap(keyBytes));
                    // The id requirement is copied unchanged from the serialization.
                    paramsBuilder.helper = (Integer) keyData.idRequirement;
                    return paramsBuilder.buildAesCmacParameters();
                } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
                    // Parse errors and IllegalArgumentExceptions raised inside the try are
                    // reported through SecurityErrors.throwGeneralSecurity.
                    SecurityErrors.throwGeneralSecurity("Parsing AesCmacKey failed");
                    return null;
                }
            default:
                if (!((String) keyData.typeUrl).equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
                    throwIllegalArgument("Wrong type URL in call to HmacProtoSerialization.parseKey");
                }
                try {
                    HmacKey keyProto =
                            HmacKey.parseFrom(
                                    (com.google.crypto.tink.shaded.protobuf.ByteString) keyData.value,
                                    ExtensionRegistryLite.getEmptyRegistry());
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    AppStateHolder hmacParamsBuilder = new AppStateHolder(17);
                    hmacParamsBuilder.primary = null;
                    hmacParamsBuilder.secondary = null;
                    hmacParamsBuilder.tertiary = null;
                    hmacParamsBuilder.quaternary = VariantDefaults.HMAC_DEFAULT;
                    hmacParamsBuilder.primary = keyProto.getKeyValue().size();
                    hmacParamsBuilder.secondary = keyProto.getParams().getTagSize();
                    hmacParamsBuilder.tertiary = HmacConverters.toHashType(keyProto.getParams().getHash());
                    // The variant derived from the output prefix type replaces the HMAC default
                    // set above.
                    hmacParamsBuilder.quaternary = HmacConverters.toVariant((OutputPrefixType) keyData.outputPrefixType);
                    HmacParameters params = hmacParamsBuilder.buildParameters();
                    EpgRoomDao hmacKeyBuilder = new EpgRoomDao(2);
                    hmacKeyBuilder.extra = null;
                    hmacKeyBuilder.helper = null;
                    hmacKeyBuilder.source = params;
                    byte[] keyBytes = keyProto.getKeyValue().toByteArray();
                    hmacKeyBuilder.extra =
                            new SyncImporter(BytesValue.wrap(keyBytes));
                    hmacKeyBuilder.helper = (Integer) keyData.idRequirement;
                    return hmacKeyBuilder.buildHmacParameters();
                } catch (InvalidProtocolBufferException | IllegalArgumentException e2) {
                    SecurityErrors.throwGeneralSecurity("Parsing HmacKey failed");
                    return null;
                }
        }
    }

    @Override
    public void onFailure(Exception exc) {
        int code = SubscriptionActivity.REQUEST_CODE;
    }

    @Override
    public final void run() {
        Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
    }

    @Override
    public Task then(Object contents) {
        SyncSnapshot snapshot = (SyncSnapshot) contents;
        return Tasks.forResult(-1L);
    }
    
    /**
     * These helpers are declared void but never return normally. The compiler cannot tell, so
     * callers may still need a return after the call.
     */
    public static void throwFormattedIndexError(String format, Object[] args) {
        throw new ArrayIndexOutOfBoundsException(String.format(format, args)); }
    public static void throwAssertionError(Object detail) {
        throw new AssertionError(detail); }
    public static void throwIllegalStateMessage(String message) {
        throw new IllegalStateException(message); }
    public static void throwIllegalArgumentFromObject(Object value) {
        throw new IllegalArgumentException(value.toString()); }
    public static void throwDecodeError(String message) {
        throw new DateTimeException(message); }
    public static void throwIomError(String message) {
        // The checked IOException goes through sneakyThrow, so it propagates even though no throws
        // clause declares it.
        try { throw new IOException(message); } catch (Throwable ex) { throw sneakyThrow(ex); } }
    public static void throwEndOfFile() {
        try { throw new EOFException(); } catch (Throwable ex) { throw sneakyThrow(ex); } }
    public static void throwInvalidKey(Object key) {
        try { throw new InvalidKeySpecException(key.toString()); } catch (Throwable ex) { throw sneakyThrow(ex); } }
    public static void throwInvalidKeyWithPrefix(Object key, String prefix) {
        // The message has the form prefix + key + ".".
        try { throw new InvalidKeySpecException(new StringBuilder(prefix).append(key).append((Object) ".").toString()); } catch (Throwable ex) { throw sneakyThrow(ex); } }
    public static void throwWriteIndexError(int code, int index) {
        // The code is cast to char, so 65 prints as "A".
        throw new ArrayIndexOutOfBoundsException("Failed writing " + (char) code + " at index " + index); }
    public static void throwWriteIndexErrorMessage(int code, int index) {
        String msg = "Failed writing " + (char) code + " at index " + index;
        throw new ArrayIndexOutOfBoundsException(msg);
    }
    public static void throwWriteIndexErrorLong(int code, long index) {
        throw new ArrayIndexOutOfBoundsException("Failed writing " + (char) code + " at index " + index); }
    public static void throwIllegalArgumentEmpty() {
        throw new IllegalArgumentException(); }
    public static void throwAppendedIllegalArgument(StringBuilder builder, Object suffix) {
        // The caller's builder is left modified after the throw.
        builder.append(suffix);
        throw new IllegalArgumentException(builder.toString());
    }
    public static void throwIllegalArgumentWithPrefix(Object value, String prefix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).toString()); }
    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message); }
    public static void throwFormattedIllegalArgument(String format, Object[] args) {
        throw new IllegalArgumentException(String.format(format, args)); }
    public static void throwIllegalState(Throwable cause) {
        throw new IllegalStateException(cause); }
    public static void throwUnsupportedUnit(Object unit) {
        throw new UnitException("Unsupported unit: " + unit); }
    public static void throwNullSubfield(int fieldNumber, Object value) {
        // The message names the field number together with the value being read.
        throw new IllegalStateException("Source subfield " + fieldNumber + " is present but null: " + value);
    }
    public static void throwUnknownType(StringBuilder builder, Object type) {
        // This appends ", type " and the type to the caller's builder before throwing.
        builder.append((Object) ", type ");
        builder.append(type);
        throw new DateTimeException(builder.toString());
    }
    public static void throwUtf8LengthOverflow(long length) {
        throw new IllegalArgumentException("UTF-8 length does not fit in int: " + length);
    }
    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T { throw (T) ex; }
}
