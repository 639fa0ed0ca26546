/*
 * Gathers static helpers for a TV player's overlay UI, plus a small instance whose kind changes
 * only toString. Visibility checks and hide/show routines decide which overlay panels count as
 * open and keep hidden ones out of D-pad focus and accessibility. setupFocusChain links the
 * visible control buttons to each other and to a progress bar, and moves focus off a control that
 * can no longer hold it. Other helpers restyle a side panel once per appearance signature, open a
 * GET connection, fetch or create a Keystore HMAC key, and build a HomeLaunchTarget by picking,
 * from several ids where -1 means unset, the first one that is set.
 */
package app.epg;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

import kotlin.text.Regex;

import app.epg3.EpgFragmentCallback;
import app.epg3.EpgRefresher;
import app.epg3.MultiActionClickListener;

import app.core.NavigatorAppearance;
import app.core.ScrollEdgeFade;

import app.playback.HomeLaunchTarget;
import app.playback.IndexedItem;
import app.playback.PlayerOverlayViews;
import app.playback.SidePanelViews;

import app.misc.HttpResponse;
import app.error.ExceptionThrowers;
import app.smb.SmbDecoder;
import io.reactivex.functions.Consumer;

public class TvHelper {
    public static TvHelper instance;
    /**
     * Only kind 22 changes behaviour in the code here, giving a fixed toString; other values fall
     * back to Object's form.
     */
    public final int kind;


    @Override
    public String toString() {
        switch (this.kind) {
            case 22:
                return "EmptyConsumer";
            default:
                return super.toString();
        }
    }

    public TvHelper(int kind) {
        this.kind = kind;
    }

    public static boolean isPrimaryVisible(PlayerOverlayViews bindings) {
        // True only while the channel history layout is non-null and visible.
        return needsProgramList2(bindings.channelHistoryLayout);
    }

    public static boolean hasVisibleOverlay(PlayerOverlayViews bindings) {
        // The program info layout counts as an open overlay in addition to every panel checked by
        // hasVisibleRow.
        return needsProgramList2(bindings.programInfoLayout) || hasVisibleRow(bindings);
    }

    public static boolean hasVisibleRow(PlayerOverlayViews bindings) {
        return needsProgramList2(bindings.programListLayout) || needsProgramList2(bindings.channelHistoryLayout) || needsProgramList2(bindings.favoritesPanelLayout) || needsProgramList2(bindings.channelNavigatorPanel) || needsProgramList2(bindings.navigatorDetailsPanel) || needsProgramList2(bindings.multiTile2) || needsProgramList2(bindings.multiTile3) || needsProgramList2(bindings.multiTile4) || needsProgramList2(bindings.multiScreenWarning);
    }

    /**
     * Visibility 0 is View.VISIBLE, so INVISIBLE and GONE views and null views all give false.
     */
    public static boolean needsProgramList2(View view) {
        return view != null && view.getVisibility() == 0;
    }

    /**
     * Besides hiding the view, this strips focus, clicks and accessibility from it and its whole
     * subtree, so D-pad navigation cannot land inside a hidden panel.
     */
    public static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
            view.setClickable(false);
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            if (view instanceof ViewGroup) {
                ((ViewGroup)view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
        }
    }

    /**
     * Restores visibility, accessibility and descendant focus only; the view's own focusable and
     * clickable flags set false by hideView are left unchanged.
     */
    public static void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            if (view instanceof ViewGroup) {
                ((ViewGroup)view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }
    }

    public static void setupFocusChain(PlayerOverlayViews bindings) {
        View qualityButton = bindings.qualityButton;
        View bottomProgress = bindings.exoProgress;
        View programProgress = bindings.programProgress;

        // Insertion order is the on-screen left-to-right order used for the left/right links and
        // for the nearest-neighbour search further down.
        ArrayList<View> allButtons = new ArrayList<>();
        addViewWithId(qualityButton, allButtons);
        addViewWithId(bindings.audioOffsetButton, allButtons);
        addViewWithId(bindings.historyButton, allButtons);
        addViewWithId(bindings.favoritesButton, allButtons);
        addViewWithId(bindings.recordButton, allButtons);
        addViewWithId(bindings.restartProgramButton, allButtons);
        addViewWithId(bindings.rewindButton, allButtons);
        addViewWithId(bindings.playPauseButton, allButtons);
        addViewWithId(bindings.fastForwardButton, allButtons);
        addViewWithId(bindings.liveButton, allButtons);
        addViewWithId(bindings.epgButton, allButtons);
        addViewWithId(bindings.vodButton, allButtons);
        addViewWithId(bindings.multiScreenButton, allButtons);
        addViewWithId(bindings.settingsButton, allButtons);

        ArrayList<View> visibleButtons = new ArrayList<>();
        for (View btn : allButtons) {
            if (isFocusableVisible(btn)) {
                visibleButtons.add(btn);
            }
        }

        // Up from any button goes to the program progress bar if it can take focus, otherwise the
        // bottom player progress bar; -1 means neither can, and then no up link is set.
        View programProgressActual = isFocusableVisible(programProgress) ? programProgress : (isFocusableVisible(bottomProgress) ? bottomProgress : null);
        int programProgressId = programProgressActual != null ? programProgressActual.getId() : -1;

        for (int i = 0; i < visibleButtons.size(); i++) {
            View current = visibleButtons.get(i);
            // The first button's left link and the last button's right link point to themselves,
            // so focus stops at the row ends instead of leaving it.
            View leftTarget = (i > 0) ? visibleButtons.get(i - 1) : current;
            View rightTarget = (i < visibleButtons.size() - 1) ? visibleButtons.get(i + 1) : current;
            
            current.setNextFocusLeftId(leftTarget.getId());
            current.setNextFocusRightId(rightTarget.getId());
            if (programProgressId != -1) {
                current.setNextFocusUpId(programProgressId);
            }
        }

        View downwardProgressActual = isFocusableVisible(programProgress) ? programProgress : (isFocusableVisible(bottomProgress) ? bottomProgress : null);
        if (downwardProgressActual != null) {
            View bestButton = null;
            // This order differs from the row order: it ranks which button receives focus when
            // moving down from the progress bar, with play/pause first.
            View[] priorityButtons = {
                bindings.playPauseButton,
                bindings.rewindButton,
                bindings.fastForwardButton,
                bindings.restartProgramButton,
                bindings.recordButton,
                bindings.favoritesButton,
                bindings.historyButton,
                bindings.audioOffsetButton,
                bindings.qualityButton,
                bindings.liveButton,
                bindings.epgButton,
                bindings.vodButton,
                bindings.multiScreenButton,
                bindings.settingsButton
            };
            for (View btn : priorityButtons) {
                if (isFocusableVisible(btn)) {
                    bestButton = btn;
                    break;
                }
            }
            // -1 equals View.NO_ID, which clears any earlier down link when no button can take
            // focus.
            downwardProgressActual.setNextFocusDownId(bestButton != null ? bestButton.getId() : -1);
        }

        if (visibleButtons.isEmpty()) return;

        View selected = bindings.root.findFocus();
        View container = bindings.controlsContainer;
        if (selected == null || container == null) return;

        View cursor = selected;
        boolean isChildOfControls = false;
        // Walks up the parent chain; it ends on the container if the focused view is the container
        // or lies inside it, or on null once the root is passed.
        while (cursor != null && cursor != container) {
            ViewParent parent = cursor.getParent();
            cursor = parent instanceof View ? (View) parent : null;
        }
        isChildOfControls = cursor == container;
        // Focus is moved only when it sits inside the controls and the focused view has just
        // become hidden, disabled or unfocusable.
        if (!isChildOfControls || isFocusableVisible(selected)) return;

        int selectedId = selected.getId();
        int indexInFull = -1;
        for (int i = 0; i < allButtons.size(); i++) {
            if (allButtons.get(i).getId() == selectedId) {
                indexInFull = i;
                break;
            }
        }

        View target = null;
        // A focused view inside the controls that is not one of the listed buttons, such as a
        // progress bar, sends focus to the first visible button.
        if (indexInFull < 0) {
            target = visibleButtons.get(0);
        } else {
            // Searches outward from the old position, trying the right side before the left at
            // each distance. Example: focus on index 3, index 4 hidden, index 2 visible: offset 1
            // checks 4 and fails, then picks 2.
            for (int offset = 1; offset < allButtons.size(); offset++) {
                int nextIdx = indexInFull + offset;
                if (nextIdx < allButtons.size()) {
                    View candidate = allButtons.get(nextIdx);
                    if (isFocusableVisible(candidate)) {
                        target = candidate;
                        break;
                    }
                }
                int prevIdx = indexInFull - offset;
                if (prevIdx >= 0) {
                    View candidate = allButtons.get(prevIdx);
                    if (isFocusableVisible(candidate)) {
                        target = candidate;
                        break;
                    }
                }
            }
            if (target == null) {
                target = visibleButtons.get(0);
            }
        }
        if (target != null) {
            target.requestFocus();
        }
    }

    public static void addViewWithId(View view, ArrayList<View> list) {
        // Views without an id are skipped because the focus links refer to ids.
        if (view != null && view.getId() != View.NO_ID) {
            list.add(view);
        }
    }

    public static boolean isFocusableVisible(View view) {
        // isShown also requires every ancestor to be visible, so a button inside a hidden
        // container fails this check.
        return view != null && view.getId() != View.NO_ID && view.isShown() && view.isEnabled() && view.isFocusable();
    }

    public static void applyAppearance(SidePanelViews bindings) {
        View panel = bindings.panelRoot;
        ProgressBar progress = bindings.loadingIndicator;

        // The signature stored in a view tag lets the restyle run once; later calls with the same
        // signature return early until the appearance settings produce a different value.
        int sig = NavigatorAppearance.getAppearanceSignature(panel.getContext());
        Object existing = panel.getTag(R.id.tag_player_appearance_signature);
        if (existing instanceof Integer && ((Integer) existing) == sig) return;

        Drawable bg = NavigatorAppearance.createVariantDrawable(panel.getContext(), 4, 0.0f);
        panel.setBackground(bg);
        NavigatorAppearance.applyTextStyleFont(bindings.titleView);
        NavigatorAppearance.applyTextStyleFont(bindings.emptyMessageView);

        RecyclerView list = bindings.recyclerView;
        if (list != null) ScrollEdgeFade.applyFadingEdge(list, 40.0f, NavigatorAppearance.getPanelPrimaryColor(
                panel.getContext(), NavigatorAppearance.getPanelStyle(panel.getContext())));

        if (progress != null) {
            int color = NavigatorAppearance.getFocusColor(panel.getContext());
            // Rebuilding the colour from its red, green and blue parts drops the alpha, so the
            // spinner tint is always fully opaque.
            progress.setIndeterminateTintList(ColorStateList.valueOf(Color.rgb(
                    Color.red(color), Color.green(color), Color.blue(color))));
        }
        panel.invalidate();
        // The tag is written only after all styling steps have run, so an exception partway
        // through leaves the panel to be restyled on the next call.
        panel.setTag(R.id.tag_player_appearance_signature, sig);
    }

    public static void setViewEnabled(View view, boolean enabled) {
        if (view == null) return;
        view.setEnabled(enabled);
        view.setClickable(enabled);
        view.setFocusable(enabled);
        // Disabled views stay visible but dimmed to 45% opacity as well as losing clicks and
        // focus.
        view.setAlpha(enabled ? 1f : 0.45f);
    }

    /**
     * Returns the first argument that is not -1. Example: firstNotUnset(-1, 7, 3) gives 7; no
     * arguments, or all -1, give -1.
     */
    public static long firstNotUnset(long... candidates) {
        for (long c : candidates) {
            if (c != -1) return c;
        }
        return -1;
    }

    public static HttpResponse openHttpConnection(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        // connect throws IOException on network failure; on success the open connection is handed
        // to HttpResponse and not disconnected here.
        connection.connect();
        return new HttpResponse(connection);
    }

    public static SecretKey getOrCreateSecretKey(String keyAlias) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // A null password suits Android Keystore entries, whose key material stays inside the
        // keystore.
        Key existingKey = keyStore.getKey(keyAlias, null);
        if (existingKey instanceof SecretKey) {
            return (SecretKey) existingKey;
        }
        // An entry under the alias that is not a secret key, such as a key pair, is deleted so a
        // new HMAC key can take its place.
        if (keyStore.containsAlias(keyAlias)) {
            keyStore.deleteEntry(keyAlias);
        }
        KeyGenerator generator = KeyGenerator.getInstance("HmacSHA256", "AndroidKeyStore");
        // The generated key can only sign and verify with SHA-256 and needs no user authentication
        // before use.
        generator.init(new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY).setDigests("SHA-256").setUserAuthenticationRequired(false).build());
        return generator.generateKey();
    }

    public static HomeLaunchTarget createProgramItem(ChaineTVEntity channel, GroupEntity group, long lastViewedPlaylistId, long favoritesPlaylistId, long multiPlaylistId, long currentPlaylistId, long groupIdToMatch, String fallbackTitle, EpgFragmentCallback epgFragmentCallback, ExceptionThrowers exceptionThrowers, EpgFragmentCallback programInfoFragmentCallback) {
        int targetChannelId = channel.id;
        // Each id takes its first set candidate. Example: channel.playlistId -1,
        // lastViewedPlaylistId 12 gives 12 regardless of multiPlaylistId.
        long currentPlaylistIdVal = firstNotUnset(channel.playlistId, lastViewedPlaylistId, multiPlaylistId);
        long scope = firstNotUnset(channel.sourceId, favoritesPlaylistId, currentPlaylistId);
        long channelGroupId = group != null ? group.getId() : -1;
        // Without a usable group id, fall back to the channel's own positive id
        if (!matchesGroup(channelGroupId, groupIdToMatch) && channelGroupId <= 0) {
            // Traced: with no group, channelGroupId is -1; unless groupIdToMatch is -1, it does
            // not match, so a lastSeen of 5 makes it 5, and a null or non-positive lastSeen leaves
            // -1.
            channelGroupId = channel.lastSeen != null && channel.lastSeen > 0 ? channel.lastSeen : -1;
        }
        long groupPlaylistId = group != null ? group.getPlaylistId() : -1;
        long virtualPlaylistAnchor;
        // This branch is taken unless the group id matches or the group is both custom and
        // all-playlists. It prefers the group's playlist id, then a playlist resolved through the
        // EPG fragment for a positive group id, then the scope.
        if (!matchesGroup(channelGroupId, groupIdToMatch) && (group == null || !group.isCustom() || !group.isAllPlaylists())) {
            if (groupPlaylistId != -1) {
                virtualPlaylistAnchor = groupPlaylistId;
            } else if (channelGroupId > 0) {
                switch (epgFragmentCallback.kind) {
                    case 3:
                    case 5:
                        Regex regex = EpgFragment.Ge;
                        virtualPlaylistAnchor = epgFragmentCallback.fragment.resolveEpgPlaylistId(channelGroupId, scope);
                        break;
                    default:
                        Regex regex2 = EpgFragment.Ge;
                        virtualPlaylistAnchor = epgFragmentCallback.fragment.resolveEpgPlaylistId(channelGroupId, scope);
                        break;
                }
            } else {
                virtualPlaylistAnchor = scope;
            }
        } else {
            // For a matched group, or a custom all-playlists group, the favorites playlist id
            // takes priority over the group's own playlist id.
            virtualPlaylistAnchor = firstNotUnset(favoritesPlaylistId, groupPlaylistId, scope);
        }

        String pInfoTitle;
        switch (exceptionThrowers.kind) {
            case 23:
            case 25:
                Regex regex = EpgFragment.Ge;
                pInfoTitle = EpgFragment.resolveChannelKey(scope, targetChannelId);
                break;
            default:
                Regex regex2 = EpgFragment.Ge;
                pInfoTitle = EpgFragment.resolveChannelKey(scope, targetChannelId);
                break;
        }
        // A null or blank channel key falls back to the channel's numeric id as text.
        String groupTitle = pInfoTitle != null && !pInfoTitle.trim().isEmpty() ? pInfoTitle : String.valueOf(channel.id);
        boolean isBoundGroup = matchesGroup(channelGroupId, groupIdToMatch);
        // A custom group is flagged only when its id is positive and it did not count as the bound
        // group, so the two flags are never both true.
        boolean isCustomGroup = group != null && group.isCustom() && channelGroupId > 0 && !matchesGroup(channelGroupId, groupIdToMatch);
        // The display name comes from the group when there is one, otherwise from the caller's
        // fallback title.
        String pResult = group != null ? programInfoFragmentCallback.fragment.groupDisplayName(group) : fallbackTitle;
        return new HomeLaunchTarget(currentPlaylistIdVal, scope, virtualPlaylistAnchor, channelGroupId, pResult, groupTitle, isBoundGroup, isCustomGroup);
    }

    public static boolean matchesGroup(long groupId, long groupIdToMatch) {
        // -1001 matches any target id, so a group id of -1001 never takes the lastSeen fallback
        // and always counts as bound.
        return groupId == groupIdToMatch || groupId == -1001;
    }

    public static void setClickAction(View view, int position, IndexedItem item, EpgRefresher refresher) {
        if (view != null) {
            // A null view is ignored; otherwise any previous click listener is replaced by one
            // carrying the item, the row position and the fixed mode 5.
            view.setOnClickListener(new MultiActionClickListener(item, refresher, position, 5));
        }
    }

}
