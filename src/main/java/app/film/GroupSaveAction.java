package app.film;

/**
 * A channel builder that hands every step to another builder (delegate()); subclasses wrap what
 * it builds.
 */
public abstract class GroupSaveAction {
    public abstract TraktSectionBuilder delegate();

    public CachedSections build() {
        return delegate().build();
    }

    public void prepare() {
        delegate().prepare();
    }
}
