/*
 * A Runnable that sends one event to all of a ProgramGuide's listeners. Each run copies the
 * listener collection while holding listenerLock, then calls the listeners outside the lock. A
 * listener can therefore add or remove listeners during its callback without disturbing the loop,
 * and other threads are not held on the lock while callbacks run.
 */
package app.epg3;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Notifies every guide listener. Kind 0 calls onWindowChanged and any other value calls onRefresh.
 */
public final class ListenerNotifier implements Runnable {
    public final int kind;
    public final ProgramGuide owner;

    public ListenerNotifier(ProgramGuide programGuide, int kind) {
        this.kind = kind;
        this.owner = programGuide;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ProgramGuide programGuide = this.owner;
                List listeners;
                synchronized (programGuide.listenerLock) {
                    // toList takes a snapshot. Listeners added after the snapshot are not called
                    // in this run.
                    listeners = CollectionsKt.toList(programGuide.listeners);
                }
                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    ((GuideListener) it.next()).onWindowChanged();
                }
                return;
            }
            default: {
                ProgramGuide programGuide = this.owner;
                List listeners;
                synchronized (programGuide.listenerLock) {
                    listeners = CollectionsKt.toList(programGuide.listeners);
                }
                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    ((GuideListener) it.next()).onRefresh();
                }
                return;
            }
        }
    }
}
