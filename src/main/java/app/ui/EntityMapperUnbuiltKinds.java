// Kinds of EntityMapper that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.ui;

import app.content.FilterState;
import app.content.StreamOptions;

import java.util.function.Function;

/** Kinds 9 and 17 of {@link EntityMapper}, same shape (see /work/cp/s9/w61-2-notes.md). */
public final class EntityMapperUnbuiltKinds implements Function {
    public final int mode;

    public EntityMapperUnbuiltKinds(int i) {
        this.mode = i;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.mode) {
            case 9:
                return ((StreamOptions) obj).key;
            case 17:
                return ((FilterState) obj).key;
        }
        return null;
    }
}
