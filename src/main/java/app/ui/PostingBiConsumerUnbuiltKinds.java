// The selector of PostingBiConsumer that nothing in this tree builds and that cannot compile here: its target is an
// app.ui.CloneSyncTask built by its ratings constructor, which nothing calls (its one builder, TaskRunnable kind 2, is set apart). Set apart as it is,
// out of the build.
package app.ui;

import android.os.Handler;

import app.ratings.ServerConfig;

final class PostingBiConsumerUnbuiltKinds {
    public final int selector;
	public final long token;
	public final Object target;

    PostingBiConsumerUnbuiltKinds(final Object target, final long token, final int selector) {
        this.selector = selector;
        this.target = target;
        this.token = token;
    }

    public final void accept(final Object value, final Object error) {
        switch (this.selector) {
            case 0: {
                CloneSyncTask task = (CloneSyncTask)this.target;
                ((Handler)task.handler).post(new DispatchTask(task, token, (Throwable)error, (ServerConfig)value, 0));
                break;
            }
        }
    }
}
