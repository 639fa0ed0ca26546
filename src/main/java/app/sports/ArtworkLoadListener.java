package app.sports;

import app.tasks.DispatchTask;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class ArtworkLoadListener implements s5.f_2 {
    public final ArtworkBinder holder; public final int index; public final List urls;
    public final Function0 onDone;

    public ArtworkLoadListener(ArtworkBinder holder, int index, List urls, Function0 onDone) {
        this.holder=holder; this.index=index; this.urls=urls; this.onDone=onDone;
    }

    /**
     * After a failure, the next attempt is posted to the image view only while this binder still
     * owns its container.
     */
    @Override public final boolean j(c5.w_2 e, Object model, t5.f_2 target) {
        if (!holder.isBoundTo()) return true;
        holder.imageView.post(new DispatchTask(holder, index, urls, onDone, 1));
        return false;
    }
    @Override public final boolean b(int dataSource, Object resource, Object model) {
        if (dataSource==0) throw null;
        // On success the image is shown and the emoji view hidden, unless the binder has lost its
        // container.
        if (!holder.isBoundTo()) return true;
        holder.imageView.setVisibility(0);
        holder.emoji.setVisibility(4);
        return false;
    }
}
