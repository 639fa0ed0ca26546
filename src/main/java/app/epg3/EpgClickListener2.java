/*
 * Click listener for EPG views with two modes chosen at construction. Mode 0 asks the fragment to
 * run a refocus action for the anchor view. Any other mode shows a premium gate titled with the
 * custom-groups label, passing a confirm listener that carries the fragment, the anchor and the
 * anchor's id.
 */
package app.epg3;

import android.view.View;

import app.core.AppUtils;
import app.filter.ConfirmDialogListener;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;

import kotlin.text.Regex;

public final class EpgClickListener2 implements View.OnClickListener {
    public final int mode;
    public final EpgFragment fragment;
    public final View anchor;
    public EpgClickListener2(int i, View view, EpgFragment fragment) {
        this.mode = i;
        this.fragment = fragment;
        this.anchor = view;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        View anchor = this.anchor;
        EpgFragment fragment = this.fragment;
        switch (mode) {
            case 0: {
                Regex regex = EpgFragment.REGEX;
                fragment.runAction(new MenuButtonRefocusAction(0, anchor, fragment));
                break;
            }
            default: {
                Regex regex2 = EpgFragment.REGEX;
                String string = fragment.getString(R.string.group_action_manage_custom_groups_label);
                // The id is read when the click happens, so the listener gets the anchor's id as
                // it is at that moment.
                final int id = anchor.getId();
                AppUtils.showPremiumSectionGate(fragment.requireActivity(), string, new ConfirmDialogListener(fragment, anchor, id, 7));
                break;
            }
        }
    }
}
