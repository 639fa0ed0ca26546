/*
 * Delivers one audio output callback to every listener in a ListenerSet; the kind chosen at
 * construction decides which callback each listener receives.
 */
package androidx.media3.exoplayer.audio;

import androidx.media3.common.util.ListenerSet;

public final class OutputListenerEvent implements ListenerSet.Event {
    // selects which listener callback invoke() makes
    public final int a;

    public OutputListenerEvent(int kind) {
        this.a = kind;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object listener) {
        switch (this.a) {
            case 0:
                ((AudioOutput.Listener) listener).onUnderrun();
                return;
            case 1:
                ((AudioOutput.Listener) listener).onReleased();
                return;
            case 2:
                ((AudioOutput.Listener) listener).onOffloadDataRequest();
                return;
            case 3:
                ((AudioOutput.Listener) listener).onOffloadPresentationEnded();
                return;
            // Kind 4 and any other unlisted kind end here, and every listener must then be an
            // AudioOutputProvider.Listener rather than an AudioOutput.Listener, or invoke() throws
            // ClassCastException.
            default:
                ((AudioOutputProvider.Listener) listener).onFormatSupportChanged();
                return;
        }
    }
}
