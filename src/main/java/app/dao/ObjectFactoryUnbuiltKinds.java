// Kinds of ObjectFactory that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.dao;

import java.util.function.Function;

/** Kind 2 of {@link ObjectFactory}, same shape (see /work/cp/s9/w59-4b-notes.md). */
public final class ObjectFactoryUnbuiltKinds implements Function {
    public final int kind;

    public ObjectFactoryUnbuiltKinds(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object key) {
        switch (this.kind) {
            case 2: {
                // Runs the request on the calling thread and returns its result.
                return ((AsyncCall) key).request.execute();
            }
        }
        return null;
    }
}
