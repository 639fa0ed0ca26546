/*
 * Flattens the groups of type 1 in Tracks into one TrackOption per track, ordered by group and
 * then by track index. The list is empty when no such group exists.
 */
package app.player;

import androidx.media3.common.Tracks;

import com.google.common.collect.UnmodifiableListIterator;

import java.util.ArrayList;

public abstract class TrackOptions {
    public static ArrayList listOptions(Tracks tracks) {
        ArrayList options = new ArrayList();
        UnmodifiableListIterator iterator = tracks.getGroups().listIterator(0);
        while (iterator.hasNext()) {
            Tracks.Group group = (Tracks.Group) iterator.next();
            if (group.getType() != 1) {
                continue;
            }
            for (int i = 0; i < group.length; i++) {
                options.add(new TrackOption(group, i));
            }
        }
        return options;
    }
}
