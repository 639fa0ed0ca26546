// Kinds of MediaMatcher that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.dao;

import app.util.ArrayUtils;

import java.util.function.Predicate;

/** Kind 0 of {@link MediaMatcher}, same shape (see /work/cp/s9/w59-4b-notes.md). */
public final class MediaMatcherUnbuiltKinds implements Predicate {
    public final int kind;
    public final MediaRef target;

    public MediaMatcherUnbuiltKinds(MediaRef target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean test(Object o) {
        switch (kind) {
            case 0: {
                return ArrayUtils.sameMedia(((AsyncCall) o).media, target);
            }
        }
        return false;
    }
}
