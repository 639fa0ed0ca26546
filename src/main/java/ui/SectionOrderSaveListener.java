package ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;

import java.util.ArrayList;

import app.ui.SettingsSaveClickListener;

/**
 * Show listener of the section order dialog: once the dialog is shown, its positive button saves
 * the items through SettingsSaveClickListener instead of closing the dialog at once, so an empty
 * selection can keep it open. requireSelection is the dialog's reorderable flag (modes 2 and 3),
 * and mode picks the store the order is written to.
 */
public final class SectionOrderSaveListener implements DialogInterface.OnShowListener {
    public final MyWaveSettingsFragment fragment;
    public final ArrayList items;
    public final boolean requireSelection;
    public final int mode;
    public final Context context;
    public final RecyclerView list;

    public SectionOrderSaveListener(MyWaveSettingsFragment fragment, ArrayList items, boolean requireSelection, int mode,
            Context context, RecyclerView list) {
        this.fragment = fragment;
        this.items = items;
        this.requireSelection = requireSelection;
        this.mode = mode;
        this.context = context;
        this.list = list;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        View save = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        if (save != null) {
            save.setOnClickListener(new SettingsSaveClickListener(fragment, items, requireSelection, mode, context, dialog));
        }
    }
}
