/*
 * Performs one blocking SMB operation. The profile's address is first turned into a URL by
 * ChannelNameFilter.normalizeSmbUrl, then resolved through the CIFSContext passed to invoke. Each
 * opened share, directory, child entry and probe file is closed through closeFinally, which
 * attaches any close error to the primary failure. Checked exceptions from the SMB library leave
 * invoke unwrapped through sneakyThrow.
 */
package app.recording;

import android.net.Uri;

import app.smb.ClosableIterator;
import org.codelibs.jcifs.smb.CIFSContext;
import org.codelibs.jcifs.smb.impl.SmbFile;
import org.codelibs.jcifs.smb.impl.SmbFileOutputStream;
import cifs.SmbFiles;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jdk7.AutoCloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Runs against a CIFSContext. Mode 0 lists the directories under the address, and any other mode
 * checks that the destination directory can be written.
 */
public final class SmbShareAction implements Function1 {
    /**
     * Supplies the address that both modes start from.
     */
    public final SmbConfig profile;
    public final int mode;

    public SmbShareAction(SmbConfig smbConfig, int mode) {
        this.mode = mode;
        this.profile = smbConfig;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        try {
            switch (this.mode) {
                case 0: {
                    // Lists the directory shares reachable under the configured address.
                    CIFSContext smbTransport = (CIFSContext) obj;
                    // getClass() forces a NullPointerException on a null context before any
                    // network work.
                    smbTransport.getClass();
                    Regex regex = ChannelNameFilter.hostPattern;
                    // The share listing normalises with false and the destination check with true;
                    // a null result from either means the address cannot be used.
                    String shareUrl = ChannelNameFilter.normalizeSmbUrl(this.profile.getAddress(), false);
                    if (shareUrl != null) {
                        // The SMB library receives the percent-decoded form of the URL, e.g. %20
                        // becomes a space.
                        String decoded = Uri.decode(shareUrl);
                        decoded.getClass();
                        // The resolved share is closed on success and on failure once the listing
                        // finishes.
                        SmbFile share = (SmbFile) smbTransport.get(decoded);
                        List sorted;
                        try {
                            ArrayList entries = new ArrayList();
                            ClosableIterator children = SmbFiles.listChildren(share);
                            try {
                                while (children.hasNext()) {
                                    // Checked once per child, so interrupting the calling thread
                                    // stops a long listing; the InterruptedException still closes
                                    // the child, the iterator and the share on its way out.
                                    if (Thread.currentThread().isInterrupted()) {
                                        throw new InterruptedException();
                                    }
                                    AutoCloseable child = (AutoCloseable) children.next();
                                    try {
                                        SmbFile file = (SmbFile) child;
                                        int type = file.getType();
                                        if ((type == 8 || type == 1) && file.isDirectory()) {
                                            // Trailing slashes are trimmed, so a directory shows
                                            // as Movies rather than Movies/.
                                            String name = StringsKt.trimEnd(file.getName(), new char[]{'/'});
                                            Regex regex2 = ChannelNameFilter.hostPattern;
                                            name.getClass();
                                            String parentUrl = ChannelNameFilter.normalizeSmbUrl(shareUrl, false);
                                            String entryUrl;
                                            // Names rejected by isValidFileName are skipped rather
                                            // than failing the whole listing. For the name My
                                            // Shows, the URL is the normalised parent followed by
                                            // My%20Shows/.
                                            if (parentUrl == null || !ChannelNameFilter.isValidFileName(name)) {
                                                entryUrl = null;
                                            } else {
                                                entryUrl = parentUrl + Uri.encode(name) + "/";
                                            }
                                            if (entryUrl != null) {
                                                entries.add(new Directory(name, entryUrl));
                                            }
                                        }
                                    } catch (Throwable failure) {
                                        AutoCloseableKt.closeFinally(child, failure);
                                        throw failure;
                                    }
                                    // Each child is closed as soon as it has been examined, before
                                    // the next one is fetched.
                                    AutoCloseableKt.closeFinally(child, null);
                                }
                            } catch (Throwable failure) {
                                AutoCloseableKt.closeFinally(children, failure);
                                throw failure;
                            }
                            AutoCloseableKt.closeFinally(children, null);
                            // Sorting happens after the iterator is closed; a share with no
                            // matching directories yields an empty list.
                            sorted = CollectionsKt.sortedWith(entries, new EntryComparator(1));
                        } catch (Throwable failure) {
                            AutoCloseableKt.closeFinally(share, failure);
                            throw failure;
                        }
                        AutoCloseableKt.closeFinally(share, null);
                        return sorted;
                    }
                    // Reached when the address does not normalise.
                    com.google.protobuf.ThrowHelper.throwIomError("Invalid SMB address");
                    return null;
                }
                default: {
                    // Checks that the destination directory exists and accepts new and appended writes.
                    CIFSContext smbTransport = (CIFSContext) obj;
                    smbTransport.getClass();
                    Regex regex = ChannelNameFilter.hostPattern;
                    String destinationUrl = ChannelNameFilter.normalizeSmbUrl(this.profile.getAddress(), true);
                    if (destinationUrl != null) {
                        String decoded = Uri.decode(destinationUrl);
                        decoded.getClass();
                        SmbFile directory = (SmbFile) smbTransport.get(decoded);
                        try {
                            // mkdirs also creates missing parent directories, so a new path on an
                            // existing share is accepted.
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }
                            if (!directory.isDirectory()) {
                                throw new IOException("SMB destination is not a directory");
                            }
                            // A random UUID in the name keeps the probe from colliding with an
                            // existing file or with a concurrent check.
                            SmbFile probe = (SmbFile) directory.resolve("wave-recording-check-" + UUID.randomUUID() + ".tmp");
                            try {
                                boolean created = false;
                                try {
                                    // The first open creates the file and writes one byte, then a
                                    // second open in append mode writes another, so the check
                                    // covers both creating and appending, the way
                                    // RecordingOutputStream opens its target for appending.
                                    SmbFileOutputStream firstStream = probe.openOutputStream(false, 50, 2, 1);
                                    created = true;
                                    try {
                                        firstStream.write(0);
                                    } catch (Throwable failure) {
                                        CloseableKt.closeFinally(firstStream, failure);
                                        throw failure;
                                    }
                                    CloseableKt.closeFinally(firstStream, null);
                                    SmbFileOutputStream appendStream = probe.openOutputStream(true, 22, 0, 1);
                                    try {
                                        appendStream.write(0);
                                    } catch (Throwable failure) {
                                        CloseableKt.closeFinally(appendStream, failure);
                                        throw failure;
                                    }
                                    CloseableKt.closeFinally(appendStream, null);
                                } catch (Throwable failure) {
                                    // created stays false when the first open fails, so nothing is
                                    // deleted that this check did not make.
                                    if (created) {
                                        probe.delete();
                                    }
                                    throw failure;
                                }
                                // The probe is deleted on success too, leaving the directory as it
                                // was before the check.
                                probe.delete();
                            } catch (Throwable failure) {
                                AutoCloseableKt.closeFinally(probe, failure);
                                throw failure;
                            }
                            AutoCloseableKt.closeFinally(probe, null);
                        } catch (Throwable failure) {
                            AutoCloseableKt.closeFinally(directory, failure);
                            throw failure;
                        }
                        AutoCloseableKt.closeFinally(directory, null);
                        // Unit signals success; every failure surfaces as an exception instead.
                        return Unit.INSTANCE;
                    }
                    com.google.protobuf.ThrowHelper.throwIomError("A recording destination must contain a share");
                    return null;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
