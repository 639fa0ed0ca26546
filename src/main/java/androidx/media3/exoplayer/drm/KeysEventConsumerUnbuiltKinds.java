// Kinds of KeysEventConsumer that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package androidx.media3.exoplayer.drm;

public final class KeysEventConsumerUnbuiltKinds {
    public final int a;

    public KeysEventConsumerUnbuiltKinds(int kind) {
        this.a = kind;
    }

    public void accept(Object obj) {
        switch (this.a) {
            case 0:
                DefaultDrmSession.c((DrmSessionEventListener.EventDispatcher) obj);
                return;
        }
    }
}
