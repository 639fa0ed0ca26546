package app.misc;

import android.view.View;

import androidx.recyclerview.widget.ListAdapter;

import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.RemoteControlMappingFragment;
import com.albevo.wave_iptv.ui.activities.NameRulesManagementActivity;

import java.util.ArrayList;
import java.util.List;

import app.core.MenuCallback;
import app.epg3.ChannelListCallback;
import app.epg3.DispatchRunnable;
import app.expand.ItemLookup;

/**
 * One object, several small roles picked by kind; target is the object the role works on.
 * <ul>
 * <li>24: the EPG assignment picker's search callback (EpgChannelAssignmentCatalogFragment).</li>
 * <li>26: the premium gate callback of GroupListFragment.</li>
 * <li>27: the item lookup of an EpgMiniAdapter's key navigator; an item is its own key.</li>
 * <li>9: the premium gate callback of the name-rule preview's apply button (NameRulesManagementActivity).</li>
 * <li>28: the paywall callback of RemoteControlMappingFragment.</li>
 * </ul>
 * Other kinds do nothing here.
 */
public final class MultiRoleHandler implements MenuCallback, ChannelListCallback, ItemLookup {

    public final Object target;
    public final int kind;

    public MultiRoleHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onActionComplete() {
        if (kind == 9) {
            ((NameRulesManagementActivity) target).viewModel.applyPreview();
        }
        if (kind == 28) {
            // Reads the premium state again, so the rows unlock only when premium is active.
            RemoteControlMappingFragment fragment = (RemoteControlMappingFragment) target;
            fragment.setPremiumUnlocked(fragment.isPremiumActive());
        }
    }

    @Override
    public void onCancel2() {
        switch (kind) {
            case 26: {
                // The closed paywall leaves focus nowhere: it goes back to the group list.
                GroupListFragment fragment = (GroupListFragment) target;
                View list = fragment.recyclerView;
                if (list != null) {
                    list.post(new DispatchRunnable(this, 17));
                }
                break;
            }
            case 28: {
                RemoteControlMappingFragment fragment = (RemoteControlMappingFragment) target;
                fragment.setPremiumUnlocked(fragment.isPremiumActive());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onGroupsLoaded(List groups, boolean isFavorites) {
        if (kind == 24) {
            EpgChannelAssignmentCatalogFragment.appendPickerPage((EpgChannelAssignmentCatalogFragment) target, groups, isFavorites);
        }
    }

    @Override
    public void onRefresh() {
        if (kind == 24) {
            // A query too short to search shows the picker's own filter again.
            ((EpgChannelAssignmentCatalogFragment) target).applyPickerFilter();
        }
    }

    @Override
    public void onVisibilityChanged(boolean favoritesVisible) {
        if (kind == 24 && favoritesVisible) {
            // Becoming visible applies an empty page with the flag set. Hiding does nothing.
            EpgChannelAssignmentCatalogFragment.appendPickerPage((EpgChannelAssignmentCatalogFragment) target, new ArrayList<>(), true);
        }
    }

    @Override
    public int indexOf(Object obj) {
        if (kind == 27) {
            return ((ListAdapter) target).getCurrentList().indexOf(obj);
        }
        return -1;
    }

    @Override
    public Object itemAt(int i) {
        if (kind == 27) {
            List items = ((ListAdapter) target).getCurrentList();
            return i >= 0 && i < items.size() ? items.get(i) : null;
        }
        return null;
    }
}
