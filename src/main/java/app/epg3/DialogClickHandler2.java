/*
 * Handles a click in one of three dialogs, chosen by mode, with target, carouselManager and
 * minFocusedItemHeight holding different things in each mode. Mode 0 applies minFocusedItemHeight
 * as the panel background alpha for the Context in target and then refreshes the EpgFragment. Mode
 * 1 reads the checked row of a playlist auto-update list and either stores a preset interval or
 * opens a numeric input dialog. Any other mode looks up the clicked OffsetEntry and hands an
 * offset and a flag to a Function2 callback.
 */
package app.epg3;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wavetvplayer.R;

import app.core.NavigatorAppearance;
import app.core.OffsetEntry;
import androidx.appcompat.app.AlertDialog;
import common.DialogShowListener;
import ui.DialogUtils;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;

public final class DialogClickHandler2 implements DialogInterface.OnClickListener {

    // Selects which dialog this listener serves.
    public final int mode;
    /**
     * Typed Object because its content depends on mode: a Context in mode 0, the
     * PlaylistSettingsFragment in mode 1 and a list of OffsetEntry otherwise.
     */
    public final Object target;
    /**
     * Also depends on mode: the EpgFragment in mode 0, the array of preset intervals in mode 1 and
     * the Function2 callback otherwise.
     */
    public final Object carouselManager;
    /**
     * An alpha value in mode 0, the current interval that prefills the custom input in mode 1, and
     * the offset reported for the system entry otherwise.
     */
    public final int minFocusedItemHeight;

    /**
     * Always builds a mode 1 handler, for the auto-update interval list.
     */
    public DialogClickHandler2(PlaylistSettingsFragment target, int[] carouselManager, int minFocusedItemHeight) {
        this.mode = 1;
        this.target = target;
        this.carouselManager = carouselManager;
        this.minFocusedItemHeight = minFocusedItemHeight;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                Context context = (Context) target;
                EpgFragment fragment = (EpgFragment) carouselManager;
                NavigatorAppearance.setPanelBgAlpha(minFocusedItemHeight, context);
                fragment.refreshEpg();
                return;
            }
            case 1: {
                PlaylistSettingsFragment fragment = (PlaylistSettingsFragment) target;
                int[] intervals = (int[]) carouselManager;
                // Mode 1 reads the checked row from the dialog's list rather than using which; a
                // list with no row checked gives -1 and falls into the custom branch, as does any
                // row from 4 up.
                int selected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                if (selected < 0 || selected >= 4) {
                    // Show custom interval dialog
                    Context context = fragment.getContext();
                    if (context == null) return;

                    // Create EditText for input
                    EditText input = new EditText(context);
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    input.setText(String.valueOf(minFocusedItemHeight));
                    // The cursor is placed after the prefilled value, so typing continues it.
                    input.setSelection(input.getText().length());
                    input.setHint(fragment.getString(R.string.ui_auto_update_interval_custom_hint));

                    // Add some padding
                    FrameLayout container = new FrameLayout(context);
                    // 24 dp converted to pixels: at density 2.0 this gives 48 px on each side.
                    int padding = Math.round(context.getResources().getDisplayMetrics().density * 24.0F);
                    container.setPadding(padding, padding, padding, padding);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                    );
                    container.addView(input, params);

                    // Both buttons get a null listener, and AlertDialog still dismisses on such a
                    // press; the DialogShowListener handed to DialogUtils.setupDialog is built
                    // from the fragment, the input field and the context.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                            .setTitle(fragment.getString(R.string.ui_auto_update_interval_custom_title))
                            .setView(container)
                            .setPositiveButton(
                                    fragment.getString(R.string.btn_ok),
                                    null
                            )
                            .setNegativeButton(
                                    fragment.getString(R.string.btn_annuler),
                                    null
                            );
                    DialogShowListener showListener = new DialogShowListener(fragment, input, context, 7);
                    AlertDialog alertDialog = builder.create();
                    DialogUtils.setupDialog(alertDialog, showListener);
                    alertDialog.show();
                } else {
                    // Preset interval selected
                    fragment.setUpdateIntervalHours(intervals[selected]);
                }
                return;
            }
            default: {
                ArrayList<?> offsets = (ArrayList<?>) target;
                Function2 onSelected = (Function2) carouselManager;

                // Retrieve the OffsetEntry for the selected position
                OffsetEntry selectedItem = (OffsetEntry) offsets.get(which);
                boolean isCustom = selectedItem.isSystem();
                // The system entry reports minFocusedItemHeight instead of its own offsetMinutes.
                // The flag goes along so the callback can tell the two apart.
                int finalOffset = !isCustom ? selectedItem.getOffsetMinutes() : minFocusedItemHeight;
                onSelected.invoke(finalOffset, isCustom);
                return;
            }
        }
    }

    public DialogClickHandler2(Object target, int minFocusedItemHeight, Object carouselManager, int mode) {
        this.mode = mode;
        this.target = target;
        this.minFocusedItemHeight = minFocusedItemHeight;
        this.carouselManager = carouselManager;
    }
}
