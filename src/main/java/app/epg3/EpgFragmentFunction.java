/*
 * Turns one EpgFragment and an integer action code, fixed at construction, into a no-argument
 * Kotlin function whose invoke runs the branch for that code. The branches refresh the fragment's
 * UI, report whether focus sits on a guide cell, move or restore focus, return a focus target or
 * the current selection, show a locked-group toast, clear a pending action, or fetch a
 * RecordingCreationViewModel from the fragment's ViewModelStore. Codes 0, 7, 20 and 21 all do the
 * same refresh. Codes without a case return null.
 */
package app.epg3;

import android.app.Activity;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.ProgramGuideFragment;
import com.albevo.wave_iptv.recording.RecordingCreationViewModel;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function0;
import kotlin.reflect.KClass;

public final class EpgFragmentFunction implements Function0 {
    /**
     * Final, so each instance always runs the same branch of invoke.
     */
    public final int action;
    public final EpgFragment fragment;

    public EpgFragmentFunction(EpgFragment fragment, int i) {
        this.action = i;
        this.fragment = fragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Only case 1 reads this; it starts false so any failed check yields false.
        boolean result;
        switch (this.action) {
            case 0: {
                this.fragment.refreshUi();
                return Unit.INSTANCE;
            }
            case 1: {
                EpgFragment fragment = this.fragment;
                result = false;
                // The checks nest, so the first failing one leaves the result false and skips the
                // rest.
                if (fragment.isGuideShown()) {
                    Activity activity = fragment.getActivity();
                    // A missing activity gives a null focus, which is passed on to isGuideFocus as
                    // is.
                    View focusedView = activity != null ? activity.getCurrentFocus() : null;
                    if (EpgFragment.isGuideFocus(focusedView)) {
                        Activity activity2 = fragment.getActivity();
                        // Current focus is queried again for each check, so each check sees the
                        // activity's focus at that moment.
                        if (fragment.containsView(activity2 != null ? activity2.getCurrentFocus() : null)) {
                            Activity activity3 = fragment.getActivity();
                            View currentFocus = activity3 != null ? activity3.getCurrentFocus() : null;
                            // With no focused view the id becomes -1 before it reaches
                            // isGuideCellId.
                            if (EpgFragment.isGuideCellId(currentFocus != null ? currentFocus.getId() : -1)) {
                                result = true;
                            }
                        }
                    }
                }
                return Boolean.valueOf(result);
            }
            case 2: {
                EpgFragment fragment = this.fragment;
                // The cached view is used first; the layout lookup runs only when the cache is
                // null and the fragment has a root view.
                View view = fragment.menuChannelsView;
                if (view == null && (view = fragment.getView()) != null) {
                    view = view.findViewById(R.id.menuChainesClickable);
                }
                // If neither source gives a view, focus is left where it is.
                if (view != null) {
                    view.requestFocus();
                }
                return Unit.INSTANCE;
            }
            case 5: {
                this.fragment.focusGrid("grid-focus", true);
                return Unit.INSTANCE;
            }
            case 7: {
                this.fragment.refreshUi();
                return Unit.INSTANCE;
            }
            case 9: {
                EpgFragment fragment = this.fragment;
                // Grid mode returns the stored field; any other mode asks getListFocusTarget each
                // time.
                return fragment.viewMode == ViewMode.GRID ? fragment.gridFocusTarget : fragment.getListFocusTarget();
            }
            case 10:
                return this.fragment.currentSelection;
            case 17: {
                EpgFragment fragment = this.fragment;
                kotlin.collections.unsigned.CommonHelpers.toastFragmentString(fragment, R.string.toast_group_locked_press_ok, fragment.requireContext(), 0);
                return Unit.INSTANCE;
            }
            case 18: {
                this.fragment.restoreFocus("gridFocus:restorePreciseFocus");
                return Unit.INSTANCE;
            }
            case 19: {
                this.fragment.restoreFocus("gridFocusFallback:restorePreciseFocus");
                return Unit.INSTANCE;
            }
            case 20: {
                this.fragment.refreshUi();
                return Unit.INSTANCE;
            }
            case 21: {
                this.fragment.refreshUi();
                return Unit.INSTANCE;
            }
            case 22:
                this.fragment.pendingAction = null;
                return Unit.INSTANCE;
            case 23: {
                EpgFragment fragment = this.fragment;
                ViewModelStore viewModelStore = fragment.getViewModelStore();
                ViewModelProvider.Factory defaultViewModelProviderFactory = fragment.getDefaultViewModelProviderFactory();
                CreationExtras creationExtras = fragment.getDefaultViewModelCreationExtras();
                // These calls throw NullPointerException if any of the three values is null,
                // before the provider is built.
                viewModelStore.getClass();
                defaultViewModelProviderFactory.getClass();
                creationExtras.getClass();
                ViewModelProvider provider = new ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, creationExtras);
                KClass concreteClass = JvmClassMappingKt.getKotlinClass(RecordingCreationViewModel.class);
                concreteClass.getClass();
                // Kotlin gives a null qualified name for local and anonymous classes, which leads
                // to the exception branch below.
                String canonicalName = concreteClass.getQualifiedName();
                if (canonicalName != null) {
                    // ViewModelProvider returns the instance already stored under this key, so
                    // repeated calls share one view model instead of creating new ones.
                    return (RecordingCreationViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(canonicalName), JvmClassMappingKt.getJavaClass(concreteClass));
                }
                com.google.protobuf.ThrowHelper.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
                // Reached only if the helper above returns without throwing.
                return null;
            }
            default: return null; // kinds nothing builds
        }
    }
}
