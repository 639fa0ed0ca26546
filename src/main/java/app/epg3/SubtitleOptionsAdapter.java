/*
 * Feeds an AdapterView dialog with track rows of three shapes, chosen by each descriptor's type:
 * headers, info lines and options. Headers and info lines are inert. Option rows show a checkmark
 * or a switch, reflect the primary flag, and get fresh click and key listeners bound to their
 * descriptor on every bind. isEnabled and the view-type methods must stay in step with getView so
 * that recycled views return to the matching layout.
 */
package app.epg3;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import ui.DialogUtils;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;

import app.ui.KeyEventRouter;
import lastSession.ActionCodes;

import java.util.List;

public final class SubtitleOptionsAdapter extends BaseAdapter {
    public final boolean allowHighlight;
    public final LayoutInflater inflater;
    public final List items;
    public final HevcDecoderSelector selectionListener;

    public SubtitleOptionsAdapter(VideoPlayerActivity videoPlayerActivity, List items, boolean allowHighlight, HevcDecoderSelector hevcDecoderSelector) {
        this.inflater = LayoutInflater.from(videoPlayerActivity);
        this.items = items;
        this.allowHighlight = allowHighlight;
        this.selectionListener = hevcDecoderSelector;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final int getItemViewType(int position) {
        // The list hands back only a recycled view of the same type, which is why getView reuses
        // the passed view without checking its layout.
        return ActionCodes.ordinal(((TrackDescriptor) this.items.get(position)).type);
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        TrackDescriptor trackDescriptor = (TrackDescriptor) this.items.get(position);
        int type = trackDescriptor.type;
        String extra = trackDescriptor.extra;
        TrackInfo trackInfo = trackDescriptor.source;
        boolean primary = trackDescriptor.primary;
        CharSequence charSequence = trackDescriptor.label;
        boolean switchRow = false;
        if (type == 1) {
            View inflate = view == null ? this.inflater.inflate(R.layout.item_subtitle_dialog_header, parent, false) : view;
            View findViewById = inflate.findViewById(R.id.subtitleDialogHeaderDivider);
            if (findViewById != null) {
                // Position 0 hides the divider; every later header shows it.
                findViewById.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
            }
            // Clearing the listener and focusability on every bind keeps clicks and D-pad focus
            // off rows that only label.
            inflate.setOnClickListener((View.OnClickListener) null);
            inflate.setClickable(false);
            inflate.setFocusable(false);
            ((TextView) inflate.findViewById(R.id.subtitleDialogHeader)).setText(charSequence);
            return inflate;
        } else if (type == 2) {
            View inflate2 = view == null ? this.inflater.inflate(R.layout.item_subtitle_dialog_info, parent, false) : view;
            inflate2.setOnClickListener((View.OnClickListener) null);
            inflate2.setClickable(false);
            inflate2.setFocusable(false);
            ((TextView) inflate2.findViewById(R.id.subtitleDialogInfo)).setText(charSequence);
            return inflate2;
        } else {
            // Any type other than 1 and 2 gets an option row; styling is applied at inflate time
            // and again below on each bind.
            if (view == null) {
                view = this.inflater.inflate(R.layout.item_subtitle_dialog_option, parent, false);
                DialogUtils.stylePanels(view, R.id.subtitleDialogOptionLabel);
            }
            TextView textView = (TextView) view.findViewById(R.id.subtitleDialogOptionLabel);
            TextView textView2 = (TextView) view.findViewById(R.id.subtitleDialogOptionSubtitle);
            ImageView imageView2 = (ImageView) view.findViewById(R.id.subtitleDialogOptionCheckmark);
            SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.subtitleDialogOptionSwitch);
            // Kind 5 options are shown as a switch instead of a checkmark
            if (trackInfo != null && trackInfo.trackIndex == 5) {
                switchRow = true;
            }
            textView.setText(charSequence);
            if (textView2 != null) {
                // An empty or null extra clears the text and removes the second line from layout.
                if (TextUtils.isEmpty(extra)) {
                    textView2.setText("");
                    textView2.setVisibility(View.GONE);
                } else {
                    textView2.setText(extra);
                    textView2.setVisibility(View.VISIBLE);
                }
            }
            // The checkmark shows only on a primary row that is not a switch; for example,
            // trackIndex 5 with primary true shows a checked switch and no checkmark.
            imageView2.setVisibility((switchRow || !primary) ? View.GONE : View.VISIBLE);
            if (switchCompat != null) {
                switchCompat.setVisibility(switchRow ? View.VISIBLE : View.GONE);
                switchCompat.setChecked(switchRow && primary);
            }
            view.setClickable(true);
            view.setFocusable(true);
            view.setSelected(false);
            // Activated, not selected, carries the current choice; selected is cleared so a reused
            // view keeps no stale state.
            view.setActivated(primary);
            DialogUtils.stylePanels(view, R.id.subtitleDialogOptionLabel);
            // True only when allowHighlight is false and the source's trackIndex is 3, 4 or 6; a
            // null source gives false.
            boolean highlight = !this.allowHighlight && trackInfo != null
                    && (trackInfo.trackIndex == 3 || trackInfo.trackIndex == 4 || trackInfo.trackIndex == 6);
            VideoPlayerActivity.setViewEnabledState(view, highlight);
            view.setOnClickListener(new ClickHandler2(this, trackDescriptor, 18));
            view.setOnKeyListener(new KeyEventRouter(this, trackDescriptor, 29));
            return view;
        }
    }

    @Override
    public final int getViewTypeCount() {
        // This must exceed every value getItemViewType returns, or the list fails when it recycles
        // views.
        return ActionCodes.values(3).length;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Only type 3 rows are enabled, so option rows of any other type render as options but are
        // not selectable.
        return ((TrackDescriptor) this.items.get(position)).type == 3;
    }
}
