// The default kind (mode 2, the settings backup) of GroupActionRunnable, built only by PreferencesFragment.startBackup,
// which nothing calls; it cannot compile here: its null-set branch loads the full backup's sync payload and writes it
// (StringUtils.loadSyncPayload, StringUtils.createBackup), which exist nowhere. It stands here as it is, with the
// fields it reads, out of the build.
package app.epg3;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import app.callbacks.ViewActionRunnable;
import app.core.AppUtils;
import app.core.BackupIoException;
import app.core.BackupRefusedException;
import app.core.CancellationToken;
import app.core.InvalidStateException;
import app.core.PlaylistUtils;
import app.core.StringUtils;
import app.core.SyncException;
import app.core.SyncPayload;
import app.ui.FilterPredicate;
import app.ui2.GroupPickerTooltip;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;
import backup.BackupFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

final class GroupActionRunnableUnbuiltKinds implements Runnable {
    public final Object target;
    public final Object type;
    public final Object extra;
    public final Object data;
    public final boolean flag;
    public final Object item;

    GroupActionRunnableUnbuiltKinds(Object target, Object type, Object extra, Object data, boolean flag, Object item) {
        this.target = target;
        this.type = type;
        this.extra = extra;
        this.data = data;
        this.flag = flag;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (0) {
            // Any mode other than 0 and 1 lands here, and the casts assume the mode-2 constructor.
            // Every outcome, success or failure, is posted through postToMainHandler.
            default: {
                // Builds the settings backup in the background and reports the outcome to the fragment
                PreferencesFragment fragment = (PreferencesFragment) this.target;
                Set selectedSections = (Set) this.type;
                Context context = (Context) this.extra;
                CancellationToken cancellationToken = (CancellationToken) this.data;
                boolean wasEnabled = this.flag;
                SharedPreferences preferences = (SharedPreferences) this.item;
    
                try {
                    BackupFile payload;
                    // A non-null set backs up the chosen sections; null loads the sync payload and
                    // takes hasChanges from flag.
                    if (selectedSections != null) {
                        payload = AppUtils.createSettingsBackup(context, selectedSections, cancellationToken);
                    } else {
                        SyncPayload restorePayload = StringUtils.loadSyncPayload(context);
                        restorePayload.hasChanges = wasEnabled;
                        payload = StringUtils.createBackup(context, restorePayload, cancellationToken);
                    }
    
                    fragment.postToMainHandler(new DeferredTask(fragment, preferences, payload, 25));
                } catch (BackupIoException ignored) {
                    fragment.postToMainHandler(new BackupChoiceTask(fragment, preferences, 6));
                } catch (InvalidStateException ignored) {
                    fragment.postToMainHandler(new BackupChoiceTask(fragment, preferences, 7));
                } catch (BackupRefusedException ignored) {
                    fragment.postToMainHandler(new BackupChoiceTask(fragment, preferences, 8));
                } catch (SyncException ignored) {
                    fragment.postToMainHandler(new PreferencesAction(fragment, 23));
                } catch (Exception ignored) {
                    fragment.postToMainHandler(new PreferencesAction(fragment, 24));
                }
                break;
            }
        }
    }
}
