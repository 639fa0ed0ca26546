/*
 * Click handler for the remote control mapping screen, and kind picks the action. Kinds 0 to 3
 * each write one group of mappings through a RemoteControlMapping save method into the
 * remote_control_mapping preferences, holding a lock on that class. Each then reloads one set of
 * choices, refreshes every row of that section and calls onResetDone. Kinds 4, 5 and any other
 * value toggle the TV, EPG or VOD section.
 */
package app.epg3;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

import app.remote.RemoteControlMapping;

import java.util.EnumMap;
import java.util.Iterator;

public final class RemoteControlClickListener implements View.OnClickListener {

    public final int kind;

    public final RemoteControlMappingFragment fragment;

    public RemoteControlClickListener(RemoteControlMappingFragment remoteControlMappingFragment, int kind) {
        this.kind = kind;
        this.fragment = remoteControlMappingFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                RemoteControlMappingFragment remoteControlMappingFragment = this.fragment;
                // The reset runs only while the fragment is added, since requireContext throws
                // when the fragment has no context. A click after detach does nothing.
                if (remoteControlMappingFragment.isAdded()) {
                    Context context = remoteControlMappingFragment.requireContext();
                    EnumMap enumMap = RemoteControlMapping.defaultColorActions;
                    // Holding the RemoteControlMapping class lock keeps this edit from
                    // interleaving with other code that locks the same class.
                    synchronized (RemoteControlMapping.class) {
                        SharedPreferences.Editor edit = context.getSharedPreferences("remote_control_mapping", Context.MODE_PRIVATE).edit();
                        RemoteControlMapping.saveColorActions(edit);
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so the reload below already sees the new values.
                        edit.apply();
                    }
                    // Choices are reloaded before the rows are refreshed, so the rows refresh
                    // after the reload.
                    remoteControlMappingFragment.loadTvChoices();
                    Iterator it = remoteControlMappingFragment.tvPlayerRows.values().iterator();
                    while (it.hasNext()) {
                        remoteControlMappingFragment.refreshTvRow((ChannelInfoHolder) it.next());
                    }
                    // onResetDone is called only after every row in the section has been
                    // refreshed.
                    remoteControlMappingFragment.onResetDone();
                    return;
                }
                return;
            }
            case 1: {
                RemoteControlMappingFragment remoteControlMappingFragment = this.fragment;
                if (remoteControlMappingFragment.isAdded()) {
                    Context context = remoteControlMappingFragment.requireContext();
                    EnumMap enumMap = RemoteControlMapping.defaultColorActions;
                    synchronized (RemoteControlMapping.class) {
                        SharedPreferences.Editor edit = context.getSharedPreferences("remote_control_mapping", Context.MODE_PRIVATE).edit();
                        // Kind 1 writes through savePlayerActions, then reloads and refreshes the
                        // VOD rows.
                        RemoteControlMapping.savePlayerActions(edit);
                        edit.apply();
                    }
                    remoteControlMappingFragment.loadVodChoices();
                    Iterator it = remoteControlMappingFragment.vodRows.values().iterator();
                    while (it.hasNext()) {
                        remoteControlMappingFragment.refreshVodRow((RowHolder) it.next());
                    }
                    remoteControlMappingFragment.onResetDone();
                    return;
                }
                return;
            }
            case 2: {
                RemoteControlMappingFragment remoteControlMappingFragment = this.fragment;
                if (remoteControlMappingFragment.isAdded()) {
                    Context context = remoteControlMappingFragment.requireContext();
                    EnumMap enumMap = RemoteControlMapping.defaultColorActions;
                    synchronized (RemoteControlMapping.class) {
                        SharedPreferences.Editor edit = context.getSharedPreferences("remote_control_mapping", Context.MODE_PRIVATE).edit();
                        // Kind 2 writes through saveVodActions, then reloads and refreshes the
                        // gesture rows.
                        RemoteControlMapping.saveVodActions(edit);
                        edit.apply();
                    }
                    remoteControlMappingFragment.loadGestureChoices();
                    Iterator it = remoteControlMappingFragment.gestureRows.values().iterator();
                    while (it.hasNext()) {
                        remoteControlMappingFragment.refreshGestureRow((MenuRowHolder) it.next());
                    }
                    remoteControlMappingFragment.onResetDone();
                    return;
                }
                return;
            }
            case 3: {
                RemoteControlMappingFragment remoteControlMappingFragment = this.fragment;
                if (remoteControlMappingFragment.isAdded()) {
                    Context context = remoteControlMappingFragment.requireContext();
                    EnumMap enumMap = RemoteControlMapping.defaultColorActions;
                    synchronized (RemoteControlMapping.class) {
                        SharedPreferences.Editor edit = context.getSharedPreferences("remote_control_mapping", Context.MODE_PRIVATE).edit();
                        // Kind 3 writes through saveEpgColorActions, then reloads and refreshes
                        // the EPG rows.
                        RemoteControlMapping.saveEpgColorActions(edit);
                        edit.apply();
                    }
                    remoteControlMappingFragment.loadEpgChoices();
                    Iterator it = remoteControlMappingFragment.epgRows.values().iterator();
                    while (it.hasNext()) {
                        remoteControlMappingFragment.refreshEpgRow((RowBinder) it.next());
                    }
                    remoteControlMappingFragment.onResetDone();
                    return;
                }
                return;
            }
            case 4:
                // Kinds 4 and above only toggle a section and write no preferences.
                this.fragment.toggleTvSection();
                return;
            case 5:
                this.fragment.toggleEpgSection();
                return;
            default:
                this.fragment.toggleVodSection();
                return;
        }
    }
}
