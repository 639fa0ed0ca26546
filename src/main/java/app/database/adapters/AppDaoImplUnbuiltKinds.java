// Members of AppDaoImpl that nothing in this tree builds or calls and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.database.adapters;

import actions.GroupSaveAction;

import app.config.ConfigValue;
import app.focus.WorkInitializer;
import app.focus.WorkInitializerFactory;
import app.database.dao.UserProgressDao;
import app.database.dao.UserProgressDaoImpl;
import app.sync3.SyncManager;
import app.tasks.PlaylistDao_Impl;
import app.defaults.DefaultsHolder;
import runtime.PrefKeys;

import java.util.ArrayList;
import java.util.UUID;

public class AppDaoImplUnbuiltKinds {
    public final int variant;
    public Object delegate;
    public Object helper;
    public Object owner;

    /**
     * Variant 5. The owner gets a fresh random UUID string per instance, so two instances never
     * share it, and helper starts as an empty list.
     */
    public AppDaoImplUnbuiltKinds() {
        this.variant = 5;
        this.owner = ConfigValue.of(UUID.randomUUID().toString());
        this.delegate = GroupSaveAction.DEFAULT;
        this.helper = new ArrayList();
    }

    public Object get() {
        // Each call builds a new PrefKeys with new config and defaults objects. It pulls the DAOs
        // and state from the stored providers at call time, so nothing is cached between calls.
        ConfigValue configValue = new ConfigValue(21);
        DefaultsHolder defaultsHolder = new DefaultsHolder(21, (byte) 0);
        UserProgressDao userProgressDao = (UserProgressDao) ((UserProgressDaoImpl) this.owner).get();
        PlaylistDao_Impl playlistDaoImpl = (PlaylistDao_Impl) ((SyncManager) this.delegate).get();
        return new PrefKeys(configValue, defaultsHolder, userProgressDao, playlistDaoImpl, (WorkInitializer) ((WorkInitializerFactory) this.helper).get());
    }
}
