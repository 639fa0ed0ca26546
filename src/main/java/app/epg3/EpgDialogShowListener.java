/*
 * When a dialog becomes visible, scrolls its RecyclerView to the stored position with an offset of
 * 0 through EpgFragment.scrollToPosition.
 */
package app.epg3;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;

public final class EpgDialogShowListener implements DialogInterface.OnShowListener {
    public final EpgFragment fragment;
    public final int position;
    public final RecyclerView recyclerView;

    public EpgDialogShowListener(EpgFragment epgFragment, RecyclerView recyclerView, int i) {
        this.fragment = epgFragment;
        this.recyclerView = recyclerView;
        this.position = i;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        EpgFragment epgFragment = this.fragment;
        Regex regex = EpgFragment.REGEX;
        // Runs on every show of the dialog, so showing it again scrolls back to the same position.
        epgFragment.scrollToPosition(this.recyclerView, this.position, 0);
    }
}
