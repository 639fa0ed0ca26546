package app.sync;

/**
 * Callback of the back-stack copy's menus: told when a menu closes and asked whether a submenu may
 * open. SyncImporter's navigation kind implements it and forwards both calls to the next callback
 * of the chain.
 */
public interface GroupRemoveQuery {
    void onSelectionChanged(CachedFile fragment, boolean failure);

    boolean onNavigationRequested(CachedFile fragment);
}
