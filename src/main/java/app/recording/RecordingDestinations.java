/*
 * Picks where a new recording is written and wraps it as a ProgressiveOutputTarget. An enabled SMB
 * share comes first, then a per-recording destination from RecordingUtils.getRecordingTreeUri (a
 * document tree, a file URI or a plain path), and otherwise Downloads. Each target holds a display
 * name, a URI string, a path string, a PlaylistCloner with two callbacks bound to that location,
 * and a finishing callback. The class also answers isDestinationAvailable by URI scheme, reads
 * MediaStore sizes, and stores a flag that suppresses the connection warning.
 */
package app.recording;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CancellationException;

import app.callbacks.DispatchingFunction0;
import app.callbacks.LazySupplier;
import app.dispatch.ActionDispatcher;
import app.dispatch.LambdaDispatcher;
import org.codelibs.jcifs.smb.CIFSContext;
import app.timeshift.DispatchFunction;

import kotlin.Pair;
import kotlin.io.CloseableKt;
import kotlin.jdk7.AutoCloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.codelibs.jcifs.smb.context.SingletonContext;
import org.codelibs.jcifs.smb.impl.SmbFile;

import app.core.PlaylistCloner;
import app.core.TransferCallback;

import v4.DocumentQueries;

public final class RecordingDestinations implements TransferCallback {
    public static ProgressiveOutputTarget createFileDestination(File directory, String fileName) {
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // The isDirectory test catches both a failed mkdirs and a path that already exists as a
        // regular file.
        if (directory.isDirectory()) {
            File outputFile = new File(directory, fileName);
            Uri uri = Uri.fromFile(outputFile);
            PlaylistCloner saver = new PlaylistCloner(uri, outputFile.getName(), new DispatchingFunction0(outputFile, 6), new LambdaDispatcher(outputFile, 13));
            // The finishing callback is a LazySupplier of kind 11, the same as in the SMB and
            // document-tree targets.
            return new ProgressiveOutputTarget(outputFile.getName(), uri.toString(), outputFile.getAbsolutePath(), saver, (Function0) new LazySupplier(11));
        }

        com.google.protobuf.ThrowHelper.throwIomError("Recording destination is not a directory");
        return null;
    }

    public static ProgressiveOutputTarget createDestination(Context context, long recordingId, long _start, String _title, String channelName, String extension, String mimeType) throws Exception {
        // Locale.US keeps the digits ASCII on any device locale, and the pattern puts no colons
        // into the name.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.US).format(new Date(_start));
        String safeChannel = RecordingUtils.normalizeTitle(channelName);
        String safeTitle = RecordingUtils.normalizeTitle(_title);
        StringBuilder nameBuilder = new StringBuilder();

        // Base name: channel, then the title when it differs, then the timestamp
        if (!StringsKt.isBlank((CharSequence) safeChannel)) {
            nameBuilder.append(safeChannel);
        }

        // The title is skipped when it matches the channel exactly, case-sensitive, so channel
        // "News" with title "News" gives "News <timestamp>" rather than repeating the word.
        if (!StringsKt.isBlank((CharSequence) safeTitle) && !StringsKt.equals(safeTitle, safeChannel, false)) {
            if (!StringsKt.isBlank((CharSequence) nameBuilder)) {
                nameBuilder.append(' ');
            }

            nameBuilder.append(safeTitle);
        }

        // The space before the timestamp is added only when something comes before it.
        if (!StringsKt.isBlank((CharSequence) nameBuilder)) {
            nameBuilder.append(' ');
        }

        nameBuilder.append(timestamp);
        String rawName = StringsKt.trim((CharSequence) nameBuilder.toString()).toString();
        // Characters not allowed in file names, plus control characters, become underscores, so
        // "A/B: C" turns into "A_B_ C".
        String nameSanitized = new Regex("[\\\\/:*?\"<>|\\p{Cntrl}]").replace(rawName, "_");
        String nameNormalized = new Regex("\\s+").replace(nameSanitized, " ");
        // Names longer than 96 characters are cut to the first 96, which can drop part of the
        // timestamp; spaces and dots at both ends are trimmed afterwards.
        String maxLength = nameNormalized.length() > 96 ? nameNormalized.substring(0, 96) : nameNormalized;
        String baseName = StringsKt.trim(StringsKt.trim((CharSequence) maxLength).toString(), new char[]{'.'});
        // Fallback for a name left blank by trimming, built from recordingId and the timestamp.
        if (StringsKt.isBlank((CharSequence) baseName)) {
            baseName = androidx.media3.exoplayer.analytics.ConcatAndHash.wrapWithTail(recordingId, "recording_", "_", timestamp);
        }

        // Whitespace and leading dots are stripped, so " .ts" becomes "ts" and the dot is added
        // only once.
        String cleanedExt = StringsKt.trimStart(StringsKt.trim((CharSequence) extension).toString(), new char[]{'.'});
        String fileName = androidx.media3.exoplayer.hls.InflateAndConcat.concat(baseName, ".", StringsKt.isBlank((CharSequence) cleanedExt) ? "" : cleanedExt);
        // SMB takes priority whenever an enabled connection is stored, even if this recording has
        // its own tree URI.
        SmbConfig smbSettings = SettingsStore.getEnabledSettings(context);
        Cursor cursor = null;
        if (smbSettings != null) {
            SmbConfig settings = SettingsStore.getEnabledSettings(context);
            if (settings != null) {
                SharedPreferences prefs = SettingsStore.prefsProvider.open(context, true);
                if (prefs != null) {
                    // Persisting takes SettingsStore.lock, the same monitor its loads use.
                    synchronized (SettingsStore.lock) {
                        RecordingUtils.persistConnection(prefs, settings);
                    }

                    SingletonContext global = SingletonContext.getInstance();
                    // The share context stays open: it is passed to the two callbacks built for
                    // the reserved file rather than closed here.
                    CIFSContext smb = RecordingUtils.openShare(settings, global);
                    String destinationPath = RecordingUtils.getDestinationPath(settings);
                    SmbFile dir = (SmbFile) smb.get(destinationPath);
                    Pair reserved;
                    try {
                        // A missing directory is created, and the second exists check turns a
                        // silent mkdirs failure into an IOException.
                        if (!dir.exists()) {
                            dir.mkdirs();
                            if (!dir.exists()) {
                                throw new IOException("Unable to create SMB recording directory");
                            }
                        }

                        // The returned Pair is read below as display name, then SMB URL.
                        reserved = RecordingUtils.reserveUniqueFile(dir, fileName);
                    } catch (Throwable e) {
                        // The directory handle is closed on both paths; on failure, closeFinally
                        // attaches any close error to the original, which is rethrown.
                        try {
                            throw e;
                        } finally {
                            AutoCloseableKt.closeFinally(dir, e);
                        }
                    }

                    AutoCloseableKt.closeFinally(dir, null);
                    String displayName = (String) reserved.component1();
                    String smbUrl = (String) reserved.component2();
                    PlaylistCloner saver = new PlaylistCloner(Uri.parse(smbUrl), displayName, new ValueLookupTask(smb, smbUrl, 0), new DispatchFunction(smb, smbUrl, 4));
                    return new ProgressiveOutputTarget(displayName, smbUrl, smbUrl, saver, (Function0) new LazySupplier(11));
                }

                // Reached when prefsProvider.open returns null.
                com.google.protobuf.ThrowHelper.throwIllegalArgument("Required value was null.");
                return null;
            }

            com.google.protobuf.ThrowHelper.throwIomError("SMB destination is not configured");
            return null;
        }

        // Consulted only when no SMB connection is enabled; a blank value counts as unset.
        String treeUriString = RecordingUtils.getRecordingTreeUri(context, recordingId);
        if (treeUriString != null) {
            if (StringsKt.isBlank((CharSequence) treeUriString)) {
                treeUriString = null;
            }

            if (treeUriString != null) {
                Uri parsed;
                try {
                    // An unparsable string leaves parsed null and falls through to the plain-path
                    // case at the end.
                    parsed = Uri.parse(treeUriString);
                } catch (Throwable e) {
                    parsed = null;
                }

                if (parsed != null && StringsKt.equals(parsed.getScheme(), "content", false)) {
                    // forTreeUri yields the context in primary and the document URI in secondary,
                    // which the checks below read.
                    PlaylistCloner root = PlaylistCloner.forTreeUri(context, parsed);
                    Context rootContext = (Context) root.primary;
                    Uri rootUri = (Uri) root.secondary;
                    ContentResolver resolver = rootContext.getContentResolver();
                    boolean exists;
                    try {
                        // The root exists only if the query returns at least one row. A null
                        // cursor makes getCount throw, and the catch turns that into false.
                        cursor = resolver.query(rootUri, new String[]{"document_id"}, null, null, null);
                        exists = cursor.getCount() > 0;
                    } catch (Exception e) {
                        e.toString();
                        exists = false;
                    } finally {
                        DocumentQueries.closeQuietly(cursor);
                    }

                    if (exists) {
                        Context documentContext = (Context) root.primary;
                        Uri documentUri = (Uri) root.secondary;
                        boolean writable = false;
                        // Mode 2 is the write-permission flag and 0 means granted. The document is
                        // then writable if it has a MIME type and its flags include
                        // supports-delete (4), supports-write (2) or, for directories,
                        // dir-supports-create (8); a directory with flags 8 passes.
                        if (documentContext.checkCallingOrSelfUriPermission(documentUri, 2) == 0) {
                            String documentMime = DocumentQueries.queryForString(documentContext, documentUri, "mime_type");
                            int flags = (int) DocumentQueries.queryForLong(documentContext, documentUri, "flags", 0);
                            if (!TextUtils.isEmpty(documentMime) && ((flags & 4) != 0 || ("vnd.android.document/directory"
                                    .equals(documentMime) && (flags & 8) != 0 || !TextUtils.isEmpty(documentMime) && (flags & 2) != 0))) {
                                writable = true;
                            }
                        }

                        // A writable root must also be a directory for a child file to be created
                        // in it.
                        if (writable && "vnd.android.document/directory"
                                .equals(DocumentQueries.queryForString((Context) root.primary, (Uri) root.secondary, "mime_type"))) {
                            PlaylistCloner createdFile = root.createDocument(mimeType, fileName);
                            if (createdFile != null) {
                                PlaylistCloner documentSaver = new PlaylistCloner((Uri) createdFile.secondary, fileName,
                                        new ActionDispatcher(context, createdFile, 7), new DispatchFunction(context, createdFile, 6));
                                return new ProgressiveOutputTarget(fileName, ((Uri) createdFile.secondary).toString(),
                                        ((Uri) createdFile.secondary).toString(), documentSaver, (Function0) new LazySupplier(11));
                            }

                            com.google.protobuf.ThrowHelper.throwIomError("Unable to create recording file in selected directory");
                            return null;
                        }
                    }

                    com.google.protobuf.ThrowHelper.throwIomError("Recording destination is not writable");
                    return null;
                }

                // A file URI is turned back into a path, and an absent path becomes the empty
                // path.
                if (parsed != null && StringsKt.equals(parsed.getScheme(), "file", false)) {
                    String path = parsed.getPath();
                    return createFileDestination(new File(path == null ? "" : path), fileName);
                }

                // Any other scheme, or an unparsable string, is used as a filesystem path as it
                // stands.
                return createFileDestination(new File(treeUriString), fileName);
            }
        }

        // With no other destination, releases before API 29 write straight into the public
        // Downloads directory.
        if (Build.VERSION.SDK_INT < 29) {
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            return createFileDestination(downloadsDir, fileName);
        }

        // From API 29, the entry is inserted into MediaStore Downloads with is_pending 1, which
        // hides it from other apps until the finishing ContentUriTask of kind 1 clears the flag.
        ContentValues values = new ContentValues();
        values.put("_display_name", fileName);
        values.put("mime_type", mimeType);
        values.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
        values.put("is_pending", Integer.valueOf(1));
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            PlaylistCloner saver = new PlaylistCloner(uri, fileName, new ContentUriTask(context, uri, 0), new DispatchFunction(contentResolver, uri, 5));
            return new ProgressiveOutputTarget(fileName, uri.toString(), uri.toString(), saver, new ContentUriTask(context, uri, 1));
        }

        com.google.protobuf.ThrowHelper.throwIomError("Unable to create recording in Downloads");
        return null;
    }

    @Override
    public boolean isSupported(Context context) {
        // Returns false until enable stores the flag; both methods use the application context, so
        // they read the same preferences file.
        return context.getApplicationContext().getSharedPreferences("recording_warning_preferences", Context.MODE_PRIVATE).getBoolean("connection_warning_suppressed", false);
    }

    @Override
    public void enable(Context context) {
        context.getApplicationContext().getSharedPreferences("recording_warning_preferences", Context.MODE_PRIVATE).edit().putBoolean("connection_warning_suppressed", true).apply();
    }

    public static boolean isDestinationAvailable(Context context, String reference) {
        // A null or blank reference returns true without checking anything.
        if (reference != null && !StringsKt.isBlank((CharSequence) reference)) {
            try {
                Uri uri = Uri.parse(reference);
                // smb references go to checkRemoteFile, content URIs go to deleteUri, and anything
                // RecordingUtils.toFile can map goes to deleteRecordingFile; the helper's result
                // is returned.
                if (StringsKt.equals(uri.getScheme(), "smb", false)) {
                    return RecordingUtils.checkRemoteFile(context, reference);
                }

                if (StringsKt.equals(uri.getScheme(), "content", false)) {
                    return RecordingUtils.deleteUri(context, uri);
                }

                File localFile = RecordingUtils.toFile(reference);
                if (localFile != null) {
                    return RecordingUtils.deleteRecordingFile(context, localFile);
                }
            } catch (CancellationException e) {
                throw e;
            } catch (Exception e) {
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads the _size column of the first row. A null cursor, no row, a null size or any thrown
     * error all give 0.
     */
    public static long getFileSize(Context context, Uri uri) {
        long result;
        try {
            long size;
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_size"}, null, null, null);
            if (cursor == null) {
                size = 0L;
            } else {
                try {
                    size = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0L;
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        CloseableKt.closeFinally(cursor, e);
                    }
                }

                CloseableKt.closeFinally(cursor, null);
            }

            result = size;
        } catch (Throwable e) {
            result = 0L;
        }

        return result;
    }
}
