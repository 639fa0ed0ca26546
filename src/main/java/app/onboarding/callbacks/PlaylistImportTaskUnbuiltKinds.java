// A line of PlaylistImportTask (mode 1, a group rename in a name-sorted GroupListFragment) that cannot
// compile here: it calls GroupListFragment.restoreSelection(), which the fragment has under no name
// (outside reorder mode it tracks no selected group, and the call passes none); set apart as it is,
// out of the build. The re-sort, renumbering and refresh stay.
package app.onboarding.callbacks;

import com.albevo.wave_iptv.GroupListFragment;

final class PlaylistImportTaskUnbuiltKinds {
    /** In run(), mode 1, after the re-sort's notifyDataSetChanged(). */
    static void afterResort(GroupListFragment fragment) {
                  fragment.restoreSelection();
    }
}
