package backup;

import android.net.Uri;

import java.io.File;

/** A written backup: its file name, the uri it was written to, and the media-store uri when it went to Downloads. */
public final class BackupFile {
    public final File file;
    public final Uri uri;
    public final Uri mediaUri;

    public BackupFile(File file, Uri uri, Uri mediaUri) {
        this.file = file;
        this.uri = uri;
        this.mediaUri = mediaUri;
    }
}
