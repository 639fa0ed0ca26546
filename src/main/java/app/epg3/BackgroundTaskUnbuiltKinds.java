// The recovered return of kind 2 of BackgroundTask (kind2Return: a section built from the snapshots and from a section-item DAO that this database has not, through a TraktSyncUtils.buildSection that exists nowhere); set apart as it is, out of the build. Its caller TraktSectionSupplier takes the task's answer as the snapshot rows and builds the sections itself (TraktSectionBuilder.buildSections/buildSectionItem), so this return belongs to another version of that supplier.
package app.epg3;


import app.ui.ContentType;

import com.albevo.wave_iptv.AppDatabase;

import com.albevo.wave_iptv.dao.TraktSectionSnapshotDao;

import trakt.sync.TraktSyncUtils;

final class BackgroundTaskUnbuiltKinds {
    final Object source;
    final Object extra;
    final long ownerId;

    BackgroundTaskUnbuiltKinds(Object source, Object extra, long ownerId) {
        this.source = source;
        this.extra = extra;
        this.ownerId = ownerId;
    }

    /** Kind 2's recovered return, as it was. */
    final Object kind2Return(AppDatabase db, TraktSectionSnapshotDao snapshotDao, String typeName, ContentType contentType) {
                return TraktSyncUtils.buildSection(
                        snapshotDao.findByType(ownerId, typeName),
                        db.traktSectionItemDao().getItems(ownerId, contentType.name()));
    }
}
