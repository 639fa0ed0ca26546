/*
 * Turns one click handler class into many: a kind number fixed at construction picks which action
 * runs, and the target object supplies everything that action touches. onClick walks nested
 * switches, each testing one or two kinds and passing the rest to its default, so the net effect
 * is a flat dispatch on kind. Actions include dismissing a program details dialog, finishing an
 * update report screen, resetting a static menu to its default order, avatar selection, confirming
 * history or keyword clearing, forwarding section clicks, running a playback action and flipping a
 * lock switch. Instances keep no state beyond their two final fields.
 */
package app.epg3;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.StaticMenuPreferencesFragment;
import com.albevo.wave_iptv.privavia.ui.PrivaViaHelpDialogFragment;
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsFragment;
import com.albevo.wave_iptv.viewmodels.StaticMenuPreferencesViewModel;
import com.albevo.wavetvplayer.R;

import app.sports.ClickDispatcher;
import ui.DialogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import androidx.appcompat.view.ContextThemeWrapper;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Branch selector: 0 to 13 each have their own case, and any other value runs the PrivaVia help
     * branch.
     */
    public final int kind;
    /**
     * Object each branch casts to its own type; a target of the wrong type fails with
     * ClassCastException only when the click arrives, not at construction.
     */
    public final Object target;

    /**
     * Reads kind once and runs one branch, returning right after it. The nesting order of the
     * switches does not change the outcome, because each kind value appears in exactly one case.
     */
    @Override
    public final void onClick(View view) {
        int actionKind = this.kind;
        switch (actionKind) {
            // Kind 11: dismisses the target, which must be the program details dialog fragment.
            case 11:
                ((com.albevo.wave_iptv.fragments.ProgramDetailsDialogFragment)this.target).dismiss();
                return;
            default:
                switch (actionKind) {
                    case 13:
                        // kinds nothing builds (ActionClickListenerUnbuiltKinds)
                        return;
                    default:
                        switch (actionKind) {
                            case 10:
                                // kinds nothing builds (ActionClickListenerUnbuiltKinds)
                                return;
                            default:
                                switch (actionKind) {
                                    // Kind 7: finishes the activity hosting the update report
                                    // fragment; requireActivity throws IllegalStateException if
                                    // the fragment is detached when the click arrives.
                                    case 7:
                                        ((com.albevo.wave_iptv.updatereport.UpdateReportFragment)this.target).requireActivity().finish();
                                        return;
                                    default:
                                        switch (actionKind) {
                                            case 0:
                                                // kinds nothing builds (ActionClickListenerUnbuiltKinds)
                                                return;
                                            default:
                                                switch (actionKind) {
                                                    // Kind 1 restores the default menu layout. Pending
                                                    // items are applied first, then a fresh order list
                                                    // is saved for this menu type, replaces the view
                                                    // model's holder, and the screen is rebuilt before
                                                    // focus returns to the previous tab.
                                                    case 1:
                                                        StaticMenuPreferencesFragment staticMenuPreferencesFragment = (StaticMenuPreferencesFragment)this.target;
                                                        StaticMenuPreferencesViewModel staticMenuPreferencesViewModel = staticMenuPreferencesFragment.viewModel;
                                                        staticMenuPreferencesViewModel.applyPendingItems();
                                                        android.app.Application application = staticMenuPreferencesViewModel.getApplication();
                                                        // Throws NullPointerException if the view model has
                                                        // no Application, before anything is saved.
                                                        application.getClass();
                                                        int menuType = staticMenuPreferencesViewModel.menuType;
                                                        List list2 = app.core.MenuOrderUtils.DEFAULT_MENU_ORDER;
                                                        // Copies the shared default order so the removal
                                                        // below cannot alter DEFAULT_MENU_ORDER itself.
                                                        ArrayList arrayList = new ArrayList(list2);
                                                        // Menu type 1 drops the "history" entry: a default
                                                        // of [a, history, b] becomes [a, b]. Removal by
                                                        // value deletes only the first match and does
                                                        // nothing if the entry is absent.
                                                        if (menuType == 1) {
                                                            arrayList.remove("history");
                                                        }
                                                        // The reset layout is built with an empty set next
                                                        // to the order list.
                                                        HashSet hashSet = new HashSet();
                                                        app.history.ChannelSyncManager channelSyncManager = new app.history.ChannelSyncManager(arrayList, hashSet);
                                                        // Saved before it becomes the view model's holder,
                                                        // and the holder is replaced before rebuildMenu is
                                                        // called.
                                                        app.core.MenuOrderUtils.saveMenuLayout(application, menuType, channelSyncManager);
                                                        staticMenuPreferencesViewModel.menuHolder = channelSyncManager;
                                                        staticMenuPreferencesFragment.rebuildMenu();
                                                        staticMenuPreferencesFragment.focusPreviousTab();
                                                        return;
                                                    default:
                                                        switch (actionKind) {
                                                            // Kind 5: avatar pick. Nothing happens when the
                                                            // holder has no adapter position (-1,
                                                            // RecyclerView.NO_POSITION) or the adapter has no
                                                            // listener; the selection is not updated in that
                                                            // case either.
                                                            case 5:
                                                                app.adapters.AvatarViewHolder avatarViewHolder = (app.adapters.AvatarViewHolder)this.target;
                                                                app.adapters.AvatarAdapter avatarAdapter = avatarViewHolder.adapter;
                                                                app.adapters.OnItemSelectListener onItemSelectListener = avatarAdapter.listener;
                                                                int adapterPosition = avatarViewHolder.getAdapterPosition();
                                                                if (adapterPosition != -1 && onItemSelectListener != null) {
                                                                    // The listener hears every valid click, even on the
                                                                    // avatar that is already selected; only the redraw
                                                                    // below depends on a change.
                                                                    onItemSelectListener.onSelect(avatarAdapter.items.get(adapterPosition));
                                                                    int previousSelection = avatarAdapter.selectedPosition;
                                                                    // Example: selected 2, clicked 5 sets
                                                                    // selectedPosition to 5 and redraws rows 2 and 5;
                                                                    // with no prior selection (-1) only row 5 redraws;
                                                                    // clicking 5 again redraws nothing.
                                                                    if (previousSelection != adapterPosition) {
                                                                        avatarAdapter.selectedPosition = adapterPosition;
                                                                        if (previousSelection != -1) {
                                                                            avatarAdapter.notifyItemChanged(previousSelection);
                                                                        }
                                                                        avatarAdapter.notifyItemChanged(avatarAdapter.selectedPosition);
                                                                        return;
                                                                    }
                                                                    return;
                                                                }
                                                                return;
                                                            default:
                                                                switch (actionKind) {
                                                                    // Kind 4: asks for confirmation before clearing
                                                                    // recent search keywords. A null listener makes the
                                                                    // click a no-op; otherwise the listener's activity
                                                                    // serves as the dialog's context and string source.
                                                                    case 4:
                                                                        films.adapter.ClearAllClickListener searchListener = ((films.adapter.KeywordClearViewHolder)this.target).adapter.clearAllClickListener;
                                                                        if (searchListener != null) {
                                                                            Context context = ((GlobalSearchCallback)searchListener).activity;
                                                                            ContextThemeWrapper themedContext = DialogUtils.createThemedDialog(0, context);
                                                                            // Yes routes to ClickDispatcher kind 7 with the same
                                                                            // context; No has a null listener, so it only closes
                                                                            // the dialog.
                                                                            DialogUtils.createDialog(new AlertDialog.Builder(themedContext, R.style.AlertDialogTheme).setTitle(context.getString(R.string.dialog_effacer_lhistorique)).setMessage(context.getString(R.string.dialog_voulez_vous_supprimer_tous_les_mots_cles_recents)).setPositiveButton(context.getString(R.string.ui_oui), new ClickDispatcher(context, 7)).setNegativeButton(context.getString(R.string.ui_non), (android.content.DialogInterface.OnClickListener)null), null).show();
                                                                            return;
                                                                        }
                                                                        return;
                                                                    default:
                                                                        switch (actionKind) {
                                                                            // Kind 3: when the adapter has a clear-history
                                                                            // listener, the films activity behind it shows its
                                                                            // clear-history dialog; without one the click does
                                                                            // nothing.
                                                                            case 3:
                                                                                films.adapter.PrefKeys selectionListener = ((films.adapter.FocusHolder)this.target).adapter.clearHistoryListener;
                                                                                if (selectionListener != null) {
                                                                                    // The listener must be a FilmsActivityHandler, or
                                                                                    // this cast throws.
                                                                                    FilmsActivity filmsActivity = ((FilmsActivityHandler)selectionListener).activity;
                                                                                    filmsActivity.showClearHistoryDialog();
                                                                                    return;
                                                                                }
                                                                                return;
                                                                            default:
                                                                                switch (actionKind) {
                                                                                    // Kind 2: forwards the row's binding position to the
                                                                                    // owning preferences fragment. The position is
                                                                                    // passed as is, so it can be -1
                                                                                    // (RecyclerView.NO_POSITION) when the holder is not
                                                                                    // bound; a null owner skips the call.
                                                                                    case 2:
                                                                                        SectionViewHolder staticMenuViewModel = (SectionViewHolder)this.target;
                                                                                        // owner must be a StaticMenuPreferencesFragment or
                                                                                        // null; any other type throws ClassCastException
                                                                                        // here.
                                                                                        StaticMenuPreferencesFragment selectionCallback = (StaticMenuPreferencesFragment)staticMenuViewModel.adapter.owner;
                                                                                        if (selectionCallback != null) {
                                                                                            selectionCallback.onItemClick(staticMenuViewModel.getBindingAdapterPosition());
                                                                                            return;
                                                                                        }
                                                                                        return;
                                                                                    default:
                                                                                        switch (actionKind) {
                                                                                            case 8:
                                                                                                // kinds nothing builds (ActionClickListenerUnbuiltKinds)
                                                                                                return;
                                                                                            case 9:
                                                                                                // kinds nothing builds (ActionClickListenerUnbuiltKinds)
                                                                                                return;
                                                                                            default:
                                                                                                switch (actionKind) {
                                                                                                    // Kind 12: runs the playback action on the UI thread
                                                                                                    // that delivered the click.
                                                                                                    case 12:
                                                                                                        app.playback.Action action = (app.playback.Action)this.target;
                                                                                                        action.run();
                                                                                                        return;
                                                                                                    default:
                                                                                                        switch (actionKind) {
                                                                                                            // Kind 6: flips the checked state of the profile
                                                                                                            // row's lock switch.
                                                                                                            case 6:
                                                                                                                ((app.adapters.ProfileLockHolder)this.target).lockSwitch.toggle();
                                                                                                                return;
                                                                                                            default:
                                                                                                                // Every other kind: shows the PrivaVia help dialog
                                                                                                                // from the settings fragment.
                                                                                                                PrivaViaSettingsFragment privaViaSettingsFragment = (PrivaViaSettingsFragment)this.target;
                                                                                                                androidx.fragment.app.FragmentManager childFragmentManager = privaViaSettingsFragment.getChildFragmentManager();
                                                                                                                // Null check on the child FragmentManager; throws
                                                                                                                // before any dialog work if it is missing.
                                                                                                                childFragmentManager.getClass();
                                                                                                                // Bail out when the state is saved or a "privavia_help"
                                                                                                                // dialog is already attached, so repeated clicks
                                                                                                                // never stack copies. The lookup tag must stay equal
                                                                                                                // to the tag passed to show().
                                                                                                                if (childFragmentManager.isStateSaved() || childFragmentManager.findFragmentByTag("privavia_help") != null) {
                                                                                                                    return;
                                                                                                                }
                                                                                                                // Built fresh for every accepted click. The tutorial
                                                                                                                // flag goes into the arguments Bundle, so the dialog
                                                                                                                // still has it if the framework recreates it.
                                                                                                                PrivaViaHelpDialogFragment privaViaHelpDialogFragment = new PrivaViaHelpDialogFragment();
                                                                                                                Bundle bundle = new Bundle();
                                                                                                                bundle.putBoolean("tutorial", false);
                                                                                                                privaViaHelpDialogFragment.setArguments(bundle);
                                                                                                                privaViaHelpDialogFragment.show(childFragmentManager, "privavia_help");
                                                                                                                return;
                                                                                                        }
                                                                                                }
                                                                                        }
                                                                                }
                                                                        }
                                                                }
                                                        }
                                                }
                                        }
                                }
                        }
                }
        }
    }

    /**
     * `receiver` must be of the type that the branch for `actionKind` casts to.
     */
    public ActionClickListener(Object receiver, int actionKind) {
        // Stores both values as given, without checks; a mismatch shows up only in onClick.
        this.kind = actionKind;
        this.target = receiver;
    }
}
