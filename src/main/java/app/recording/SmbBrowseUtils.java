/*
 * Logs the outcome of SMB share listing, folder listing and write checks, and picks the string
 * resource shown for a failure. describeOperation builds the log prefix shared by logSuccess and
 * logFailure from the config and the write-check flag. failureMessageRes scans the same
 * ten-exception sequence that logFailure prints to decide whether the failure was an access
 * denial, then chooses a message from the denial, guest, write-check and listing flags.
 */
package app.recording;

import com.albevo.wavetvplayer.R;

import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import kotlin.collections.SetsKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import org.codelibs.jcifs.smb.impl.SmbAuthException;
import org.codelibs.jcifs.smb.impl.SmbException;

import app.callbacks.ValueMapper;

public abstract class SmbBrowseUtils {

    /**
     * NT status codes that count as a denial when carried by an SmbException; any other status on
     * an SmbException does not.
     */
    public static final Set ignoredErrorCodes = SetsKt.setOf(new Integer[]{
        5,
        -1073741790,
        -1073741622,
        -1073741724,
        -1073741718,
        -1073741715,
        -1073741714,
        -1073741710,
        -1073741260,
        -1073741477,
        -1073741711,
        -1073741276,
    });

    public static final Logger LOG = Logger.getLogger("RecordingSmbBrowser");

    public static void logSuccess(SmbConfig smbConfig, boolean writeCheck, Integer num) {
        String directories;
        if (num != null) {
            directories = kotlin.collections.unsigned.CommonHelpers.prefixed(num.intValue(), " directories=");
        } else {
            directories = null;
        }
        // Without a directory count nothing is appended after the result.
        String str = directories == null ? "" : directories;
        Level level = Level.INFO;
        level.getClass();
        String message = androidx.media3.exoplayer.hls.InflateAndConcat.concat(describeOperation(smbConfig, writeCheck), " result=SUCCESS", str);
        try {
            LOG.log(level, message);
        } catch (RuntimeException unused) {
            // logging failures are ignored
        }
    }

    public static void logFailure(Exception exception, SmbConfig smbConfig, boolean writeCheck) {
        exception.getClass();
        Level level = Level.WARNING;
        level.getClass();
        // Includes up to 10 exceptions of the cause chain
        String str = androidx.media3.exoplayer.hls.InflateAndConcat.concat(describeOperation(smbConfig, writeCheck), " result=FAILURE ", SequencesKt.joinToString(SequencesKt.take(SequencesKt.generateSequence(exception, new ValueMapper(25)), 10), " <- ", "", "", -1, "...", new ValueMapper(26)));
        try {
            LOG.log(level, str);
        } catch (RuntimeException unused) {
            // logging failures are ignored
        }
    }

    public static int failureMessageRes(Exception exception, boolean guest, boolean writeCheck, boolean listingShares) {
        Iterator it = SequencesKt.take(SequencesKt.generateSequence(exception, new ValueMapper(25)), 10).iterator();
        boolean denied;
        while (true) {
            if (!it.hasNext()) {
                denied = false;
                break;
            }
            Throwable th = (Throwable) it.next();
            Boolean valueOf;
            // An SmbAuthException is always a denial, an SmbException only by its status, and
            // every other exception type is skipped.
            if ((th instanceof SmbAuthException)) {
                valueOf = Boolean.valueOf(true);
            } else if ((th instanceof SmbException)) {
                valueOf = Boolean.valueOf(ignoredErrorCodes.contains(((SmbException) th).getNtStatus()));
            } else {
                continue;
            }
            if (valueOf.booleanValue()) {
                denied = true;
                break;
            }
        }
        // Order matters: a denied share listing that is not a write check gets the share-listing
        // message even for a guest, so a guest listing shares never reaches the guest message.
        if (denied && listingShares && !writeCheck) {
            return R.string.recording_smb_share_listing_denied;
        }
        if (denied && guest) {
            return R.string.recording_smb_guest_denied;
        }
        if (denied) {
            return R.string.recording_smb_auth_failed;
        }
        // Without a denial, only the write-check flag separates the write message from the general
        // browse message.
        if (writeCheck) {
            return R.string.recording_smb_write_failed;
        }
        return R.string.recording_smb_browse_failed;

    }

    public static String describeOperation(SmbConfig smbConfig, boolean writeCheck) {
        String str;
        if (writeCheck) {
            str = "WRITE_CHECK";
        } else {
            // Without a write check, the label depends on whether parentSmbUrl finds a parent for
            // the address: null gives LIST_SHARES, anything else LIST_FOLDERS.
            str = ChannelNameFilter.parentSmbUrl(smbConfig.getAddress()) == null ? "LIST_SHARES" : "LIST_FOLDERS";
        }
        return androidx.media3.exoplayer.analytics.ConcatAndHash.concat("SMB operation=", str, " authentication=",
                StringsKt.isBlank(smbConfig.getUsername()) ? "guest" : "user", " variant=fire/release versionCode=125");
    }
}
