/*
 * Answers a yes/no question about one object chosen by kind: whether a future was cancelled, a
 * task interrupted, a fragment resumed, busy or hidden, an update running, or a premium feature
 * available. The caller must supply a source of the type its kind casts to, or getAsBoolean throws
 * ClassCastException.
 */
package app.onboarding.callbacks;

import android.os.PowerManager;

import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.UpdateService;

import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import account.PremiumManager;
import app.work.Interruptible;

public final class FlagSupplier implements BooleanSupplier {

    public final int kind;
    public final Object source;

    public FlagSupplier(Object source, int kind) {
        super();
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final boolean getAsBoolean() {
        switch(this.kind) {
            case 1: {
                return ((CompletableFuture)this.source).isCancelled();
            }
            case 2: {
                return ((Interruptible)this.source).isInterrupted();
            }
            case 3: {
                return ((GroupVisibilityListFragment)this.source).isResumed();
            }
            case 4: {
                PlaylistSettingsFragment fragment = (PlaylistSettingsFragment)this.source;
                // True while either an update is active or content is refreshing; false only when
                // both flags are clear.
                return fragment.updateActive || fragment.isContentRefreshing;
            }
            case 5: {
                return ((PreferencesFragment)this.source).isHidden();
            }
            case 6: {
                UpdateService service = (UpdateService)this.source;
                PowerManager.WakeLock wakeLock = UpdateService.wakeLock;
                return service.isUpdating();
            }
            // Every kind above 6 is treated as a PremiumManager source.
            default: {
                // Kind 0 and negative kinds also land here, so they too need a PremiumManager
                // source.
                return ((PremiumManager)this.source).isAvailable();
            }
        }
    }
}
