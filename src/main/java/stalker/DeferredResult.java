/*
 * Holds a one-shot result tied to a Revision. The first complete call stores its value and
 * releases latch waiters, and later calls are ignored.
 */
package stalker;

import app.groupmenu.Revision;

import java.util.concurrent.CountDownLatch;

public final class DeferredResult {
    public final CountDownLatch latch = new CountDownLatch(1);
    public final Revision source;
    public volatile StalkerConfigException result;
    public boolean done;

    public DeferredResult(Revision source) {
        this.source = source;
    }

    public final synchronized void complete(StalkerConfigException next) {
        if (done) {
            return;
        }
        done = true;
        result = next;
        latch.countDown();
    }
}
