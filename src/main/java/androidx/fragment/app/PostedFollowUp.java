package androidx.fragment.app;

import android.app.Dialog;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.core.ChannelLink;
import app.onboarding.callbacks.SubscriptionClickListener;
import app.sports.Section;
import app.ui.CardAdapter;
import app.ui.MyWaveSectionAdapter;
import app.ui.SectionId;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.StalkerConfigEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment;
import com.albevo.wavetvplayer.R;
import ui.DialogUtils;
import java.util.List;
import kotlin.jvm.internal.Ref;

/**
 * A posted task holding an owner and two values; kind selects the work and how the three are cast.
 * 7 and 8 repeat a list change that arrived during a layout pass, 10..12 are the sports screen's
 * focus and animation follow-ups, 25, 27 and 29 start an import or a restore from the intro
 * screens.
 */
public final class PostedFollowUp implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public PostedFollowUp(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 7:
                // Runs the change again once the layout pass that deferred it is over.
                ((CardAdapter) this.a).notifyItemChangedByKey((RecyclerView) this.b, (String) this.c);
                return;
            case 8:
                ((MyWaveSectionAdapter) this.a).refreshSection((RecyclerView) this.b, (SectionId) this.c);
                return;
            case 10: {
                // Posted after show(): focus goes to the window section, the one that starts
                // selected, while the dialog is still showing.
                Dialog dialog = (Dialog) this.a;
                TvMyWaveSportsFragment fragment = (TvMyWaveSportsFragment) this.b;
                Object windowSection = ((Ref.ObjectRef) this.c).element;
                if (!dialog.isShowing() || !fragment.isAdded()) {
                    return;
                }
                TvMyWaveSportsFragment.focusSectionHeader((Section) windowSection);
                return;
            }
            case 11: {
                // After the choice dialog is dismissed, focus returns to the view that opened it,
                // unless the fragment's view has changed since.
                TvMyWaveSportsFragment fragment = (TvMyWaveSportsFragment) this.a;
                View root = (View) this.b;
                View anchor = (View) this.c;
                if (fragment.isViewActive(root)) {
                    anchor.requestFocus();
                }
                return;
            }
            case 12: {
                // End of hideModes' fade: the bar is hidden and reset like an instant hide, so
                // showModes starts from known values. modesHiding stays set until showModes.
                TvMyWaveSportsFragment fragment = (TvMyWaveSportsFragment) this.a;
                View root = (View) this.b;
                View modes = (View) this.c;
                if (fragment.isViewActive(root)) {
                    modes.setVisibility(View.GONE);
                    modes.setAlpha(1.0f);
                    modes.setTranslationY(0.0f);
                }
                return;
            }
            case 25:
                // A Stalker playlist with a stored config: the import starts with that config and
                // updates the existing playlist.
                ((AppIntroActivity) this.a).startStalkerImport((StalkerConfigEntity) this.b, (PlaylistEntity) this.c);
                return;
            case 27: {
                // The saved backups by name; a pick restores that backup, and the other button
                // falls back to browsing files (AppIntroTask 19, as with no saved backups).
                AppIntroActivity activity = (AppIntroActivity) this.a;
                String[] names = (String[]) this.b;
                List links = (List) this.c;
                if (activity.isRestoring || activity.isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = DialogUtils.createBuilder(activity);
                builder.setTitle(R.string.restore_pick_local_backup_title);
                builder.setItems(names, (dialog, which) -> activity.handleRestoreUri(((ChannelLink) links.get(which)).uri));
                builder.setPositiveButton(R.string.restore_choose_another_file, new SubscriptionClickListener(activity, 1));
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
                return;
            }
            case 29: {
                // A URL received by QR code goes through the same check and import as a typed one.
                ConnectionMenuSlideFragment fragment =
                        (ConnectionMenuSlideFragment) ((androidx.leanback.app.p_2) this.a).target;
                AppIntroActivity activity = fragment.introActivity;
                if (activity != null) {
                    activity.processUrlInput((String) this.c, (String) this.b);
                }
                return;
            }
            default:
                // Other kinds: no caller shows their work, so they do nothing.
                return;
        }
    }
}
