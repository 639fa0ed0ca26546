/*
 * Holds three services in Object-typed fields that callers must cast: the application context, a
 * fully wired PrivaViaSyncManager as dataStore and a PlaylistSyncService as repository. The
 * Context constructor builds all three from the application context and the AppDatabase instance.
 * The String constructor only stores its three strings, which is how EMPTY is made.
 */
package app.sync3;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;

import app.data.SpaceRefresher;
import app.privavia.PrivaViaSyncManager;
import app.sports.WatchSyncHelper;

public final class AppServices {

	public static final AppServices EMPTY =
			new AppServices("", "", "");
	public final Object context;
	public final Object dataStore;
	public final Object repository;

	/**
	 * Parameter order differs from field order: a goes to dataStore, b to repository and c to
	 * context.
	 */
	public AppServices(String a, String b, String c) {
		dataStore = a;
		repository = b;
		context = c;
	}

	public AppServices(Context paramContext) {
		Context appContext = paramContext.getApplicationContext();
		context = appContext;
		AppDatabase database = AppDatabase.getInstance(appContext);
		PrivaViaSyncManager mdbStore = new PrivaViaSyncManager();
		Context mdbContext = paramContext.getApplicationContext();
		mdbStore.context = mdbContext;
		AppDatabase mdbDb = AppDatabase.getInstance(mdbContext);
		mdbStore.database = mdbDb;
		mdbStore.watchSyncHelper = new WatchSyncHelper(mdbContext, mdbDb);
		mdbStore.dao = mdbDb.privaViaDao();
		mdbStore.refresher = new SpaceRefresher(mdbContext, mdbDb);
		mdbStore.episodeDao = mdbDb.episodeDao();
		mdbStore.contentGroupRepository = new ContentGroupRepository(paramContext, 1);
		mdbStore.playlistLinkStore = new PlaylistLinkStore(paramContext, 0);
		dataStore = mdbStore;
		repository = new PlaylistSyncService(appContext, database);
	}
}
