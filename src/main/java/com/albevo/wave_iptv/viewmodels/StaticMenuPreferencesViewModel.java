/*
 * Holds a menu layout loaded through MenuOrderUtils for menuType, which starts at 1, plus an
 * optional pending replacement. While pendingKey is set, loadMenuHolder keeps the current holder.
 * applyPendingItems copies pendingMenuItems into the holder's list and clears both pending fields.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import java.util.ArrayList;

import app.history.ChannelSyncManager;

import app.core.MenuOrderUtils;

public final class StaticMenuPreferencesViewModel extends AndroidViewModel {
    public int menuType;

    public String pendingKey;
    public ArrayList pendingMenuItems;

    public ChannelSyncManager menuHolder;
    public StaticMenuPreferencesViewModel(@NonNull Application application) {
        super(application);
        this.menuType = 1;
        this.loadMenuHolder();
    }


    /**
     * Recopie les éléments en attente dans la liste du menu, puis efface l'état en attente.
     */
    public final void applyPendingItems() {
        if (this.pendingKey == null) {
            return;
        }
        if (this.pendingMenuItems != null) {
            // The cast requires menuHolder.holder to be an ArrayList. Copying in place means every
            // reference to that list sees the new contents.
            ArrayList current = (ArrayList) this.menuHolder.holder;
            current.clear();
            current.addAll(this.pendingMenuItems);
        }
        this.pendingKey = null;
        this.pendingMenuItems = null;
    }

    public final void loadMenuHolder() {
        if (this.pendingKey != null) {
            return;
        }
        Application application = getApplication();
        this.menuHolder = MenuOrderUtils.loadMenuLayout(this.menuType, application);
    }
}
