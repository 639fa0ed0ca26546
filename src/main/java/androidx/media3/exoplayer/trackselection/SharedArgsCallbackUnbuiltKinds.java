// Members of SharedArgsCallback that nothing in this tree reaches and that cannot compile here (private library members / members that exist nowhere); set apart as they are, out of the build.
package androidx.media3.exoplayer.trackselection;

import android.content.Context;

import androidx.media3.common.TrackGroup;

import app.core.BackupWriter;
import app.core.GuardedOutputStream;
import app.core.StringUtils;
import app.ui.CloneSyncTask;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

/**
 * Holds four values and hands them, cast to the types the called method expects, to a static
 * helper elsewhere. create treats c, d and e as the track selector, its parameters and the mixed
 * MIME type support array, and passes them with the flag and the call's arguments to
 * DefaultTrackSelector.a. writeTo treats the same fields as a context, a file and a clone sync
 * task for StringUtils.writeBackup. So one instance only suits the interface whose types its
 * values match.
 */
public final class SharedArgsCallbackUnbuiltKinds implements DefaultTrackSelector.TrackInfo.Factory, BackupWriter {
    public final Object c;
    public final Object d;
    public final boolean b;
    public final Object e;

    /**
     * The third argument is stored in e, after d, so argument order and field order differ.
     */
    public SharedArgsCallbackUnbuiltKinds(Object first, Object second, Object third, boolean flag) {
        this.c = first;
        this.d = second;
        this.b = flag;
        this.e = third;
    }

    @Override  // DefaultTrackSelector.TrackInfo.Factory
    public final List create(int rendererIndex, TrackGroup trackGroup, int[] formatSupports) {
        // A mismatched instance throws ClassCastException here, before any selection work.
        DefaultTrackSelector selector = (DefaultTrackSelector)this.c;
        DefaultTrackSelector.Parameters parameters = (DefaultTrackSelector.Parameters)this.d;
        int[] mixedMimeTypeSupports = (int[])this.e;
        return DefaultTrackSelector.a(selector, parameters, this.b, mixedMimeTypeSupports, rendererIndex, trackGroup, formatSupports);
    }

    @Override  // app.core.BackupWriter
    public final void writeTo(GuardedOutputStream output) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException, JSONException {
        // Any exception from writeBackup reaches the caller as is.
        StringUtils.writeBackup(((Context)this.c), output, ((File)this.d), this.b, ((CloneSyncTask)this.e));
    }
}
