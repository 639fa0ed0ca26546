package app.ui;

import com.albevo.wavetvplayer.R;

public final class HiddenSportsEntry {
    public final String key;
    public final int resId;
    public final boolean enabled;
    // A pinned list is the one entry kind PrivaViaSections.getSections labels privavia_section_pinned_list.
    public final boolean pinned;

    public HiddenSportsEntry(String key, int resId, boolean enabled) {
        this.key = key;
        this.resId = resId;
        this.enabled = enabled;
        this.pinned = resId == R.string.privavia_section_pinned_list;
    }
}
