// Two statements of GroupKeyListener kind 2 (GroupListFragment's group list keys) that cannot compile here: they read
// GroupListFragment.focusHelper (its backHandler.handle() and close()), a helper the screen has under no name (its
// LongPressScroller and DpadNavigator do other things). They stand here as they are, out of the build; the staying
// kind 2 leaves keys other than LEFT and BACK to default handling and, on LEFT and BACK, resets the key-hold helper.
package app.epg3;

import com.albevo.wave_iptv.GroupListFragment;

final class GroupKeyListenerUnbuiltKinds {
    // In onKey, kind 2, after the key-hold helper and the ACTION_DOWN check.
    static boolean backHandler(GroupListFragment gl, int keyCode) {
                if (keyCode != 21 && keyCode != 4) {
                    return gl.focusHelper.backHandler.handle();
                }
                gl.focusHelper.close();
        return false;
    }
}
