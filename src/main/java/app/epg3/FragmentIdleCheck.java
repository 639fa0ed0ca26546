/*
 * Reports true only while the channel visibility fragment is resumed and its focusedIndex is -1;
 * both kind values apply the same test.
 */
package app.epg3;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;

import java.util.function.BooleanSupplier;

public final class FragmentIdleCheck implements BooleanSupplier {
    public final ChannelVisibilityListFragment fragment;
    public final int kind;

    public FragmentIdleCheck(ChannelVisibilityListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public boolean getAsBoolean() {
        boolean result;
        switch (kind) {
            case 0:
                // Either a paused fragment or a focusedIndex other than -1, such as 0, makes the
                // result false.
                result = fragment.isResumed() && fragment.focusedIndex == -1;
                break;
            default:
                result = fragment.isResumed() && fragment.focusedIndex == -1;
        }
        return result;
    }
}
