/*
 * BooleanSupplier that is true only while the GroupListFragment is resumed and its reorderMode
 * flag is off. Mode 0 and every other mode apply the same test.
 */
package app.epg3;

import com.albevo.wave_iptv.GroupListFragment;

import java.util.function.BooleanSupplier;

/**
 * Reports whether the GroupListFragment is resumed and not in reorder mode.
 */
public final class FragmentResumedCheck implements BooleanSupplier {
    public final int mode;
    public final GroupListFragment fragment;

    public FragmentResumedCheck(GroupListFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final boolean getAsBoolean() {
        // Both branches read isResumed before reorderMode, so reorderMode is never consulted for a
        // fragment that is not resumed.
        switch (mode) {
            case 0: {
                GroupListFragment f = this.fragment;
                boolean resumed = f.isResumed();
                if (resumed) {
                    boolean reorder = this.fragment.reorderMode;
                    if (!reorder) {
                        return true;
                    }
                }
                break;
            }
            default: {
                GroupListFragment f = this.fragment;
                boolean resumed = f.isResumed();
                if (!resumed) break;
                boolean reorder = this.fragment.reorderMode;
                if (!reorder) {
                    return true;
                }
                break;
            }
        }
        return false;
    }
}
