package app.sports;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment;

/**
 * Tears down the sports settings dialog (SportsCenterClickHandler action 0) when it closes, as
 * SportsDismissListener mode 0 does for the event dialog: the fragment's reference is dropped,
 * the state observer removed, the three lists let go of their adapters, and focus goes back to
 * the settings button.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final TvMyWaveSportsFragment fragment;
    public final AlertDialog dialog;
    public final DialogObserver observer;
    public final RecyclerView windowRecycler;
    public final RecyclerView playlistRecycler;
    public final RecyclerView sportsRecycler;
    public final ImageButton settingsButton;

    public DialogDismissListener(TvMyWaveSportsFragment fragment, AlertDialog dialog, DialogObserver observer,
                                 RecyclerView windowRecycler, RecyclerView playlistRecycler,
                                 RecyclerView sportsRecycler, ImageButton settingsButton) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.observer = observer;
        this.windowRecycler = windowRecycler;
        this.playlistRecycler = playlistRecycler;
        this.sportsRecycler = sportsRecycler;
        this.settingsButton = settingsButton;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Cleared only if it still holds this dialog, so a newer dialog that replaced it stays
        // referenced.
        if (fragment.settingsDialog == dialog) {
            fragment.settingsDialog = null;
        }
        fragment.getViewModel().getStateLiveData().removeObserver(observer);
        // Dropping the adapters releases their references once the dialog is closed.
        windowRecycler.setAdapter(null);
        playlistRecycler.setAdapter(null);
        sportsRecycler.setAdapter(null);
        // Posted so focus returns to the settings button after this dismiss callback, unless the
        // fragment's view has changed since (the choice dialog's n_2 kind 11).
        View root = fragment.getView();
        if (root != null) {
            settingsButton.post(new androidx.fragment.app.PostedFollowUp(fragment, root, settingsButton, 11));
        }
    }
}
