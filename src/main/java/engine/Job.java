package engine;

import androidx.core.util.Pools;

import com.bumptech.glide.load.engine.executor.GlideExecutor;

/**
 * An engine job as the pooled job factory builds it: the four executors it runs on, its two
 * listeners and the pool it goes back to. Glide's EngineJob constructor is package-private.
 */
public final class Job {
    public final GlideExecutor diskExecutor;
    public final GlideExecutor sourceExecutor;
    public final GlideExecutor unlimitedExecutor;
    public final GlideExecutor animationExecutor;
    public final JobListener jobListener;
    public final JobListener resourceListener;
    public final Pools.Pool<Job> pool;

    public Job(GlideExecutor diskExecutor, GlideExecutor sourceExecutor, GlideExecutor unlimitedExecutor,
               GlideExecutor animationExecutor, JobListener jobListener, JobListener resourceListener,
               Pools.Pool<Job> pool) {
        this.diskExecutor = diskExecutor;
        this.sourceExecutor = sourceExecutor;
        this.unlimitedExecutor = unlimitedExecutor;
        this.animationExecutor = animationExecutor;
        this.jobListener = jobListener;
        this.resourceListener = resourceListener;
        this.pool = pool;
    }
}
