/*
 * Groups unconditional throw helpers with one small class that serves several callback interfaces.
 * As a Tink key parsing function, it turns a serialized AES-CMAC or HMAC key proto into a key
 * object: kind 26 selects AES-CMAC and any other kind selects HMAC. Each static helper builds an
 * exception with a fixed message pattern and throws it. The helpers for checked exceptions go
 * through sneakyThrow, so their signatures declare nothing. Every helper is declared void, yet
 * none of them returns normally.
 */
package com.google.protobuf;

import app.playback.Action;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.crypto.tink.InsecureSecretKeyAccess;
import com.google.crypto.tink.Key;
import com.google.crypto.tink.SecretKeyAccess;
import com.google.crypto.tink.internal.KeyParser;
import com.google.crypto.tink.internal.ProtoKeySerialization;
import com.google.crypto.tink.mac.AesCmacParameters;
import com.google.crypto.tink.mac.HmacParameters;
import com.google.crypto.tink.proto.AesCmacKey;
import com.google.crypto.tink.proto.HmacKey;
import com.google.crypto.tink.util.SecretBytes;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

import app.sync3.SyncSnapshot;

import org.threeten.bp.DateTimeException;
import org.threeten.bp.temporal.UnsupportedTemporalTypeException;
import epg.CmacConverters;
import epg.HmacConverters;

import errors.SecurityErrors;

import java.io.EOFException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.spec.InvalidKeySpecException;
import java.util.regex.Pattern;

public final class ThrowHelper implements OnFailureListener, Action, io.reactivex.functions.Action, KeyParser.KeyParsingFunction<ProtoKeySerialization>, SuccessContinuation {
    /**
     * Read only by parseKey; the other callback methods ignore it.
     */
    public final int kind;

    public ThrowHelper(int kind) {
        this.kind = kind;
    }

    public static void throwUnsupportedOperation() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Key parseKey(ProtoKeySerialization keyData, SecretKeyAccess access) throws GeneralSecurityException {
        switch (this.kind) {
            case 26:
                // A wrong type URL fails before the try, so it leaves as IllegalArgumentException
                // rather than GeneralSecurityException.
                if (!keyData.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
                    throwIllegalArgument("Wrong type URL in call to AesCmacParameters.parseParameters");
                }
                try {
                    AesCmacKey keyProto =
                            AesCmacKey.parseFrom(
                                    keyData.getValue(),
                                    ExtensionRegistryLite.getEmptyRegistry());
                    // The catch below takes only parse and argument errors, so this
                    // GeneralSecurityException reaches the caller as is.
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    AesCmacParameters.Builder cmacParamsBuilder = AesCmacParameters.builder();
                    // Key size comes from the stored bytes, so a 32-byte key value gives a key
                    // size of 32.
                    cmacParamsBuilder.setKeySizeBytes(keyProto.getKeyValue().size());
                    cmacParamsBuilder.setTagSizeBytes(keyProto.getParams().getTagSize());
                    cmacParamsBuilder.setVariant(CmacConverters.toVariant(keyData.getOutputPrefixType()));
                    AesCmacParameters params = cmacParamsBuilder.build();
                    byte[] keyBytes = keyProto.getKeyValue().toByteArray();
                    return com.google.crypto.tink.mac.AesCmacKey.builder()
                            .setParameters(params)
                            .setAesKeyBytes(SecretBytes.copyFrom(keyBytes, InsecureSecretKeyAccess.get()))
                            .setIdRequirement(keyData.getIdRequirementOrNull())
                            .build();
                } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
                    // Parse failures and builder argument errors become a GeneralSecurityException
                    // with a fixed message; return null runs only if throwGeneralSecurity returns
                    // normally.
                    SecurityErrors.throwGeneralSecurity("Parsing AesCmacKey failed");
                    return null;
                }
            default:
                // Any kind other than 26 parses HMAC keys, with the same checks and exception
                // mapping as above.
                if (!keyData.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
                    throwIllegalArgument("Wrong type URL in call to HmacProtoSerialization.parseKey");
                }
                try {
                    HmacKey keyProto =
                            HmacKey.parseFrom(
                                    keyData.getValue(),
                                    ExtensionRegistryLite.getEmptyRegistry());
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    HmacParameters.Builder hmacParamsBuilder = HmacParameters.builder();
                    hmacParamsBuilder.setKeySizeBytes(keyProto.getKeyValue().size());
                    hmacParamsBuilder.setTagSizeBytes(keyProto.getParams().getTagSize());
                    // HMAC also carries a hash function, mapped from the proto params.
                    hmacParamsBuilder.setHashType(HmacConverters.toHashType(keyProto.getParams().getHash()));
                    hmacParamsBuilder.setVariant(HmacConverters.toVariant(keyData.getOutputPrefixType()));
                    HmacParameters params = hmacParamsBuilder.build();
                    byte[] keyBytes = keyProto.getKeyValue().toByteArray();
                    return com.google.crypto.tink.mac.HmacKey.builder()
                            .setParameters(params)
                            .setKeyBytes(SecretBytes.copyFrom(keyBytes, InsecureSecretKeyAccess.get()))
                            .setIdRequirement(keyData.getIdRequirementOrNull())
                            .build();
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
        // The cast throws ClassCastException for anything but a SyncSnapshot; otherwise the
        // contents are ignored and an already completed task holding -1L is returned.
        SyncSnapshot snapshot = (SyncSnapshot) contents;
        return Tasks.forResult(-1L);
    }
    
    /**
     * args becomes String.format's varargs array; a format needing more arguments than supplied
     * throws MissingFormatArgumentException instead.
     */
    public static void throwFormattedIndexError(String format, Object[] args) {
        throw new ArrayIndexOutOfBoundsException(String.format(format, args)); }
    public static void throwAssertionError(Object detail) {
        throw new AssertionError(detail); }
    public static void throwIllegalStateMessage(String message) {
        throw new IllegalStateException(message); }
    /**
     * A null value throws NullPointerException from toString instead of the
     * IllegalArgumentException.
     */
    public static void throwIllegalArgumentFromObject(Object value) {
        throw new IllegalArgumentException(value.toString()); }
    public static void throwDecodeError(String message) {
        throw new DateTimeException(message); }
    public static void throwIomError(String message) {
        // The checked IOException leaves through sneakyThrow, so this method declares nothing;
        // callers cannot catch IOException by name around it unless something else in that try
        // declares it.
        try { throw new IOException(message); } catch (Throwable ex) { throw sneakyThrow(ex); } }
    public static void throwEndOfFile() {
        try { throw new EOFException(); } catch (Throwable ex) { throw sneakyThrow(ex); } }
    public static void throwInvalidKey(Object key) {
        // A null key makes toString throw NullPointerException inside the try, and that exception
        // is rethrown in its place.
        try { throw new InvalidKeySpecException(key.toString()); } catch (Throwable ex) { throw sneakyThrow(ex); } }
    public static void throwInvalidKeyWithPrefix(Object key, String prefix) {
        // The message is the prefix, then the key, then a full stop: prefix "Bad key " with key 7
        // gives "Bad key 7.".
        try { throw new InvalidKeySpecException(new StringBuilder(prefix).append(key).append((Object) ".").toString()); } catch (Throwable ex) { throw sneakyThrow(ex); } }
    public static void throwWriteIndexError(int code, int index) {
        // code is printed as a character, so code 65 with index 3 gives "Failed writing A at index
        // 3".
        throw new ArrayIndexOutOfBoundsException("Failed writing " + (char) code + " at index " + index); }
    public static void throwWriteIndexErrorMessage(int code, int index) {
        String msg = "Failed writing " + (char) code + " at index " + index;
        throw new ArrayIndexOutOfBoundsException(msg);
    }
    public static void throwWriteIndexErrorLong(int code, long index) {
        // Same message, but index is a long.
        throw new ArrayIndexOutOfBoundsException("Failed writing " + (char) code + " at index " + index); }
    public static void throwIllegalArgumentEmpty() {
        throw new IllegalArgumentException(); }
    /**
     * Appends suffix to the caller's builder before throwing, so that builder stays changed
     * afterward.
     */
    public static void throwAppendedIllegalArgument(StringBuilder builder, Object suffix) {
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
        // The cause is kept, and the message becomes the cause's toString().
        throw new IllegalStateException(cause); }
    public static void throwUnsupportedUnit(Object unit) {
        throw new UnsupportedTemporalTypeException("Unsupported unit: " + unit); }
    public static void throwNullSubfield(int fieldNumber, Object value) {
        // fieldNumber 3 with value x gives "Source subfield 3 is present but null: x".
        throw new IllegalStateException("Source subfield " + fieldNumber + " is present but null: " + value);
    }
    public static void throwUnknownType(StringBuilder builder, Object type) {
        // This also changes the caller's builder, adding ", type " and the type, then throws
        // DateTimeException with the whole text.
        builder.append((Object) ", type ");
        builder.append(type);
        throw new DateTimeException(builder.toString());
    }
    public static void throwUtf8LengthOverflow(long length) {
        // For example, 3000000000 gives "UTF-8 length does not fit in int: 3000000000".
        throw new IllegalArgumentException("UTF-8 length does not fit in int: " + length);
    }
    public static void rethrow(Throwable error) {
        // Throws error unchanged, even a checked exception, without the caller declaring it.
        throw sneakyThrow(error); }
    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T { throw (T) ex; }
}
