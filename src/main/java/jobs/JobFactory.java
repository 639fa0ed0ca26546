package jobs;

import androidx.core.util.Pools;
import androidx.leanback.app.h_2;

import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.bumptech.glide.util.pool.FactoryPools;

import engine.Job;
import engine.JobListener;

/**
 * What a pooled engine job is built from. The pool makes new jobs through h_2.create, which reads
 * these fields; 150 is the size of Glide's engine job pool.
 */
public final class JobFactory {
    public final GlideExecutor diskExecutor;
    public final GlideExecutor sourceExecutor;
    public final GlideExecutor unlimitedExecutor;
    public final GlideExecutor animationExecutor;
    public final JobListener jobListener;
    public final JobListener resourceListener;
    public final Pools.Pool<Job> pool;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public JobFactory(GlideExecutor diskExecutor, GlideExecutor sourceExecutor, GlideExecutor unlimitedExecutor,
                      GlideExecutor animationExecutor, JobListener jobListener, JobListener resourceListener) {
        this.diskExecutor = diskExecutor;
        this.sourceExecutor = sourceExecutor;
        this.unlimitedExecutor = unlimitedExecutor;
        this.animationExecutor = animationExecutor;
        this.jobListener = jobListener;
        this.resourceListener = resourceListener;
        this.pool = FactoryPools.threadSafe(150, (FactoryPools.Factory) new h_2(this));
    }
}
