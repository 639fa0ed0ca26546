package app.dispatch2;

import base.PingClock;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The two scheduled steps of PlaylistUpdater's ping schedule (scheduler constructor: context is
 * the ScheduledExecutorService, database the PingClock, episodeDao the timeout task, pingTask the
 * ping task, filmDao the timeout future, pingFuture the ping future, userId the ping delay and
 * playlistId the timeout, both in nanoseconds). States: 1 idle, 2 ping scheduled, 3 ping delayed,
 * 4 ping sent, 5 idle with a ping sent, 6 timed out.
 * kind 0: the timeout - any state but 6 becomes 6.
 * kind 1: the ping - from 2 it becomes 4 and the timeout is scheduled; from 3 the ping is
 * scheduled again for what is left of the delay since the clock's restart, and the state is 2.
 */
public final class CacheStore implements Runnable {
    public final PlaylistUpdater updater;
    public final int kind;

    public CacheStore(PlaylistUpdater updater, int kind) {
        this.updater = updater;
        this.kind = kind;
    }

    @Override
    public void run() {
        PlaylistUpdater u = this.updater;
        switch (this.kind) {
            case 0:
                synchronized (u) {
                    if (u.state != 6) {
                        u.state = 6;
                    }
                }
                break;
            case 1:
                synchronized (u) {
                    ScheduledExecutorService scheduler = (ScheduledExecutorService) u.context;
                    u.pingFuture = null;
                    if (u.state == 2) {
                        u.state = 4;
                        u.filmDao = scheduler.schedule((Runnable) u.episodeDao, u.playlistId, TimeUnit.NANOSECONDS);
                    } else if (u.state == 3) {
                        u.pingFuture = scheduler.schedule((Runnable) u.pingTask,
                                u.userId - ((PingClock) u.database).elapsed(), TimeUnit.NANOSECONDS);
                        u.state = 2;
                    }
                }
                break;
            default:
                break;
        }
    }
}
