// Kinds of FocusScrollTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

public final class FocusScrollTaskUnbuiltKinds implements Runnable
{

    public final Object target;
    public final int position;
    private int token;

    private final int mode;

    public FocusScrollTaskUnbuiltKinds(EpgFragment fragment, int expectedToken, int position) { this.mode = 0;
        this.target = fragment;
        this.token = expectedToken;
        this.position = position;
    }

    public final void run()
    {
        switch (this.mode)
        {
            case 0:
            {
                int expectedToken = this.token;
                EpgFragment fragment = (EpgFragment) this.target;
                // A cleared repeat or a new token turns an already-posted task into a no-op.
                if (fragment.repeatSource == null || fragment.repeatToken != expectedToken) {
                    return;
                }
                int requestedIndex = fragment.repeatIndex;
                int targetIndex = this.position;
                if (requestedIndex != targetIndex) {
                    return;
                }
                fragment.performRepeat(targetIndex);
                // Re-checked after performRepeat because the repeat may have changed or stopped
                // meanwhile. The task reposts itself only while still current.
                if (fragment.repeatSource != null && fragment.repeatToken == expectedToken && fragment.repeatIndex == targetIndex) {
                    fragment.repeatHandler.postDelayed(this, fragment.repeatDelay);
                }
                return;
            }

            default:
            {
            }

        }
    }
}
