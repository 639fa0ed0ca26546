package app.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.albevo.wavetvplayer.R;

public final class ExternalPlayerClickListener implements View.OnClickListener {
    public final Activity activity;
    /**
     * Read at click time rather than at construction, so a dialog stored into element 0 after this
     * listener is built is still dismissed; a null element is skipped.
     */
    public final androidx.appcompat.app.AlertDialog[] dialogRefs;
    public final ResolveInfo resolveInfo;
    public final int mode; // 0: opens the uri, 1: opens the uri or, when it is null, the player app
    public final Uri uri;

    public ExternalPlayerClickListener(Activity activity, ResolveInfo resolveInfo, Uri uri, androidx.appcompat.app.AlertDialog[] dialogRefs) {
        this.mode = 0;
        this.activity = activity;
        this.resolveInfo = resolveInfo;
        this.uri = uri;
        this.dialogRefs = dialogRefs;
    }

    /**
     * Takes the same parameter types as the other constructor in a different order, and this order
     * selects mode 1.
     */
    public ExternalPlayerClickListener(Uri uri, Activity activity, ResolveInfo resolveInfo, androidx.appcompat.app.AlertDialog[] dialogRefs) {
        this.mode = 1;
        this.uri = uri; // nullable in mode 1
        this.activity = activity;
        this.resolveInfo = resolveInfo;
        this.dialogRefs = dialogRefs;
    }

    @Override
    public void onClick(View v) {
        if (mode == 1) {
            Uri uri = this.uri; // may be null
            Activity activity = this.activity;
            ResolveInfo resolveInfo = this.resolveInfo;
            try {
                boolean launched;
                if (uri != null) {
                    launched = PlayerIntents.launchResolved(activity, resolveInfo, uri, "video/*");
                } else {
                    Intent i = AppUtils.buildPlayerIntent(activity, resolveInfo);
                    activity.startActivity(i);
                    // Counted as launched once startActivity returns, since a failure there throws
                    // into the catch below.
                    launched = true;
                }
                if (launched) {
                    androidx.appcompat.app.AlertDialog dialogRef = dialogRefs[0];
                    if (dialogRef != null) dialogRef.dismiss();
                } else {
                    PlaylistUtils.makeToast(activity, R.string.toast_external_player_unavailable, android.widget.Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                PlaylistUtils.makeToast(activity, R.string.toast_external_player_unavailable, android.widget.Toast.LENGTH_SHORT).show();
            }
        } else {
            Activity activity = this.activity;
            ResolveInfo resolveInfo = this.resolveInfo;
            Uri uri = this.uri;
            try {
                // A false result means launchResolved did not start the player, so the dialog
                // stays open.
                if (PlayerIntents.launchResolved(activity, resolveInfo, uri, "video/*")) {
                    androidx.appcompat.app.AlertDialog dialogRef = dialogRefs[0];
                    if (dialogRef != null) dialogRef.dismiss();
                } else {
                    PlaylistUtils.makeToast(activity, R.string.toast_external_player_unavailable, android.widget.Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                PlaylistUtils.makeToast(activity, R.string.toast_external_player_unavailable, android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    }
}
