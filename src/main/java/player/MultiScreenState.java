package player;

import java.util.ArrayList;
import java.util.List;

/**
 * The live-TV screen's multi-screen mode: whether it is on, its screens, and the index of the
 * selected one.
 */
public final class MultiScreenState {
    public boolean enabled;
    public int selectedIndex;
    public final List<Object> screens = new ArrayList<>();
}
