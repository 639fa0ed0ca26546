/*
 * Binds a playlist selector view to a fragment's view lifecycle and drives a snapshot overlay
 * while the active playlist switches. The instance tags the container and the selector with
 * itself. isActive and fromFragment read those tags, so a newer instance that claims the same
 * selector makes older ones inert. LiveData from JaldaVikViewModel and SessionManager feeds
 * SwitcherObserver and BindingObserver, which update playlists and loading and then call
 * refreshView. A switch runs in two steps: captureSnapshot, reached through applyPlaylist, covers
 * the host with a bitmap of its old content; beginTransition then fades that cover away once the
 * store and the selection agree.
 */
package app.jaldavik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.TargetClickDispatcher;
import app.ui.ActionQueueHolder;
import androidx.core.view.OneShotPreDrawListener;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.JaldaVikViewModel;
import com.albevo.wavetvplayer.R;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.function.IntSupplier;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;


import account.SessionManager;

public final class JaldaVik implements DefaultLifecycleObserver {

    public final Fragment fragment;
    public final ViewGroup container;
    public final View selectorView;
    public final TextView nameView;
    public final RecyclerView recyclerView;
    public final IntSupplier defaultPosition;
    public final SessionManager playlistStore;
    public final JaldaVikViewModel viewModel;
    /**
     * Holds the non-null entries that SwitcherObserver kind 0 copies in. refreshView uses its size
     * for clickability and searches it when the mapped playlist does not match.
     */
    public final ArrayList playlists = new ArrayList<>();
    public final LoadingOverlay overlay;

    /**
     * Dismissed in onStop and onDestroy when set.
     */
    public AlertDialog popup;
    /**
     * selectedId and selectedPage are the pair last requested. shownId and shownPage are the pair
     * the view has finished switching to. The two pairs differ only while a switch is in flight.
     */
    public long selectedId;
    public long shownId;
    public long selectedPage;
    public long shownPage;
    /**
     * -1 means no list position is remembered. focusSwitcher sets it, and captureSnapshot clears
     * it when the target changes.
     */
    public int focusedIndex = -1;
    /**
     * Set once in onDestroy and never cleared.
     */
    public boolean destroyed;
    /**
     * Mirrors switchingLiveData. While it is true the selector is not clickable.
     */
    public boolean loading;

    public JaldaVik(Fragment fragment,
                            ViewGroup container,
                            View selectorView,
                            RecyclerView recyclerView,
                            IntSupplier defaultPosition) {
        this.fragment = fragment;
        this.container = container;
        this.selectorView = selectorView;
        nameView = (TextView) selectorView.findViewById(R.id.managementPlaylistName);
        this.recyclerView = recyclerView;
        this.defaultPosition = defaultPosition;
        playlistStore = SessionManager.getInstance(fragment.requireContext());

        final FragmentActivity activity =
                fragment.requireActivity();
        final ViewModelStore viewModelStore = activity.getViewModelStore();
        final ViewModelProvider.Factory viewModelFactory = activity.getDefaultViewModelProviderFactory();
        final CreationExtras creationExtras =
                activity.getDefaultViewModelCreationExtras();

        final ViewModelProvider provider = new ViewModelProvider(
                viewModelStore, viewModelFactory, creationExtras
        );
        final KClass kotlinClass = JvmClassMappingKt.getKotlinClass(JaldaVikViewModel.class);
        final String qualifiedName = kotlinClass.getQualifiedName();
        // Only local or anonymous classes lack a qualified name.
        if (qualifiedName == null) {
            ThrowHelper.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
            throw null;
        }
        // This key matches the one ViewModelProvider.get(Class) builds, so the call returns the
        // same activity-scoped instance as any other code on this activity asking for
        // JaldaVikViewModel.
        viewModel = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), JaldaVikViewModel.class);
        overlay = new LoadingOverlay(container);
        // Both pairs start from the store, so no switch is pending at creation.
        shownId = selectedId = playlistStore.getActiveUserId();
        shownPage = selectedPage = playlistStore.getActivePlaylistId();

        // isActive and fromFragment read these tags. Tagging the selector hands it to this
        // instance.
        container.setTag(R.id.managementPlaylistSelector, this);
        selectorView.setTag(R.id.managementPlaylistSelector, this);
        selectorView.setVisibility(View.VISIBLE);
        selectorView.setOnClickListener(new TargetClickDispatcher(this, 5));
        selectorView.setOnKeyListener(new ActionQueueHolder(this, 4));
        // Pressing up from the list moves focus to the selector.
        recyclerView.setNextFocusUpId(R.id.managementPlaylistSelector);

        final LifecycleOwner lifecycleOwner = fragment.getViewLifecycleOwner();
        // Registers for onStop and onDestroy. The observers below use the same view lifecycle
        // owner.
        lifecycleOwner.getLifecycle().addObserver(this);
        viewModel.playlistLiveData.observe(lifecycleOwner, new SwitcherObserver(this, 0));
        playlistStore.mappedPlaylistId.observe(lifecycleOwner, new SwitcherObserver(this, 1));
        viewModel.switchingLiveData.observe(lifecycleOwner, new SwitcherObserver(this, 2));
        viewModel.statusLiveData.observe(lifecycleOwner, new BindingObserver(this, container, 0));
        refreshView();
    }

    /**
     * Returns false when no active switcher is found or the list lacks focus. Otherwise it stores
     * the focused child's absolute adapter position, or defaultPosition when no child holds focus,
     * and reports whether the selector took focus.
     */
    public static boolean focusSwitcher(Fragment fragment) {
        final JaldaVik switcher = fromFragment(fragment);
        if (switcher != null && switcher.recyclerView.hasFocus() && switcher.isActive()) {
            final View child = switcher.recyclerView.getFocusedChild();
            switcher.focusedIndex = child != null
                    ? ((RecyclerView.LayoutParams) child.getLayoutParams()).getAbsoluteAdapterPosition()
                    : switcher.defaultPosition.getAsInt();
            return switcher.selectorView.requestFocus();
        }
        return false;
    }

    /**
     * Starts the overlay only when the store already reports the requested pair and the view still
     * shows a different one. Repeated calls for the pair already shown do nothing.
     */
    public static void applyPlaylist(Fragment fragment,
                                     long userId,
                                     long playlistId) {
        final JaldaVik switcher = fromFragment(fragment);
        if (switcher == null) {
            return;
        }
        final SessionManager store = switcher.playlistStore;
        if (store.getActiveUserId() == userId
                && store.getActivePlaylistId() == playlistId
                && (switcher.shownId != userId || switcher.shownPage != playlistId)) {
            switcher.captureSnapshot(userId, playlistId);
        }
    }

    /**
     * Continues only when the switcher is active and both the selection and the store equal the
     * given pair. A late call for an earlier request is ignored: if the user picked B then C, a
     * call for B returns because selectedPage is C.
     */
    public static void beginTransition(Fragment fragment,
                                       long userId,
                                       long playlistId) {
        final JaldaVik switcher = fromFragment(fragment);
        if (switcher == null) {
            return;
        }
        final SessionManager store = switcher.playlistStore;
        if (!switcher.isActive()
                || switcher.selectedId != userId
                || switcher.selectedPage != playlistId
                || store.getActiveUserId() != userId
                || store.getActivePlaylistId() != playlistId) {
            return;
        }
        switcher.shownId = userId;
        switcher.shownPage = playlistId;
        final LoadingOverlay overlay = switcher.overlay;
        final View host = overlay.host;
        // Setting hiding stops a second call from scheduling a second fade. Removing showRunnable
        // keeps the loading indicator from appearing during the fade. The host is made visible
        // again so its new content draws beneath the overlay, and the fade waits for the next
        // pre-draw.
        if (overlay.active && !overlay.hiding) {
            overlay.hiding = true;
            host.removeCallbacks(overlay.showRunnable);
            host.setVisibility(View.VISIBLE);
            overlay.pendingAnimation = OneShotPreDrawListener.add(
                    host,
                    new TransitionTask(overlay, 0)
            );
        }
        switcher.refreshView();
    }

    /**
     * Checks the root view tag of the fragment and then each parent in turn, and returns null when
     * none holds a JaldaVik.
     */
    public static JaldaVik fromFragment(Fragment fragment) {
        Fragment current = fragment;
        while (current != null) {
            final View view = current.getView();
            final Object tag = view != null
                    ? view.getTag(R.id.managementPlaylistSelector)
                    : null;
            if (tag instanceof JaldaVik) {
                return (JaldaVik) tag;
            }
            current = current.getParentFragment();
        }
        return null;
    }

    public void captureSnapshot(long userId, long playlistId) {
        if (!isActive()) {
            return;
        }
        // When a new target arrives while the overlay is up, reset drops the old snapshot and
        // clears active, so a fresh snapshot is built below.
        if (overlay.active
                && (selectedId != userId || selectedPage != playlistId)) {
            overlay.reset();
        }
        if (selectedId != userId || selectedPage != playlistId) {
            focusedIndex = -1;
        }
        selectedId = userId;
        selectedPage = playlistId;
        // Moves focus to the selector before the container's descendants are blocked and hidden.
        if (container.hasFocus()) {
            selectorView.requestFocus();
        }
        final ViewGroup host = overlay.host;
        // A repeat call for the same target stops here and leaves the existing overlay in place.
        if (overlay.active) {
            return;
        }
        overlay.active = true;
        // reset restores these saved values.
        overlay.savedFocusability = host.getDescendantFocusability();
        overlay.savedImportance = host.getImportantForAccessibility();
        host.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        host.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        // A snapshot needs a parent to hold the overlay and a laid-out size. Without them the host
        // is still blocked and made invisible, but no snapshot is shown.
        if (host.getParent() instanceof ViewGroup && host.getWidth() > 0 && host.getHeight() > 0) {
            overlay.overlayParent = (ViewGroup) host.getParent();
            overlay.overlayView = LayoutInflater.from(host.getContext())
                    .inflate(
                            R.layout.view_management_playlist_loading,
                            overlay.overlayParent,
                            false
                    );
            final ImageView image = (ImageView) overlay.overlayView.findViewById(R.id.managementPlaylistSnapshot);
            // If the bitmap cannot be created or drawn, the image stays empty but the overlay is
            // still added.
            try {
                // Caps the longer side at 1280 pixels. For a 1920x1080 host the scale is 1280/1920
                // = 0.667, giving a 1280x720 bitmap; hosts up to 1280 keep a scale of 1.
                final float scale = Math.min(
                        1f,
                        1280f / Math.max(host.getWidth(), host.getHeight())
                );
                final Bitmap bitmap = Bitmap.createBitmap(
                        Math.max(1, Math.round(host.getWidth() * scale)),
                        Math.max(1, Math.round(host.getHeight() * scale)),
                        Bitmap.Config.ARGB_8888
                );
                final Canvas canvas = new Canvas(bitmap);
                canvas.scale(scale, scale);
                host.draw(canvas);
                image.setImageBitmap(bitmap);
            } catch (RuntimeException | OutOfMemoryError ignored) {
            }
            // Views added to a ViewGroupOverlay are not laid out by their parent, so this one is
            // measured and placed over the host's bounds by hand.
            overlay.overlayView.measure(
                    View.MeasureSpec.makeMeasureSpec(host.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(host.getHeight(), View.MeasureSpec.EXACTLY)
            );
            overlay.overlayView.layout(
                    host.getLeft(),
                    host.getTop(),
                    host.getRight(),
                    host.getBottom()
            );
            overlay.overlayParent.getOverlay().add(overlay.overlayView);
            // The loading indicator and dimming wait 250 ms, so a switch that finishes sooner
            // never shows them.
            host.postDelayed(overlay.showRunnable, 250L);
        }
        // INVISIBLE keeps the host's space in the layout while the overlay covers it.
        host.setVisibility(View.INVISIBLE);
    }

    public void refreshView() {
        if (!isActive()) {
            return;
        }
        final long activeId = playlistStore.getActivePlaylistId();
        PlaylistEntity active = (PlaylistEntity) playlistStore.mappedPlaylistId.getValue();
        // The mapped playlist is used only when its id matches the active id. Otherwise the list
        // is searched, and a miss falls back to the "no active playlist" text.
        if (active == null || active.getPlaylistId() != activeId) {
            active = null;
            for (final Object item : playlists) {
                final PlaylistEntity playlist = (PlaylistEntity) item;
                if (playlist != null && playlist.getPlaylistId() == activeId) {
                    active = playlist;
                    break;
                }
            }
        }
        final String name = active != null
                ? displayName(active)
                : fragment.getString(
                R.string.profile_selection_no_active_playlist
        );
        nameView.setText(name);
        selectorView.setContentDescription(
                fragment.getString(
                        R.string.player_navigator_playlist_format,
                        nameView.getText()
                )
        );
        selectorView.setEnabled(true);
        selectorView.setFocusable(true);
        // With one playlist the selector is not clickable and the chevron is invisible. With two
        // playlists during loading the chevron shows but clicks are off. INVISIBLE keeps the
        // chevron's space.
        selectorView.setClickable(!loading && playlists.size() > 1);
        selectorView.findViewById(R.id.managementPlaylistChevron)
                .setVisibility(playlists.size() > 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A name of "  News " becomes "News". A null or blank name becomes the default text formatted
     * with the playlist id.
     */
    public String displayName(PlaylistEntity playlist) {
        final String name = playlist.getName();
        return name != null && !name.trim().isEmpty()
                ? name.trim()
                : fragment.getString(
                R.string.text_playlist_default,
                playlist.getPlaylistId()
        );
    }

    @Override public void onStop(LifecycleOwner owner) {
        final AlertDialog dialog = popup;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override public void onDestroy(LifecycleOwner owner) {
        // isActive is read before destroyed is set because it checks destroyed. The saved result
        // decides whether the selector is still this instance's to clear.
        final boolean activeSelector = isActive();
        destroyed = true;
        final AlertDialog dialog = popup;
        if (dialog != null) {
            dialog.dismiss();
        }
        overlay.reset();
        // The container tag is always cleared. The selector is only reset when this instance still
        // owns it, so a newer instance keeps its listeners and tag.
        container.setTag(R.id.managementPlaylistSelector, null);
        if (activeSelector) {
            selectorView.setOnClickListener(null);
            selectorView.setOnKeyListener(null);
            selectorView.setTag(R.id.managementPlaylistSelector, null);
            selectorView.setVisibility(View.GONE);
        }
    }

    /**
     * Puts focus back on the selector once the playlist popup has closed (DismissListener kind 1
     * posts this). Nothing happens if this instance no longer owns the selector or the fragment's
     * view is gone.
     */
    public void show() {
        if (isActive() && fragment.getView() != null && selectorView.isFocusable()) {
            selectorView.requestFocus();
        }
    }

    /**
     * True until onDestroy, and only while the selector's tag still refers to this instance.
     */
    public boolean isActive() {
        return !destroyed
                && selectorView.getTag(R.id.managementPlaylistSelector) == this;
    }

}
