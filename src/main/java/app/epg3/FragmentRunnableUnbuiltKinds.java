// Kind 0 of FragmentRunnable (the EPG program guide), set apart as it is, out of the build: nothing in this tree builds it (no
// caller passes an EpgFragment; PlaylistBackgroundTask builds kind 1 only), and it uses app.epg3.ChannelInfo and
// EpgFragment.showProgramGuide, which exist nowhere.
package app.epg3;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;
import org.threeten.bp.LocalDate;

public final class FragmentRunnableUnbuiltKinds implements Runnable {
    public final int kind;
    public final Object payload;
    public final long first;
    public final Fragment owner;
    public final long second;
    public final int index;
    public final int resId;
    public final Object extra;
    public final long speed;

    /**
     * Fields are mapped as follows: first and second take guide start and end, payload takes the
     * date, and extra takes the channel.
     */
    public FragmentRunnableUnbuiltKinds(EpgFragment fragment, long guideStart, long guideEnd, LocalDate date, int index, int scan, ChannelInfo channel, long playlistOwnerId) {
        this.kind = 0;
        this.owner = fragment;
        this.first = guideStart;
        this.second = guideEnd;
        this.payload = date;
        this.index = index;
        this.resId = scan;
        this.extra = channel;
        this.speed = playlistOwnerId;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object extra = this.extra;
        Object payload = this.payload;
        Fragment owner = this.owner;
        switch (i) {
            case 0:
                EpgFragment epgFragment = (EpgFragment) owner;
                LocalDate date = (LocalDate) payload;
                ChannelInfo channel = (ChannelInfo) extra;
                Regex regex = EpgFragment.TITLE_REGEX;
                // The fragment may be detached or have lost its view by the time this runs, so the
                // guide is shown only while it is attached with a view.
                if (epgFragment.isAdded() && !epgFragment.isDetached() && epgFragment.getView() != null) {
                    epgFragment.showProgramGuide(this.first, this.second, date, this.index, this.resId, channel, this.speed);
                    return;
                }
                return;
        }
    }
}
