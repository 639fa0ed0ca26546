/*
 * Holds one MutableLiveData sort state per group id. Each is created lazily with SortOrder.NONE
 * and kept until refreshSelection resets and clears them.
 */
package com.albevo.wave_iptv;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;

import app.epg3.SortOrder;

public class ChannelVisibilitySortViewModel extends ViewModel {
    public final HashMap<Long, MutableLiveData> groupStates = new HashMap<>();
    public final MutableLiveData getOrCreateGroupState(long groupId) {
        MutableLiveData state = groupStates.get(groupId);
        if (state == null) {
            state = new MutableLiveData(SortOrder.NONE);
            groupStates.put(groupId, state);
        }
        return state;
    }
}
