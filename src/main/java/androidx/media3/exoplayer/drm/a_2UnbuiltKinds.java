// Kinds of a_2 that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package androidx.media3.exoplayer.drm;

public final class a_2UnbuiltKinds {
    public final int a;

    public a_2UnbuiltKinds(int kind) {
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
