/*
 * Reacts to LiveData changes for a GroupVisibilityListFragment, with kind choosing the value: 0 an
 * unlocked flag, 1 a playlist id, any other a category id. A null value counts as false or -1. A
 * new playlist or category id relocks the fragment and refreshes its parental button, and both id
 * kinds reload groups on every notice.
 */
package app.epg3;

import com.albevo.wave_iptv.GroupVisibilityListFragment;

public final class VisibilityObserver implements androidx.lifecycle.Observer {

    public final int kind;

    public final GroupVisibilityListFragment fragment;

    public VisibilityObserver(GroupVisibilityListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        switch (kind) {

            case 0: {
                // =========================================================
                // CASE 0
                // =========================================================

                boolean isUnlocked =
                        value != null &&
                                (Boolean) value;

                GroupVisibilityListFragment target =
                        fragment;

                boolean unlocked =
                        isUnlocked;

                // A changed state is stored and the list is redrawn through GroupVisibilityTask
                // posted to the view, or not at all when there is no view; an unchanged state
                // calls refreshList directly.
                if (
                        target.accessChecked != unlocked
                ) {

                    target.accessChecked =
                            unlocked;

                    if (
                            target.getView() != null
                    ) {

                        target.getView()
                                .post(new GroupVisibilityTask(target, 1));
                    }

                } else {

                    target.accessChecked =
                            unlocked;

                    target.refreshList();
                }

                break;
            }

            case 1: {

                // A null id becomes -1.
                long playlistId =
                        value != null
                                ? (Long) value
                                : -1L;

                GroupVisibilityListFragment target =
                        fragment;

                // =========================================================
                // CASE 1
                // =========================================================

                if (
                        target.playlistId != playlistId
                ) {

                    target.playlistId =
                            playlistId;

                    target.unlocked =
                            false;

                    target.updateParentalButton();
                }

                target.reloadGroups();

                break;
            }

            default: {

                long categoryId =
                        value != null
                                ? (Long) value
                                : -1L;

                GroupVisibilityListFragment target =
                        fragment;

                // =========================================================
                // AUTRE
                // =========================================================

                if (
                        target.categoryId != categoryId
                ) {

                    target.categoryId =
                            categoryId;

                    target.unlocked =
                            false;

                    target.updateParentalButton();
                }

                target.reloadGroups();

                break;
            }
        }
    }
}
