/*
 * Acts as a size-bounded cache of Glide Resources. Each entry is weighed by its resource size. An
 * evicted resource goes to the owner's recycler when an owner is set.
 */
package app.cache;

import app.onboarding.callbacks.LatencyCache;
import com.bumptech.glide.load.engine.Resource;
import app.resource.ResourceOwner;

public final class SizeWeigher extends LatencyCache {
    public ResourceOwner owner;

    @Override
    public final int sizeOf(Object item) {
        Resource resource = (Resource) item;
        // A null entry counts as weight 1, not 0, so it still takes up room in the budget.
        if (resource == null) {
            return 1;
        }
        return resource.getSize();
    }

    @Override
    public final void entryRemoved(Object key, Object item) {
        Resource value = (Resource) item;
        ResourceOwner resourceOwner = this.owner;
        // With no owner assigned, evicted resources are dropped without recycling.
        if (resourceOwner != null && value != null) {
            resourceOwner.recycler.recycle(value, true);
        }
    }

    public SizeWeigher(long maxSize) {
        super(maxSize);
    }
}
