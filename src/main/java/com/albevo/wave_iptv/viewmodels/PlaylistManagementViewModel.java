/*
 * Keeps an in-memory, ordered list of the user's playlists and publishes it to observers, while
 * the work runs on background executors. playlistMap holds each PlaylistSelection by id and
 * orderedIds holds the display sequence. Both are changed under listLock, and collectPlaylists
 * turns them into the list that postPlaylists publishes. refreshPlaylists queues a PlaylistTask
 * with the active user and playlist ids on a pool that can be recreated. savePlaylists queues
 * writes on a single-thread executor. onCleared sets destroyed, after which runOnExecutor accepts
 * no more work.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ResultRunnable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import app.ui.ExcludedIdPredicate;

import deletion.PlaylistDeletionEngine;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.content.PlaylistSyncRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.misc.MultiRoleHandler;

import app.tasks.RunningTasks;

import app.core.AppUtils;
import app.core.SearchIndexManager;

import app.sync3.PlaylistLinkStore;
import app.content.ContentStorageManager;

import app.playlist.PlaylistSelection;
import app.playlist.PlaylistTask;

import account.SessionManager;

public class PlaylistManagementViewModel extends AndroidViewModel {
    public final MutableLiveData<Boolean> activeLiveData;
    public final AtomicBoolean dirty;
    public final MutableLiveData<Boolean> editingLiveData;
    /**
     * Not final because runOnExecutor replaces this pool when it has been shut down or rejects a
     * task. It is read and replaced under executorLock.
     */
    public ExecutorService executor;
    public final Object executorLock;
    public final MediatorLiveData<Boolean> eventLiveData;
    public final UserDao userDao;
    /**
     * Set only in onCleared. It is volatile so the early checks in runOnExecutor and savePlaylists
     * see the change from any thread without taking a lock.
     */
    public volatile boolean destroyed = false;

    public final PlaylistDao playlistDao;
    /**
     * Guards orderedIds, which is a plain ArrayList, together with the updates to playlistMap that
     * must stay in step with it.
     */
    public final Object listLock = new Object();
    public final ExecutorService updateExecutor;
    public final ExecutorService ioExecutor;
    /**
     * Number of saves queued on updateExecutor. savePlaylists raises it before queueing a save and
     * lowers it again if the queue refuses the task.
     */
    public final AtomicInteger pendingCount;
    public final MutableLiveData<ArrayList<PlaylistSelection>> playlistsLiveData;
    public final ConcurrentHashMap<Long, PlaylistSelection> playlistMap;
    /**
     * Display sequence of playlist ids. It may hold ids that have no map entry; collectPlaylists
     * and snapshotEntities skip those ids.
     */
    public final ArrayList<Long> orderedIds;
    public final ConcurrentHashMap<Long, String> pendingTitles;
    public final ConcurrentHashMap<Long, String> pendingUrls;
    public final ConcurrentHashMap<Long, String> pendingFlags;
    public final ConcurrentHashMap.KeySetView<Long, Boolean> pendingIds;
    public final AtomicBoolean syncing;
    public final PlaylistSyncRepository urlRepository;
    /**
     * One-shot flag that snapshotEntities consumes. A rejected save sets it, and clearAll clears
     * it.
     */
    public final AtomicBoolean needsReload;
    public final SessionManager sessionRepository;
    public final MediatorLiveData<String> statusLiveData;
    public final MediatorLiveData<Boolean> saveResultLiveData;
    public final PlaylistDeletionEngine syncDeps;
    public final SearchIndexManager settingsRepository;
    public final AppDatabase database;

    public PlaylistManagementViewModel(@NonNull Application application) {
        super(application);
        this.executorLock = new Object();
        this.ioExecutor = Executors.newFixedThreadPool(3);
        this.updateExecutor = Executors.newSingleThreadExecutor();
        this.pendingCount = new AtomicInteger();
        this.playlistsLiveData = new MutableLiveData<>();
        this.playlistMap = new ConcurrentHashMap<>();
        this.orderedIds = new ArrayList<>();
        this.pendingTitles = new ConcurrentHashMap<>();
        this.pendingUrls = new ConcurrentHashMap<>();
        this.pendingFlags = new ConcurrentHashMap<>();
        this.pendingIds = ConcurrentHashMap.newKeySet();
        this.syncing = new AtomicBoolean(false);
        this.dirty = new AtomicBoolean(false);
        this.activeLiveData = new MutableLiveData<>(false);
        this.editingLiveData = new MutableLiveData<>(false);
        this.needsReload = new AtomicBoolean(false);
        this.statusLiveData = new androidx.lifecycle.SingleEventMediator<>(1);
        this.saveResultLiveData = new androidx.lifecycle.SingleEventMediator<>(1);
        this.eventLiveData = new androidx.lifecycle.SingleEventMediator<>(1);
        this.database = AppDatabase.getInstance(application);
        this.playlistDao = this.database.playlistDao();
        this.userDao = this.database.userDao();
        // The pool must exist here because refreshPlaylists, at the end of the constructor,
        // already submits work through runOnExecutor.
        this.executor = Executors.newFixedThreadPool(3);
        this.sessionRepository = SessionManager.getInstance(application);
        this.urlRepository = new PlaylistSyncRepository(application);
        this.settingsRepository = SearchIndexManager.getInstance(application);

        PlaylistLinkStore cacheCleanupManager = new PlaylistLinkStore(application, 0);

        // The recovered engine also held xtream-frame and user-playlist DAOs, which this database
        // does not have. It took the search index through a MultiRoleHandler kind (15) that does not
        // exist; it holds the index itself.
        PlaylistDeletionEngine deps = new PlaylistDeletionEngine();
        // The engine is given this view model's database, the playlist DAO from that same
        // database, and the same search index manager.
        deps.database = this.database;
        deps.playlistDao = this.database.playlistDao();
        deps.storage = new ContentStorageManager(application);
        deps.searchIndex = this.settingsRepository;
        deps.linkStore = cacheCleanupManager;
        this.syncDeps = deps;
        // Queues the first refresh as soon as the view model exists, so observers do not need to
        // trigger a load themselves.
        this.refreshPlaylists();
    }

    public final String getString(int resId) {
        Context context = getApplication();
        return context.getString(resId);
    }

    /** Vrai si la disposition du menu n'est pas groupée par playlist. */
    public final boolean isUngrouped() {
        Application application = getApplication();
        return !"grouped_by_playlist".equals(AppUtils.getGroupMenuLayout(application));
    }

    public final void refreshPlaylists() {
        // Both ids are read now, on the calling thread, and passed to the task. A session change
        // made after this call does not alter what this refresh uses.
        long activePlaylistId = this.sessionRepository.getActivePlaylistId();
        long activeUserId = this.sessionRepository.getActiveUserId();
        this.runOnExecutor(new PlaylistTask(this,activeUserId, activePlaylistId,0));
    }

    public final void runOnExecutor(Runnable runnable) {
        // After onCleared the method returns here, and nothing is queued.
        if (destroyed) return;
        ExecutorService currentExecutor;
        synchronized (this.executorLock) {
            // If onCleared runs between the early check and this lock, the pool that has already
            // been shut down is used. Its rejection is then caught below, and the task is dropped
            // without creating a new pool.
            if (this.destroyed) {
                currentExecutor = this.executor;
            } else {
                if (this.executor == null || this.executor.isShutdown() || this.executor.isTerminated()) {
                    this.executor = Executors.newFixedThreadPool(3);
                }
                currentExecutor = this.executor;
            }
        }
        try {
            currentExecutor.execute(runnable);
        } catch (RejectedExecutionException e) {
            synchronized (this.executorLock) {
                if (!this.destroyed) {
                    this.executor = Executors.newFixedThreadPool(3);
                    this.executor.execute(runnable);
                }
            }
        }
    }

    /**
     * pendingCount counts queued saves. If the queue rejects the task, the count is restored and
     * needsReload is set so the next snapshotEntities call yields the order. reportResult only decides
     * whether that rejection is reported as false on saveResultLiveData.
     */
    public final void savePlaylists(List<PlaylistEntity> list, boolean reportResult) {
        // After onCleared this returns without touching pendingCount, needsReload or
        // saveResultLiveData, so nothing is reported.
        if (this.destroyed) return;
        this.pendingCount.incrementAndGet();
        Runnable task = new ResultRunnable(this, list, reportResult, 25);
        try {
            this.updateExecutor.execute(task);
        } catch (RejectedExecutionException e) {
            this.pendingCount.decrementAndGet();
            this.needsReload.set(true);
            if (reportResult) {
                this.saveResultLiveData.postValue(false);
            }
        }
    }

    /**
     * Returns an empty list unless needsReload was set, and clears the flag in the same
     * compareAndSet, so two calls after one rejected save yield the order only once. Otherwise it
     * renumbers displayOrder from orderedIds and copies only id, owner and order into fresh
     * entities. Example: orderedIds [7, 3] gives entity 7 with order 0 and entity 3 with order 1.
     */
    public final List<PlaylistEntity> snapshotEntities() {
        if (!this.needsReload.compareAndSet(true, false)) {
            return Collections.emptyList();
        }
        List<PlaylistEntity> list = new ArrayList();
        synchronized (this.listLock) {
            this.updateDisplayOrder();
            for (Long id : this.orderedIds) {
                PlaylistSelection selection = this.playlistMap.get(id);
                if (selection != null) {
                    PlaylistEntity entity = new PlaylistEntity();
                    entity.playlistId = selection.playlist.playlistId;
                    entity.userOwnerId = selection.playlist.userOwnerId;
                    entity.displayOrder = selection.playlist.displayOrder;
                    list.add(entity);
                }
            }
        }
        return list;
    }

    /**
     * Marks playlistId active and every other listed playlist inactive, then posts the list in
     * orderedIds order. With an empty map it queues a full refresh instead of posting. It does the
     * same when playlistId is not among the listed ids. Example: entry 1 active and entry 2
     * inactive, called with 2: both entries are replaced, 1 becomes inactive and 2 active, and the
     * list is posted.
     */
    public final void setActivePlaylist(long playlistId) {
        if (this.playlistMap.isEmpty()) {
            this.refreshPlaylists();
            return;
        }
        ArrayList<PlaylistSelection> result = new ArrayList<>();
        boolean flag = false;
        synchronized (this.listLock) {
            for (Long useHolder : this.orderedIds) {
                PlaylistSelection model = this.playlistMap.get(useHolder);
                if (model == null) continue;
                // The Long id is unboxed here, so the ids are compared by value and not by
                // reference.
                boolean active = useHolder == playlistId;
                // Only entries whose state changes are replaced. The shared playlist object is
                // updated in place, while the map gets a copy that keeps idType and name.
                if (model.hasAccess != active) {
                    model.playlist.setActive(active);
                    PlaylistSelection copy = new PlaylistSelection(model.playlist, model.user, active, model.isRemote, model.name, model.fallbackName);
                    copy.idType = model.idType;
                    copy.name = model.name;
                    this.playlistMap.put(useHolder, copy);
                    model = copy;
                }
                result.add(model);
                if (active) flag = true;
            }
        }
        if (!flag) {
            this.refreshPlaylists();
            return;
        }
        this.postPlaylists(result);
    }

    /**
     * Replaces the entry for id with a copy that carries the given name, which may be null, and
     * whose idType is false. It then posts the whole list. It does nothing after onCleared, while
     * RunningTasks reports a task for this id, or when the id has no entry.
     */
    public final void renamePlaylist(final long id, @Nullable final String name) {
        if (this.destroyed) return;
        if (RunningTasks.isRunning(id)) return;
        boolean changed = false;
        synchronized (this.listLock) {
            final PlaylistSelection model = this.playlistMap.get(id);
            if (model != null) {
                PlaylistSelection copy = new PlaylistSelection(model.playlist, model.user, model.hasAccess, model.isRemote, model.name, model.fallbackName);
                copy.idType = false;
                copy.name = name;
                this.playlistMap.put(id, copy);
                changed = true;
            }
        }
        if (!changed) return;
        ArrayList<PlaylistSelection> result;
        synchronized (this.listLock) {
            result = collectPlaylists();
        }
        this.postPlaylists(result);
    }
    /**
     * Rassemble les modèles de playlist en mémoire selon l'ordre connu. Les entrées absentes
     * de la liste ordonnée y sont ajoutées, puis placées à la fin par identifiant croissant.
     */
    public final ArrayList<PlaylistSelection> collectPlaylists() {
        // Callers must hold listLock, because this method appends to orderedIds. Example:
        // orderedIds [5, 2] with map keys 2, 4, 5 and 9 gives the output 5, 2, 4, 9, and
        // orderedIds becomes [5, 2, 4, 9].
        ArrayList<PlaylistSelection> out = new ArrayList<>(this.playlistMap.size());
        Set<Long> seen = new HashSet<>();
        for (Long id : this.orderedIds) {
            PlaylistSelection m = this.playlistMap.get(id);
            if (m != null) {
                out.add(m);
                seen.add(id);
            }
        }
        // When every map entry was reached through orderedIds, the sizes match and the scan for
        // missing ids is skipped.
        if (seen.size() != this.playlistMap.size()) {
            List<Long> missing = new ArrayList<>();
            for (Long id : this.playlistMap.keySet()) {
                if (!seen.contains(id)) missing.add(id);
            }
            Collections.sort(missing);
            for (Long id : missing) {
                PlaylistSelection m = this.playlistMap.get(id);
                // ConcurrentHashMap lets an entry disappear between the key scan and this get. An
                // id removed in that window is neither added to the output nor given a place in
                // orderedIds.
                if (m != null) {
                    this.orderedIds.add(id);
                    out.add(m);
                }
            }
        }
        return out;
    }

    /**
     * Publie la liste sur le LiveData, directement sur le fil principal ou par postage depuis un autre fil.
     */
    public final void postPlaylists(ArrayList<PlaylistSelection> items) {
        // setValue is allowed only on the main thread, and there it makes the new value visible
        // immediately to a following getValue. postValue from other threads is delivered later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.playlistsLiveData.setValue(items);
        } else {
            this.playlistsLiveData.postValue(items);
        }
    }

    /**
     * Vide les tampons en attente et l'état en mémoire, puis publie une liste vide.
     */
    public final void clearAll() {
        this.pendingTitles.clear();
        this.pendingUrls.clear();
        this.pendingFlags.clear();
        this.pendingIds.clear();
        synchronized (this.listLock) {
            this.orderedIds.clear();
            this.playlistMap.clear();
        }
        this.needsReload.set(false);
        this.postPlaylists(new ArrayList<>());
    }

    /** Filtre les tampons en attente selon les identifiants donnés ; un ensemble vide les efface entièrement. */
    public final void removeFromCaches(HashSet<Long> removed) {
        // An empty set clears every buffer; it is not treated as nothing to remove. To keep any
        // pending edit, pass a non-empty set.
        if (removed.isEmpty()) {
            this.pendingTitles.clear();
            this.pendingUrls.clear();
            this.pendingFlags.clear();
            this.pendingIds.clear();
        } else {
            // Each buffer gets its own predicate instance with a different kind number. removeIf
            // on a ConcurrentHashMap key set removes the matching entries from the map itself.
            this.pendingTitles.keySet().removeIf(new ExcludedIdPredicate(removed, 3));
            this.pendingUrls.keySet().removeIf(new ExcludedIdPredicate(removed, 4));
            this.pendingFlags.keySet().removeIf(new ExcludedIdPredicate(removed, 5));
            this.pendingIds.removeIf(new ExcludedIdPredicate(removed, 6));
        }
    }

    /** Recalcule l'ordre d'affichage en mémoire pour qu'il corresponde exactement à la séquence des identifiants. */
    public final void updateDisplayOrder() {
        // Example: orderedIds [9, 4] gives playlist 9 order 0 and playlist 4 order 1. An id with
        // no entry still takes up a position, so the numbers can have gaps. The order is written
        // into the playlist objects, which copies made by setActivePlaylist or renamePlaylist
        // share.
        for (int i = 0; i < this.orderedIds.size(); i++) {
            PlaylistSelection m = this.playlistMap.get(this.orderedIds.get(i));
            if (m != null) {
                m.playlist.setDisplayOrder(i);
            }
        }
    }

    @Override
    public final void onCleared() {
        // destroyed is set first, so a runOnExecutor call racing with this one drops its task
        // instead of recreating a pool. updateExecutor gets shutdown, so queued saves still run.
        // The other two pools get shutdownNow, which interrupts running tasks and discards queued
        // ones.
        destroyed = true;
        this.updateExecutor.shutdown();
        this.ioExecutor.shutdownNow();
        synchronized (this.executorLock) {
            this.executor.shutdownNow();
        }
    }

}
