// Kinds of FocusAnimationListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import android.view.View;

public final class FocusAnimationListenerUnbuiltKinds implements View.OnFocusChangeListener {
    public final int kind;
    public final ChannelHistoryAdapter owner;

    public FocusAnimationListenerUnbuiltKinds(ChannelHistoryAdapter owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.kind) {
            default:
                if (!hasFocus) {
                    this.owner.handleFocusLost();
                    return;
                }
                return;
        }
    }
}
