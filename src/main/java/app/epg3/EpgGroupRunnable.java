/*
 * Posted work that acts on one group of an EpgFragment. Types 0, 1 and 3, and every other value
 * except 2, load the group, but only while the fragment is added and not detached. A run after the
 * fragment has left is dropped. Type 2 instead selects the group, passing true and a
 * GroupEpgAction of type 1 as the follow-up, and skips the attachment check.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.GroupEntity;

import kotlin.text.Regex;

public final class EpgGroupRunnable implements Runnable {
    public final int type;
    public final EpgFragment fragment;
    public final GroupEntity group;

    public EpgGroupRunnable(EpgFragment fragment, GroupEntity group, int i) {
        this.type = i;
        this.fragment = fragment;
        this.group = group;
    }

    @Override
    public final void run() {
        int i = this.type;
        GroupEntity group = this.group;
        EpgFragment epgFragment = this.fragment;
        switch (i) {
            case 0:
                Regex regex = EpgFragment.REGEX;
                if (epgFragment.isAdded() && !epgFragment.isDetached()) {
                    epgFragment.loadGroup(group);
                    return;
                }
                return;
            case 1:
                Regex regex2 = EpgFragment.REGEX;
                if (epgFragment.isAdded() && !epgFragment.isDetached()) {
                    epgFragment.loadGroup(group);
                    return;
                }
                return;
            case 2:
                // No isAdded check here; the call runs even if the fragment has been removed.
                epgFragment.selectGroup(group, true, new GroupEpgAction(epgFragment, group, 1));
                return;
            case 3:
                if (epgFragment.isAdded() && !epgFragment.isDetached()) {
                    epgFragment.loadGroup(group);
                    return;
                }
                return;
            default:
                if (epgFragment.isAdded() && !epgFragment.isDetached()) {
                    epgFragment.loadGroup(group);
                    return;
                }
                return;
        }
    }
}
