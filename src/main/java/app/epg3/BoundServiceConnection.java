package app.epg3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.update.UpdateManager;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.UpdateService;

/**
 * The connection to the bound {@link UpdateService}. On connect it stores the LocalBinder's
 * service on its owner and marks it bound; on disconnect it clears both.
 * Kind 0: owner is a SettingsActivity (updateService / serviceBound).
 * Kind 1: owner is an UpdateManager (service / bound).
 */
public final class BoundServiceConnection implements ServiceConnection {
    public final int kind;
    public final Object owner;

    public BoundServiceConnection(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        UpdateService service = binder instanceof UpdateService.LocalBinder
                ? ((UpdateService.LocalBinder) binder).getService()
                : null;
        switch (kind) {
            case 0: {
                SettingsActivity activity = (SettingsActivity) owner;
                activity.updateService = service;
                activity.serviceBound = service != null;
                return;
            }
            case 1: {
                UpdateManager manager = (UpdateManager) owner;
                manager.setService(service);
                manager.setBound(service != null);
                return;
            }
            default:
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        switch (kind) {
            case 0: {
                SettingsActivity activity = (SettingsActivity) owner;
                activity.serviceBound = false;
                activity.updateService = null;
                return;
            }
            case 1: {
                UpdateManager manager = (UpdateManager) owner;
                manager.setBound(false);
                manager.setService(null);
                return;
            }
            default:
        }
    }
}
