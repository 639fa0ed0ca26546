package app.playback;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sports.InfoBarBinding;

/**
 * Helpers of the player's info bar (EpgFragment.infoBarHelper; EpgCallbacks' info-bar branch).
 */
public final class InfoBarHelper {
    /** The info bar last shown, hidden again by hide(). */
    public InfoBarBinding shown;

    /** Clears the bar's title, time and logo and hides its lists. */
    public static void reset(InfoBarBinding binding) {
        setText((TextView) binding.titleView, null);
        setText((TextView) binding.timeView, null);
        if (binding.logoView instanceof ImageView) {
            ((ImageView) binding.logoView).setImageDrawable(null);
        }
        setListVisible(binding.programList, false);
        setListVisible(binding.channelList, false);
    }

    /** Shows or hides the programme list and the channel list. */
    public static void updateVisibility(InfoBarBinding binding, boolean programsShown, boolean channelsShown) {
        setListVisible(binding.programList, programsShown);
        setListVisible(binding.channelList, channelsShown);
    }

    /** Shows the bar in front of the player. */
    public void show(InfoBarBinding binding) {
        binding.root.setVisibility(View.VISIBLE);
        binding.root.bringToFront();
        shown = binding;
    }

    /** Hides the bar last shown; false when none is shown. */
    public boolean hide() {
        InfoBarBinding binding = shown;
        shown = null;
        if (binding == null || binding.root.getVisibility() != View.VISIBLE) {
            return false;
        }
        binding.root.setVisibility(View.GONE);
        return true;
    }

    /** Shows text in view; a null text clears it. Nothing happens without a view. */
    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text != null ? text : "");
        }
    }

    /** Shows or hides a list (gone when hidden, so it takes no space). */
    public static void setListVisible(View list, boolean visible) {
        if (list != null) {
            list.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Focus goes to the list when it is shown and has rows, else to the bar's root. */
    public static void focusList(View root, RecyclerView list) {
        if (list != null && list.getVisibility() == View.VISIBLE && list.getChildCount() > 0 && list.requestFocus()) {
            return;
        }
        if (root != null) {
            root.requestFocus();
        }
    }
}
