/*
 * Implements Function1 with many unrelated conversions, one per kind. Most kinds cast the argument
 * to the type they expect, so an argument of another type throws ClassCastException; only the
 * default kind checks the type first. Kinds that return a Boolean act as filters, and the others
 * extract a field, format a value or build a new object. Kind 26 creates a kind 27 instance to
 * format each stack frame.
 */
package app.callbacks;

import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import app.expand.PortalWrap;
import app.namerules.NameRulePreset;
import app.smb.SmbRepository;
import app.sports.ChannelIdentity;
import app.sports.Entry;
import app.sports.Identity;
import app.sports.PlaylistContext;
import app.sports.Prepared;
import app.sports.SportsBroadcast;
import app.sports.SportsEntryMerger;
import app.timeshift.LocalInitializationFile;
import app.timeshift.LocalSegment;
import app.timeshift.RetiredSegment;
import app.callbacks2.ContentKey;

import com.albevo.wave_iptv.ChaineTVEntity;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Objects;

import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import org.codelibs.jcifs.smb.impl.SmbException;
import lastSession.ActionCodes;

/**
 * A single {@link kotlin.jvm.functions.Function1} whose mapping is chosen by {@code kind}.
 */
public final class ValueMapper implements kotlin.jvm.functions.Function1 {
    /** Selects which conversion this instance performs. */
    public final int kind;

    /** Creates an instance that performs the conversion selected by {@code kind}. */
    public ValueMapper(int kind) {
        this.kind = kind;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public Object invoke(Object input) {
        switch (kind) {
            case 0:
                return PortalWrap.startPortalFromEnd((RecyclerView) input);
            case 1:
                // %x on a Byte formats it as unsigned: (byte) 10 gives "0a" and (byte) -1 gives
                // "ff".
                return String.format("%02x", ((Byte) input).byteValue());
            case 2:
                // Kinds 2 and 3 both read the segment's local sequence; kind 4 reads it from the
                // segment that a retired entry holds.
                return ((LocalSegment) input).getLocalSequence();
            case 3:
                return ((LocalSegment) input).getLocalSequence();
            case 4:
                return ((RetiredSegment) input).getSegment().getLocalSequence();
            case 5:
                {
                    // Null when the segment has no initialization file or that file has no File;
                    // otherwise the absolute path.
                    LocalInitializationFile initializationFile = ((LocalSegment) input).getInitializationFile();
                    if (initializationFile != null) {
                        File file = initializationFile.getFile();
                        if (file != null) {
                            return file.getAbsolutePath();
                        }
                    }
                    return null;
                }
            case 6:
                // True for paths that are not symbolic links; Files.isSymbolicLink returns false
                // for a missing path, so missing files also pass.
                return !Files.isSymbolicLink(((File) input).toPath());
            case 7:
                // Kinds 7 and 14 are identical: the pair's two components, cast to String, are
                // passed to InflateAndConcat.concat with "=" between them.
                return androidx.media3.exoplayer.hls.InflateAndConcat.concat((java.lang.String) ((kotlin.Pair<?, ?>) input).component1(), "=", (java.lang.String) ((kotlin.Pair<?, ?>) input).component2());
            case 8:
                // True when the channel name has at least one non-whitespace character; kind 11 is
                // the same test.
                return !kotlin.text.StringsKt.isBlank(((SportsBroadcast) input).getChannelName());
            case 9:
                {
                    SportsBroadcast broadcast = (SportsBroadcast) input;
                    // The lookup key pairs the channel name with the country name, so the same
                    // channel name in two countries gives two different keys.
                    return new Prepared(broadcast, (ChannelIdentity) SportsEntryMerger.sportKeyFactory.getOrCompute(TuplesKt.to(broadcast.getChannelName(), broadcast.getCountryName()), new DispatchingFunction0(broadcast, 1)));
                }
            case 10:
                return ((Entry) input).getValue();
            case 11:
                return !kotlin.text.StringsKt.isBlank(((SportsBroadcast) input).getChannelName());
            case 12:
                return (CharSequence) ((kotlin.Pair<?, ?>) input).getSecond();
            case 13:
                // LocalDate handles month and year rollover, so the last day of a month maps to
                // the first day of the next.
                return ((java.time.LocalDate) input).plusDays(1L);
            case 14:
                return androidx.media3.exoplayer.hls.InflateAndConcat.concat((java.lang.String) ((kotlin.Pair<?, ?>) input).component1(), "=", (java.lang.String) ((kotlin.Pair<?, ?>) input).component2());
            case 15:
                // Kotlin's groupValues is empty text for an unmatched group, and get(1) throws
                // IndexOutOfBoundsException if the pattern has no capturing group.
                return ((kotlin.text.MatchResult) input).getGroupValues().get(1);
            case 16:
                return androidx.media3.exoplayer.hls.InflateAndConcat.withPrefix(((kotlin.text.MatchResult) input).getGroupValues().get(1), "u");
            case 17:
                // The whole matched text, not a group.
                return ((kotlin.text.MatchResult) input).getValue();
            case 18:
                return ((Identity) input).getResult();
            case 19:
                return String.valueOf(((PlaylistContext) input).getPlaylistId());
            case 20:
                // True for channels that are not hidden.
                return !((ChaineTVEntity) input).hidden;
            case 21:
                {
                    NameRulePreset preset = (NameRulePreset) input;
                    // Only the steps are replaced (emptied); id, name and the three flags are kept.
                    return preset.copy(preset.getId(), preset.getName(), CollectionsKt.emptyList(), preset.getIgnoreCaseForRemoval(), preset.getTrimWhitespace(), preset.getBlockEmptyResults());
                }
            case 22:
                {
                    ContentKey key = (ContentKey) input;
                    // Locale.ROOT keeps the upper-casing independent of the device locale; " hls "
                    // becomes "HLS". Content and playlist ids are kept as they are.
                    return new ContentKey(Objects.requireNonNull(StringsKt.trim(key.getType()).toString().toUpperCase(Locale.ROOT)), key.getContentId(), key.getPlaylistId());
                }
            case 23:
                // Uri.encode also escapes '/', so "a/b" becomes "a%2Fb" before it is passed to
                // ActionCodes.concat with "/".
                return ActionCodes.concat(Uri.encode((java.lang.String) input), "/");
            case 24:
                // Kinds 24 and 28 encode the same way: "a b" becomes "a%20b".
                return android.net.Uri.encode((java.lang.String) input);
            case 25:
                // Null when the throwable has no cause.
                return ((java.lang.Throwable) input).getCause();
            case 26:
                {
                    // Short summary of the exception: its type, the SMB status when present and the top three frames.
                    java.lang.Throwable root = (java.lang.Throwable) input;
                    // Integer.toHexString drops leading zeros, so padStart restores the width: a
                    // status of 0x10000 prints as "00010000".
                    String status = (root instanceof SmbException)
                            ? com.google.android.recaptcha.internal.MiscUtils.concat(" status=0x",
                                    StringsKt.padStart(Integer.toHexString(((SmbException) root).getNtStatus()), 8, '0'))
                            : "";
                    // A limit of -1 disables truncation, so all frames taken, at most three, are
                    // joined.
                    String frames = SequencesKt.joinToString(
                            SequencesKt.take(ArraysKt.asSequence(root.getStackTrace()), 3),
                            ",", "", "", -1, "...", new ValueMapper(27));
                    // Example: "SmbException status=0x00010000 at=[A.b:10,C.d:20,E.f:30]"; for
                    // other exception types the status part is empty.
                    return root.getClass().getSimpleName() + status + " at=[" + frames + "]";
                }
            case 27:
                StackTraceElement e = (StackTraceElement) input;
                // getLineNumber is negative when the line is unknown.
                return e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber();
            case 28:
                return android.net.Uri.encode((java.lang.String) input);
            default:
                // Returns the input only when it is an SmbRepository and null otherwise, so this
                // kind does not throw for other types.
                return (SmbRepository) (input instanceof SmbRepository ? input : null);
        }
    }
}
