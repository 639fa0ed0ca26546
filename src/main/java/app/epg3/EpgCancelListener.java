/*
 * Restores the navigator panel background alpha captured at construction when a dialog is
 * cancelled, then notifies the fragment.
 */
package app.epg3;

import android.content.Context;
import android.content.DialogInterface;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;

import app.core.NavigatorAppearance;

public final class EpgCancelListener implements DialogInterface.OnCancelListener {
    public final EpgFragment fragment;
    public final Context context;
    public final int alpha;

    public EpgCancelListener(Context context, int i, EpgFragment epgFragment) {
        this.context = context;
        this.alpha = i;
        this.fragment = epgFragment;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Regex regex = EpgFragment.REGEX;
        // Runs before the fragment callback, so the alpha is already restored when
        // onDialogCancelled executes.
        NavigatorAppearance.setPanelBgAlpha(this.alpha, this.context);
        this.fragment.onDialogCancelled();
    }
}
