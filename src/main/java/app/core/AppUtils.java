/*
 * Static helpers for a live-TV and VOD app, grouped around a few flows. Premium gating shows
 * either a paywall dialog or an inline player overlay, tracked in static fields so only one of
 * each is live, and reports the outcome through MenuCallback. Text and layout scaling walk view
 * trees and cache each view's original size in tags so repeated scaling does not compound. Startup
 * playback runs findPlaybackTarget or buildPlaybackIntent, then buildPlayerRequest, then
 * buildEpgIntent, and the group and channel loaders recheck premium access at each step. Settings
 * backup turns JSON into an encrypted zip that writeBackupFile stores; readSettingsBackup and
 * restoreSettings reverse it, and the series helpers keep episode, series and history rows
 * consistent.
 */
package app.core;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks2.DismissDialogClickListener;
import app.callbacks2.FocusButtonsRunnable;
import app.common.media.MediaUtils;
import app.epg3.BackgroundTask4;
import app.epg3.ChannelProgramKey;
import app.epg3.DialogClickHandler2;
import app.epg3.DialogClickListener3;
import app.epg3.ChannelEpgRepository;
import app.epg3.GroupSelection;
import app.epg3.VideoPlayerActionTask;
import app.sports.ClickDispatcher;
import app.sports.DialogFocusListener;
import app.sports.KeyDispatcher;
import app.sports.OptionsAdapter;
import app.sync3.GroupSyncScheduler;
import app.binding.LocalBindingManager;
import app.playback.NavigationTarget;
import app.playback.PlaybackMode;
import app.playback.PlaybackParams;
import app.playback.PlaybackRequest;
import app.settings.SettingsBackup;
import app.theme2.ThemeUtils;
import app.timeshift.TimeshiftPrefs;
import common.DialogShowListener;
import ui.DialogUtils;
import activity.windowtracker.BackupParserFactory;
import account.PremiumManager;
import account.SessionManager;
import anim.AnimatorEndListener;
import backup.BackupFile;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import options.OptionCodes;
import session.SyncResult;
import stalker.CatalogRegistry;
import stalker.PlaylistStore;
import stalker.ContentSyncHelper;
import stalker.StalkerUtils;
import state.ClockState;
import app.sync.SyncImporter;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;
import v4.JsonUtil;

import com.google.android.material.button.MaterialButton;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.entity.SerieProgressEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;
import com.albevo.wavetvplayer.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.NoSuchPaddingException;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function2;
import kotlin.math.MathKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.json.JSONException;
import androidx.appcompat.app.AlertDialog;
import lastSession.ActionCodes;
import app.util.ArrayUtils;

/**
 * Holds only static members, so callers use it by class name; the fields below are shared UI state
 * that tie the premium dialog and overlay methods together.
 */
public abstract class AppUtils {
    /**
     * The paywall dialog most recently built by showPremiumSectionGate or showPremiumPaywall; both
     * call dismissPremiumDialog first, so at most one paywall is tracked at a time. Null when none
     * is tracked.
     */
    public static AlertDialog premiumDialog;
    /**
     * Root view of the inline premium overlay added by showPremiumOverlay; dismissOverlay clears
     * it together with overlayActivity and overlayShown on both its success and failure paths.
     */
    public static View overlayView;
    /**
     * Activity whose content view holds overlayView; dismissOverlay needs both this and
     * overlayView to be set before it does anything.
     */
    public static Activity overlayActivity;
    /**
     * Set true only after the overlay is recorded, and false whenever dismissOverlay clears it;
     * isOverlayShowing also requires overlayView to be non-null.
     */
    public static boolean overlayShown;

    /**
     * Trims first, so " MAG " and "Stb" both match; the three accepted aliases are compared
     * without case, and null or blank input gives false.
     */
    public static boolean isStalkerType(String string) {
        String trimmed = trimToNull(string);
        return trimmed != null && ("stalker".equalsIgnoreCase(trimmed) || "mag".equalsIgnoreCase(trimmed) || "stb".equalsIgnoreCase(trimmed));
    }

    /**
     * A null playlist, or one with a null or blank type, gives false.
     */
    public static boolean isStalkerPlaylist(PlaylistEntity playlistEntity) {
        return playlistEntity != null && isStalkerType(playlistEntity.getType());
    }

    /**
     * Ids of zero or below are rejected without a query. A missing row and any runtime failure
     * from the DAO lookup both give false, so callers treat an unreadable playlist as not Stalker.
     */
    public static boolean isStalkerPlaylistId(AppDatabase room, long playlistId) {
        if (playlistId <= 0) {
            return false;
        }
        try {
            return isStalkerPlaylist(room.playlistDao().findByKey(playlistId));
        } catch (RuntimeException unused) {
            return false;
        }
    }

    /**
     * Returns the trimmed text, or null when the input is null or only whitespace; e.g. "  m3u "
     * gives "m3u" and "   " gives null. The type checks here build on it, so padded values still
     * match and blanks match nothing.
     */
    public static String trimToNull(String string) {
        if (string == null) {
            return null;
        }
        String trim = string.trim();
        return !trim.isEmpty() ? trim : null;
    }

    /**
     * True when at least one non-whitespace character is present; null gives false.
     */
    public static boolean isNotBlank(String string) {
        return trimToNull(string) != null;
    }

    /**
     * Accepts the three M3U spellings without case after trimming; null or blank gives false.
     */
    public static boolean isM3uType(String string) {
        String trimToNull = trimToNull(string);
        return trimToNull != null && ("m3u".equalsIgnoreCase(trimToNull) || "m3u_url".equalsIgnoreCase(trimToNull) || "m3u_file".equalsIgnoreCase(trimToNull));
    }

    /**
     * A set type decides on its own: only "id", in any case, counts, so "m3u" with full
     * credentials gives false. Only when the type is null or blank does the check fall back to
     * server URL, username and password all being non-blank.
     */
    public static boolean isXtreamPlaylist(PlaylistEntity playlistEntity) {
        if (playlistEntity == null) {
            return false;
        }
        String trimToNull = trimToNull(playlistEntity.getType());
        return trimToNull != null ? "id".equalsIgnoreCase(trimToNull) : isNotBlank(playlistEntity.getServerUrl()) && isNotBlank(playlistEntity.getUsername()) && isNotBlank(playlistEntity.getPassword());
    }

    /**
     * Remote means Xtream-style by the rule above, or a type in the M3U set; Stalker types fall
     * outside both.
     */
    public static boolean isRemotePlaylist(PlaylistEntity playlistEntity) {
        return isXtreamPlaylist(playlistEntity) || (playlistEntity != null && isM3uType(playlistEntity.getType()));
    }

    /**
     * Whether the playlist gives no VOD details (only Xtream playlists have VOD info); a missing
     * playlist gives none.
     */
    public static boolean hasNoVodInfo(PlaylistEntity playlistEntity) {
        return !isXtreamPlaylist(playlistEntity);
    }

    /**
     * Expects a non-null playlist; a null or empty server URL gives false.
     */
    public static boolean hasServerUrl(PlaylistEntity playlistEntity) {
        return !TextUtils.isEmpty(playlistEntity.getServerUrl());
    }

    /**
     * Maps any spelling to one canonical form: Stalker aliases to "stalker", "id" to "id", M3U
     * aliases to upper-case "M3U", any other text to its trimmed lower-case form, and null or
     * blank to "". Examples: " MAG " gives "stalker", "M3u_File" gives "M3U", " Custom " gives
     * "custom".
     */
    public static String normalizePlaylistType(String type) {
        if (isStalkerType(type)) {
            return "stalker";
        }
        String trimmed = trimToNull(type);
        if ("id".equalsIgnoreCase(trimmed != null ? trimmed.toLowerCase(Locale.US) : "")) {
            return "id";
        }
        if (isM3uType(type)) {
            return "M3U";
        }
        String trimmedType = trimToNull(type);
        if (trimmedType != null) {
            return trimmedType.toLowerCase(Locale.US);
        }
        return "";
    }

    /**
     * Builds a loose comparison key for names: lower case, accents dropped, a trailing counter
     * removed, everything but letters, digits and dots removed, and only the last dot kept. Null
     * stays null and a blank name returns as the empty trimmed string. Traces: "Épisode_12"
     * becomes "episode_12", loses "_12" and yields "episode"; "Mon Film-2.MKV" yields
     * "monfilm2.mkv".
     */
    public static String normalizeName(String name) {
        if (name == null) {
            return null;
        }
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            return trimmed;
        }
        String lower = trimmed.toLowerCase(Locale.ROOT);
        try {
            // NFD splits an accented letter into its base letter plus combining marks, and \p{M}
            // removes the marks, so "é" becomes "e"; if normalizing throws, the lower-cased text
            // is used as it is.
            lower = Normalizer.normalize(lower, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        } catch (Exception e) {
        }
        // The trailing-number rule runs before punctuation is stripped, so only a number right
        // after '.', '_' or '-' at the very end goes: "show-3" and "show" give the same key, while
        // "show3" keeps its digit.
        String cleaned = lower.replaceAll("([._-])\\d+$", "").replaceAll("[^a-z0-9.]+", "");
        // A dot at index 0 is not treated as an extension separator here; the final strip removes
        // it instead.
        int lastDot = cleaned.lastIndexOf('.');
        if (lastDot > 0) {
            // Keep only the last dot, as extension separator
            String base = cleaned.substring(0, lastDot).replace(".", "");
            // An empty extension, from a name ending in a dot, adds nothing, so "abc." is rebuilt
            // as "abc".
            String extension = cleaned.substring(lastDot + 1);
            cleaned = ActionCodes.builderOf(base).append(extension.isEmpty() ? "" : ".".concat(extension)).toString();
        }
        // Removes dots left at either end; e.g. ".hidden" skips the split above and comes out as
        // "hidden".
        return cleaned.replaceAll("^\\.+|\\.+$", "");
    }

    /**
     * Resolves a premium-only action: premium users get onActionComplete at once; otherwise an
     * Activity gets the paywall dialog, and any other context, which cannot host a dialog, gets
     * onCancel2.
     */
    public static void showPremiumGate(Context context, String string, MenuCallback menuCallback) {
        if (PremiumManager.getInstance(context).isPremium()) {
            menuCallback.onActionComplete();
        } else if (context instanceof Activity) {
            showPremiumPaywall((Activity) context, string, menuCallback);
        } else {
            menuCallback.onCancel2();
        }
    }

    /**
     * True only while a tracked dialog exists and is on screen; a dismissed but still referenced
     * dialog gives false.
     */
    public static boolean isPremiumDialogShowing() {
        return premiumDialog != null && premiumDialog.isShowing();
    }

    /**
     * The field is cleared before dismiss() runs, so nothing reached from the dismissal finds the
     * old dialog still tracked; with no dialog, or one already closed, only the field is cleared.
     */
    public static void dismissPremiumDialog() {
        AlertDialog dialog = premiumDialog;
        premiumDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Both the flag and the view must be set for the overlay to count as showing.
     */
    public static boolean isOverlayShowing() {
        return overlayShown && overlayView != null;
    }

    /**
     * Does nothing unless both overlayView and overlayActivity are set. It detaches the overlay
     * from its parent and, when the host is the player, posts a task to its player view; the three
     * tracking fields end cleared on success and on failure alike.
     */
    public static void dismissOverlay() {
        if (overlayView != null && overlayActivity != null) {
            try {
                ViewGroup parent = (ViewGroup) overlayView.getParent();
                if (parent != null) {
                    parent.removeView(overlayView);
                }
                if (overlayActivity instanceof Marker) {
                    Marker overlayMarker = (Marker) overlayActivity;
                    // The cast assumes each Marker host is the video player activity;
                    // showPremiumOverlay makes the same assumption.
                    VideoPlayerActivity player = (VideoPlayerActivity) overlayMarker;
                    View playerView = player.playerView;
                    if (playerView != null) {
                        // Posted to the player view's queue, so the task runs on the UI thread
                        // after this method returns rather than inside it.
                        playerView.post(new VideoPlayerActionTask(player, 4));
                    }
                }
                overlayView = null;
                overlayActivity = null;
                overlayShown = false;
            } catch (Exception exception) {
                if (overlayActivity != null) {
                    overlayActivity.getString(R.string.error_erreur_lors_de_la_fermeture_de_loverlay_premium);
                }
                overlayView = null;
                overlayActivity = null;
                overlayShown = false;
            }
        }
    }

    /**
     * Premium users get onActionComplete immediately. In the player activity the notice is an
     * inline view added over the content; any other activity goes through showPremiumGate and its
     * dialog. The overlay path replaces any earlier overlay, wires the buttons and key handling to
     * menuCallback, records the tracking fields, then quiets the player's own controls.
     */
    public static void showPremiumOverlay(Activity activity, String string, MenuCallback menuCallback) {
        if (PremiumManager.getInstance(activity).isPremium()) {
            menuCallback.onActionComplete();
            return;
        }
        boolean isHost = activity instanceof Marker;
        if (isHost) {
            if (!isHost) {
                menuCallback.onCancel2();
                return;
            }
            // A finishing or destroyed activity gets onCancel2 and no view is created.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                menuCallback.onCancel2();
                return;
            }
            // Removes any earlier overlay first, so the tracking fields describe only the new one.
            dismissOverlay();
            VideoPlayerActivity player = (VideoPlayerActivity) (Marker) activity;
            ViewGroup contentView = (ViewGroup) player.findViewById(android.R.id.content);
            // Without a content root there is nowhere to add the view, so the dialog paywall is
            // used instead.
            if (contentView == null) {
                showPremiumPaywall(activity, string, menuCallback);
                return;
            }
            // Inflated with the content view as parent only for its layout params; it is attached
            // by the addView call below, after its listeners are set.
            View view = LayoutInflater.from(activity).inflate(R.layout.premium_overlay_integrated, contentView, false);
            TextView tvPremiumTitle = (TextView) view.findViewById(R.id.tvPremiumTitle);
            TextView tvPremiumMessage = (TextView) view.findViewById(R.id.tvPremiumMessage);
            Button btnUpgrade = (Button) view.findViewById(R.id.btnUpgrade);
            Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
            Button btnFreeAccess = (Button) view.findViewById(R.id.btnFreeAccess);
            View btnClose = view.findViewById(R.id.btnClose);
            tvPremiumTitle.setText(activity.getString(R.string.text_fonctionnalit_premium));
            // The feature name passed in as string fills the message's format placeholder.
            tvPremiumMessage.setText(String.format(activity.getString(R.string.premium_access_message_format), string));
            // With free access on offer, its button shows and left/right focus alternates between
            // Upgrade and Free Access; otherwise Upgrade's left/right point at itself so focus
            // cannot leave it sideways. Cancel is hidden in both cases.
            if (PremiumManager.getInstance(activity).isFreeAccessAvailable()) {
                btnFreeAccess.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
                btnUpgrade.setNextFocusLeftId(R.id.btnFreeAccess);
                btnUpgrade.setNextFocusRightId(R.id.btnFreeAccess);
                btnFreeAccess.setNextFocusLeftId(R.id.btnUpgrade);
                btnFreeAccess.setNextFocusRightId(R.id.btnUpgrade);
            } else {
                btnFreeAccess.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
                btnUpgrade.setNextFocusLeftId(R.id.btnUpgrade);
                btnUpgrade.setNextFocusRightId(R.id.btnUpgrade);
            }
            // The trailing number selects the listener's branch: the overlay uses 6 and 7, while
            // the two dialogs use 0 to 2 and 3 to 5, so each button reports where it was pressed.
            btnUpgrade.setOnClickListener(new SubscriptionClickListener(activity, menuCallback, 6));
            btnFreeAccess.setOnClickListener(new SubscriptionClickListener(activity, menuCallback, 7));
            // Cancel and Close reach the callback through ActionClickListener2 with different
            // numbers; Close is optional in the layout and gets a listener only when present.
            btnCancel.setOnClickListener(new ActionClickListener2(menuCallback, 3));
            if (btnClose != null) {
                btnClose.setOnClickListener(new ActionClickListener2(menuCallback, 0));
            }
            // Key events on the overlay root go to KeyDispatcher together with the callback and
            // both buttons.
            view.setOnKeyListener(new KeyDispatcher(menuCallback, btnUpgrade, btnFreeAccess, 10));
            // The tracking fields are set before the view is added, matching what dismissOverlay
            // needs to remove it later.
            overlayView = view;
            overlayShown = true;
            overlayActivity = activity;
            contentView.addView(view);
            // With the player's focus lock on, resetOverlayFocus runs in both the series and the
            // non-series case.
            if (player.focusLocked) {
                if (player.isSeries) {
                    player.resetOverlayFocus();
                } else {
                    player.resetOverlayFocus();
                }
            }
            // The player's own overlay and control bar are closed only when their flags say they
            // are up, and hideSubtitlePanel runs unconditionally, so the premium view is left as
            // the layer that responds.
            if (player.controlsVisibleFlag) {
                player.dismissOverlay();
            }
            if (player.controlsShown) {
                player.hideControls();
            }
            player.hideSubtitlePanel(true);
            // The task holding the view and both buttons is posted, so it runs after the newly
            // added view is attached.
            view.post(new BackgroundTask4(view, btnUpgrade, btnFreeAccess, 12));
            return;
        }
        showPremiumGate(activity, string, menuCallback);
    }

    /**
     * Section-level paywall: premium users pass straight through and a non-Activity context gets
     * onCancel2. Otherwise it builds the same dialog as showPremiumPaywall, but titled for a
     * section, with dedicated messages for the favorites and history sections and listener numbers
     * 0 to 2.
     */
    public static void showPremiumSectionGate(Context context, String string, MenuCallback menuCallback) {
        if (PremiumManager.getInstance(context).isPremium()) {
            menuCallback.onActionComplete();
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // A finishing or destroyed activity cannot show a dialog, so the callback is cancelled
            // instead.
            if (activity.isFinishing() || activity.isDestroyed()) {
                menuCallback.onCancel2();
                return;
            }
            // Any earlier paywall is closed and untracked before the new one is built.
            dismissPremiumDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.PremiumDialogStyle);
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_premium_paywall, null);
            TextView tvPaywallTitle = (TextView) view.findViewById(R.id.tvPaywallTitle);
            TextView tvPaywallMessage = (TextView) view.findViewById(R.id.tvPaywallMessage);
            Button btnSubscribe = (Button) view.findViewById(R.id.btnSubscribe);
            Button btnRestorePurchases = (Button) view.findViewById(R.id.btnRestorePurchases);
            Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
            Button btnFreeAccess = (Button) view.findViewById(R.id.btnFreeAccess);
            tvPaywallTitle.setText(activity.getString(R.string.btn_section_premium));
            // The section name is compared without case to the localized favorites and history
            // labels; e.g. the favorites label picks premium_favoris_message, while any other name
            // such as "Sports" is put into premium_section_access_format.
            String premiumMessage = activity.getString(R.string.favoris).equalsIgnoreCase(string) ? activity.getString(R.string.premium_favoris_message) : activity.getString(R.string.historique).equalsIgnoreCase(string) ? activity.getString(R.string.premium_historique_message) : String.format(activity.getString(R.string.premium_section_access_format), string);

            tvPaywallMessage.setText(premiumMessage);
            boolean trialAvailable = PremiumManager.getInstance(activity).isFreeAccessAvailable();
            PremiumManager.getInstance(activity);
            // Restore Purchases is hidden whenever the layout has it, though it still gets focus
            // ids and a click listener below.
            if (btnRestorePurchases != null) {
                btnRestorePurchases.setVisibility(View.GONE);
            }
            if (trialAvailable) {
                btnFreeAccess.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
                btnSubscribe.setNextFocusLeftId(R.id.btnFreeAccess);
                btnSubscribe.setNextFocusRightId(R.id.btnFreeAccess);
                btnFreeAccess.setNextFocusLeftId(R.id.btnSubscribe);
                btnFreeAccess.setNextFocusRightId(R.id.btnSubscribe);
            } else {
                btnFreeAccess.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
                btnSubscribe.setNextFocusLeftId(R.id.btnSubscribe);
                btnSubscribe.setNextFocusRightId(R.id.btnSubscribe);
            }
            // Runs after the branch above and rewrites Subscribe's and Free Access's left/right
            // targets, so the final sideways moves are setFocusChain's: Subscribe to itself, Free
            // Access back to Subscribe.
            setFocusChain(btnSubscribe, btnRestorePurchases, btnFreeAccess, trialAvailable);
            builder.setView(view);
            builder.setCancelable(true);
            // DialogUtils.setupDialog gets the dialog together with a DialogFocusListener built
            // with 4 here and with 3 in showPremiumPaywall.
            DialogFocusListener focusListener = new DialogFocusListener(4);
            AlertDialog dialog = builder.create();
            DialogUtils.setupDialog(dialog, focusListener);
            // Tracked before any listener is attached, so dismissPremiumDialog can reach it as
            // soon as it exists.
            premiumDialog = dialog;
            btnSubscribe.setOnClickListener(new SubscriptionClickListener(activity, menuCallback, 0));
            if (btnRestorePurchases != null) {
                btnRestorePurchases.setOnClickListener(new SubscriptionClickListener(activity, menuCallback, 1));
            }
            btnFreeAccess.setOnClickListener(new SubscriptionClickListener(activity, menuCallback, 2));
            btnCancel.setOnClickListener(new ActionClickListener2(menuCallback, 1));
            // The dismiss callback also gets menuCallback, so closing the dialog without pressing
            // a button still reaches the caller through DialogDismissListener.
            DialogUtils.setDismissCallback(premiumDialog, new DialogDismissListener(menuCallback, 0));
            // A transparent background lets the layout's own background show; screen-on and
            // dim-behind are set; both focus-blocking flags are cleared so the window takes key
            // events; the soft keyboard starts hidden. A null window skips all of this.
            Window window = premiumDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0));
                int windowFlags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setFlags(windowFlags, windowFlags);
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
            // Shown before the focus task is posted, so the buttons are in an attached window when
            // it runs.
            premiumDialog.show();
            btnSubscribe.post(new FocusButtonsRunnable(btnSubscribe, btnFreeAccess, 3));
            return;
        }
        menuCallback.onCancel2();
    }

    /**
     * Feature-level paywall with the same layout, focus rules and window setup as
     * showPremiumSectionGate; it differs in title, message format, listener numbers 3 to 5 and
     * DialogFocusListener 3. A null, finishing or destroyed activity gets onCancel2 and no dialog.
     */
    public static void showPremiumPaywall(Activity activity, String string, MenuCallback menuCallback) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            menuCallback.onCancel2();
            return;
        }
        dismissPremiumDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.PremiumDialogStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_premium_paywall, null);
        TextView tvPaywallTitle = (TextView) view.findViewById(R.id.tvPaywallTitle);
        TextView tvPaywallMessage = (TextView) view.findViewById(R.id.tvPaywallMessage);
        Button btnSubscribe = (Button) view.findViewById(R.id.btnSubscribe);
        Button btnRestorePurchases = (Button) view.findViewById(R.id.btnRestorePurchases);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        Button btnFreeAccess = (Button) view.findViewById(R.id.btnFreeAccess);
        tvPaywallTitle.setText(activity.getString(R.string.text_fonctionnalit_premium));
        // The feature name fills the placeholder of this dialog's own message format.
        tvPaywallMessage.setText(String.format(activity.getString(R.string.premium_access_message_format_wave), string));
        boolean trialAvailable = PremiumManager.getInstance(activity).isFreeAccessAvailable();
        PremiumManager.getInstance(activity);
        if (btnRestorePurchases != null) {
            btnRestorePurchases.setVisibility(View.GONE);
        }
        if (trialAvailable) {
            btnFreeAccess.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.GONE);
            btnSubscribe.setNextFocusLeftId(R.id.btnFreeAccess);
            btnSubscribe.setNextFocusRightId(R.id.btnFreeAccess);
            btnFreeAccess.setNextFocusLeftId(R.id.btnSubscribe);
            btnFreeAccess.setNextFocusRightId(R.id.btnSubscribe);
        } else {
            btnFreeAccess.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            btnSubscribe.setNextFocusLeftId(R.id.btnSubscribe);
            btnSubscribe.setNextFocusRightId(R.id.btnSubscribe);
        }
        setFocusChain(btnSubscribe, btnRestorePurchases, btnFreeAccess, trialAvailable);
        builder.setView(view);
        builder.setCancelable(true);
        DialogFocusListener focusListener = new DialogFocusListener(3);
        AlertDialog dialog = builder.create();
        DialogUtils.setupDialog(dialog, focusListener);
        premiumDialog = dialog;
        btnSubscribe.setOnClickListener(new SubscriptionClickListener(activity, menuCallback, 3));
        if (btnRestorePurchases != null) {
            btnRestorePurchases.setOnClickListener(new SubscriptionClickListener(activity, menuCallback, 4));
        }
        btnFreeAccess.setOnClickListener(new SubscriptionClickListener(activity, menuCallback, 5));
        btnCancel.setOnClickListener(new ActionClickListener2(menuCallback, 2));
        DialogUtils.setDismissCallback(premiumDialog, new DialogDismissListener(menuCallback, 1));
        Window window = premiumDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            int windowFlags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setFlags(windowFlags, windowFlags);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        premiumDialog.show();
        btnSubscribe.post(new FocusButtonsRunnable(btnSubscribe, btnFreeAccess, 4));
    }

    /**
     * Shows a two-button notice when the free trial was already used: the positive button goes to
     * ClickDispatcher and the negative one to DismissDialogClickListener. A null, finishing or
     * destroyed activity shows nothing, and any exception while building or showing is swallowed,
     * so the caller carries on unaffected.
     */
    public static void showTrialAlreadyUsed(Activity activity) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            try {
                ClickDispatcher onClickListener = new ClickDispatcher(activity, 11);
                DismissDialogClickListener listener2 = new DismissDialogClickListener(5);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.PremiumDialogStyle).setTitle(activity.getString(R.string.trial_already_used_title)).setMessage(activity.getString(R.string.trial_already_used_message)).setPositiveButton(activity.getString(R.string.ui_sabonner), onClickListener).setNegativeButton(activity.getString(R.string.trial_cancel_button), listener2);
                AlertDialog dialog = builder.create();
                DialogUtils.setupDialog(dialog, null);
                dialog.show();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Sets D-pad targets by view id for the paywall buttons; nothing changes when Subscribe is
     * null. Subscribe's left/right stay on itself and down goes to Free Access only when a trial
     * is available; Restore points left/right to Subscribe; Free Access sends all four directions
     * back to Subscribe. With trialAvailable false, down on Subscribe stays on Subscribe.
     */
    public static void setFocusChain(Button btnSubscribe, Button btnRestorePurchases, Button btnFreeAccess, boolean trialAvailable) {
        if (btnSubscribe != null) {
            btnSubscribe.setNextFocusLeftId(R.id.btnSubscribe);
            btnSubscribe.setNextFocusRightId(R.id.btnSubscribe);
            btnSubscribe.setNextFocusDownId(trialAvailable ? R.id.btnFreeAccess : R.id.btnSubscribe);
            if (btnRestorePurchases != null) {
                btnRestorePurchases.setNextFocusLeftId(R.id.btnSubscribe);
                btnRestorePurchases.setNextFocusRightId(R.id.btnSubscribe);
                btnRestorePurchases.setNextFocusDownId(trialAvailable ? R.id.btnFreeAccess : R.id.btnRestorePurchases);
            }
            if (btnFreeAccess != null) {
                btnFreeAccess.setNextFocusLeftId(R.id.btnSubscribe);
                btnFreeAccess.setNextFocusRightId(R.id.btnSubscribe);
                btnFreeAccess.setNextFocusUpId(R.id.btnSubscribe);
                btnFreeAccess.setNextFocusDownId(R.id.btnSubscribe);
            }
        }
    }

    /**
     * Toggle animation that swaps a button's label and icon mid-press. Two tracks run together:
     * scale 1.0 to 0.85 in 116 ms then back to 1.0 with overshoot in 233 ms, 349 ms in all, and
     * alpha 1.0 to 0.7 and back in 100 ms each. A null button does nothing.
     */
    public static void animateButtonText(MaterialButton materialButton, boolean checked, int labelRes, int checkedLabelRes, int iconRes, int checkedIconRes) {
        if (materialButton != null) {
            Context context = materialButton.getContext();
            // checked picks the second resource of each pair: checked true uses checkedLabelRes
            // and checkedIconRes, false uses labelRes and iconRes.
            String string = context.getString(checked ? checkedLabelRes : labelRes);
            int targetIconResId = checked ? checkedIconRes : iconRes;
            ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(materialButton, "scaleX", 1.0f, 0.85f);
            ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(materialButton, "scaleY", 1.0f, 0.85f);
            scaleDownX.setDuration(116);
            scaleDownY.setDuration(116);

            AnimatorSet scaleDownSet = new AnimatorSet();
            scaleDownSet.playTogether(scaleDownX, scaleDownY);
            scaleDownSet.setInterpolator(new AccelerateDecelerateInterpolator());
            // The listener holding the new icon id is attached to the scale-down set, so it fires
            // when that 116 ms phase ends.
            scaleDownSet.addListener(new IconResetListener(materialButton, targetIconResId));

            ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(materialButton, "scaleX", 0.85f, 1.0f);
            ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(materialButton, "scaleY", 0.85f, 1.0f);
            scaleUpX.setDuration(233);
            scaleUpY.setDuration(233);
            // An overshoot tension of 2.5 carries the scale past 1.0 before it settles back, which
            // gives the bounce.
            scaleUpX.setInterpolator(new OvershootInterpolator(2.5f));
            scaleUpY.setInterpolator(new OvershootInterpolator(2.5f));

            AnimatorSet scaleUpSet = new AnimatorSet();
            scaleUpSet.playTogether(scaleUpX, scaleUpY);

            AnimatorSet scaleSequence = new AnimatorSet();
            scaleSequence.playSequentially(scaleDownSet, scaleUpSet);

            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(materialButton, "alpha", 1.0f, 0.7f);
            fadeOut.setDuration(100);
            // The listener holding the new label is attached to the fade-out, which ends at 100 ms
            // while the button is at its dimmest.
            fadeOut.addListener(new AnimatorEndListener(materialButton, string, false, 6));

            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(materialButton, "alpha", 0.7f, 1.0f);
            fadeIn.setDuration(100);

            AnimatorSet crossfadeSet = new AnimatorSet();
            crossfadeSet.playSequentially(fadeOut, fadeIn);

            AnimatorSet animatorSet = new AnimatorSet();
            // Both tracks start at once, so the label change lands before the icon change, at 100
            // ms against 116 ms.
            animatorSet.playTogether(scaleSequence, crossfadeSet);
            animatorSet.start();
        }
    }

    /**
     * Feedback for a favorite toggle. favorite true plays a bounce: shrink to 0.9 in 100 ms, then
     * 0.9 to 1.15 to 1.0 over 400 ms with overshoot 3.0. favorite false plays a dip: alpha 1.0 to
     * 0.6 in 150 ms, then back in 200 ms. FavoriteButtonListener, with 0 or 1, fires when the
     * first phase ends.
     */
    public static void animateButtonPress(MaterialButton materialButton, boolean favorite) {
        if (materialButton != null) {
            if (favorite) {
                Context context = materialButton.getContext();
                ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(materialButton, "scaleX", 1.0f, 0.9f);
                ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(materialButton, "scaleY", 1.0f, 0.9f);
                scaleDownX.setDuration(100);
                scaleDownY.setDuration(100);
                AnimatorSet pressDownSet = new AnimatorSet();
                pressDownSet.playTogether(scaleDownX, scaleDownY);
                pressDownSet.addListener(new FavoriteButtonListener(materialButton, context, 0));

                ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(materialButton, "scaleX", 0.9f, 1.15f, 1.0f);
                ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(materialButton, "scaleY", 0.9f, 1.15f, 1.0f);
                scaleUpX.setDuration(400);
                scaleUpY.setDuration(400);
                scaleUpX.setInterpolator(new OvershootInterpolator(3.0f));
                scaleUpY.setInterpolator(new OvershootInterpolator(3.0f));
                AnimatorSet releaseSet = new AnimatorSet();
                releaseSet.playTogether(scaleUpX, scaleUpY);

                AnimatorSet bounceSequence = new AnimatorSet();
                bounceSequence.playSequentially(pressDownSet, releaseSet);
                bounceSequence.start();
            } else {
                Context context = materialButton.getContext();
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(materialButton, "alpha", 1.0f, 0.6f);
                fadeOut.setDuration(150);
                fadeOut.addListener(new FavoriteButtonListener(materialButton, context, 1));

                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(materialButton, "alpha", 0.6f, 1.0f);
                fadeIn.setDuration(200);
                fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());

                AnimatorSet fadeSequence = new AnimatorSet();
                fadeSequence.playSequentially(fadeOut, fadeIn);
                fadeSequence.start();
            }
        }
    }

    /**
     * Runs the task only when z is true; the tasks passed in by applyPlayerSettings are built on
     * every call but run only when their condition holds.
     */
    public static void runIf(Runnable runnable, boolean z) {
        if (z) {
            runnable.run();
        }
    }

    /**
     * Brings player settings in line with the premium state in two stages. First, under the
     * store's lock, each option of ActionCodes.values(2) gets its imported key set to
     * premium-and-enabled, with enabled defaulting to true, writing only changed keys in one
     * batch. Then, for non-premium users only, each premium player option that differs from its
     * default is reset by a numbered SettingsResetTask, both decoder settings go back to "auto",
     * and the auto-wake and timeshift flags get d_2 tasks 9 and 10.
     */
    public static void applyPlayerSettings(Context context) {
        Context applicationContext = context.getApplicationContext();
        boolean isPremiumUser = isPremiumStatusSafe(applicationContext);
        PlayerSettings prefs = PlayerSettings.getInstance(applicationContext);
        SyncImporter lock = prefs.lock;
        boolean timeshiftEnabled = false;
        // The whole read-compare-write over all options runs while holding lock, so code
        // synchronizing on the same object sees the loop as one step.
        synchronized (lock) {
            SharedPreferences.Editor editor = null;
            for (int option : ActionCodes.values(2)) {
                // A non-premium user gets false for every option whatever is stored; a premium
                // user gets the stored enabled value, true when unset.
                boolean enabled = isPremiumUser && ((SharedPreferences) lock.delegate).getBoolean(StringUtils.enabledKey(option), true);
                SharedPreferences sharedPreferences = (SharedPreferences) lock.delegate;
                boolean changed = true;
                // A key is written only when it is missing or different, so a call with nothing to
                // change opens no editor and writes nothing.
                if (sharedPreferences.contains(StringUtils.importedKey(option)) && sharedPreferences.getBoolean(StringUtils.importedKey(option), false) == enabled) {
                    changed = false;
                }
                if (changed) {
                    if (editor == null) {
                        editor = ((SharedPreferences) lock.delegate).edit();
                    }
                    editor.putBoolean(StringUtils.importedKey(option), enabled);
                }
            }
            if (editor != null) {
                editor.apply();
            }
        }
        // Premium users keep their player settings as they are; all resets below apply only
        // without premium.
        if (isPremiumUser) {
            return;
        }
        // Without premium, every enabled premium player option is reset
        if (prefs.getLiveEngineMode() == 0) {
            prefs.getVodEngineMode();
        }
        boolean unifiedEnabled = prefs.isUnifiedEngineEnabled();
        // Each condition reads the current value, and the matching reset runs only when it is not
        // the default; e.g. hdr_mode_tv of 2 runs reset 15 and 0 skips it. The numbers are task
        // selectors, not read order: 10 comes before 9.
        runIf(new SettingsResetTask(prefs, 0), unifiedEnabled);
        boolean integratedEnabled = prefs.isIntegratedEnabled();
        runIf(new SettingsResetTask(prefs, 1), integratedEnabled);
        boolean explicitlySet = prefs.getLiveEngineMode() != 0;
        runIf(new SettingsResetTask(prefs, 2), explicitlySet);
        boolean vodExplicitSet = prefs.getVodEngineMode() != 0;
        runIf(new SettingsResetTask(prefs, 3), vodExplicitSet);
        boolean tvFpsExplicit = prefs.isTvFpsMatchEnabled();
        runIf(new SettingsResetTask(prefs, 4), tvFpsExplicit);
        boolean tvBufferExplicit = prefs.isTvBufferEnabled();
        runIf(new SettingsResetTask(prefs, 5), tvBufferExplicit);
        boolean audioDecoderEnabled = prefs.isPreferSoftwareAudioDecoders();
        runIf(new SettingsResetTask(prefs, 6), audioDecoderEnabled);
        boolean vodAudioDecoderEnabled = ((SharedPreferences) prefs.primary).getBoolean("prefer_software_audio_decoders_vod", false);
        runIf(new SettingsResetTask(prefs, 7), vodAudioDecoderEnabled);
        boolean videoDecoderEnabled = prefs.isPreferSoftwareVideoDecoders();
        runIf(new SettingsResetTask(prefs, 8), videoDecoderEnabled);
        boolean vodVideoDecoderEnabled = ((SharedPreferences) prefs.primary).getBoolean("prefer_software_video_decoders_vod", false);
        runIf(new SettingsResetTask(prefs, 10), vodVideoDecoderEnabled);
        boolean hevcDecoderDisabled = ((SharedPreferences) prefs.primary).getBoolean("disable_hevc_hardware_decoders", false);
        runIf(new SettingsResetTask(prefs, 9), hevcDecoderDisabled);
        boolean strictIdrEnabled = ((SharedPreferences) prefs.primary).getBoolean("strict_idr_start_enabled", false);
        runIf(new SettingsResetTask(prefs, 11), strictIdrEnabled);
        boolean framerateDisabled = ((SharedPreferences) prefs.primary).getBoolean("framerate_estimator_disabled", false);
        runIf(new SettingsResetTask(prefs, 12), framerateDisabled);
        boolean nativeResolutionEnabled = ((SharedPreferences) prefs.primary).getBoolean("native_resolution_enabled", false);
        runIf(new SettingsResetTask(prefs, 13), nativeResolutionEnabled);
        boolean decoderReuseDisabled = ((SharedPreferences) prefs.primary).getBoolean("decoder_reuse_disabled", false);
        runIf(new SettingsResetTask(prefs, 14), decoderReuseDisabled);
        boolean hdrEnabled = ((SharedPreferences) prefs.primary).getInt("hdr_mode_tv", 0) != 0;
        runIf(new SettingsResetTask(prefs, 15), hdrEnabled);
        boolean deinterlacingEnabled = ((SharedPreferences) prefs.primary).getBoolean("force_deinterlace_enabled", false);
        runIf(new SettingsResetTask(prefs, 16), deinterlacingEnabled);
        boolean mbaffEnabled = ((SharedPreferences) prefs.primary).getBoolean("mbaff_workaround_enabled", false);
        runIf(new SettingsResetTask(prefs, 17), mbaffEnabled);
        // Each decoder setting is read through StringUtils.getPrefs and, unless its mode name is
        // already "auto", rewritten as "auto" in IPTVPrefs, for the "tv" and then the "vod" scope.
        if (!"auto".equals(StringUtils.modeName(StringUtils.readDecoderSetting(StringUtils.getPrefs(applicationContext), "tv")))) {
            StringUtils.writeDecoderSetting(applicationContext.getSharedPreferences("IPTVPrefs", 0), "tv", "auto");
        }
        if (!"auto".equals(StringUtils.modeName(StringUtils.readDecoderSetting(StringUtils.getPrefs(applicationContext), "vod")))) {
            StringUtils.writeDecoderSetting(applicationContext.getSharedPreferences("IPTVPrefs", 0), "vod", "auto");
        }
        boolean clockMsEnabled = prefs.isClockMsEnabled();
        runIf(new SettingsResetTask(prefs, 18), clockMsEnabled);
        // The auto-start flag is read straight from IPTVPrefs, with false as the default.
        boolean autoWakeEnabled = applicationContext.getApplicationContext().getSharedPreferences("IPTVPrefs", 0)
                .getBoolean("auto_start_on_device_wake", false);
        runIf(new com.google.firebase.functions.d_2(applicationContext, 9), autoWakeEnabled);
        // A non-boolean stored under "enabled" throws ClassCastException and is treated as
        // disabled, so no timeshift task runs.
        try {
            timeshiftEnabled = TimeshiftPrefs.getPrefs(applicationContext).getBoolean("enabled", false);
        } catch (ClassCastException e) {
        }
        runIf(new com.google.firebase.functions.d_2(applicationContext, 10), timeshiftEnabled);
    }

    /**
     * Any runtime failure while reading the premium state counts as not premium.
     */
    public static boolean isPremiumStatusSafe(Context context) {
        try {
            return PremiumManager.getInstance(context.getApplicationContext()).isPremium();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Accepts only digits and upper-case A to F; formatMacAddress upper-cases its input before
     * calling this.
     */
    public static boolean isHexDigit(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'F');
    }

    /**
     * Matches only the built-in all-channels group: not custom, type LIVE and the reserved
     * category id; null gives false.
     */
    public static boolean isAllLiveGroup(GroupEntity groupEntity) {
        return groupEntity != null && !groupEntity.isCustom && "LIVE".equals(groupEntity.type) && "__waveo_all_live__".equals(groupEntity.categoryId);
    }

    /**
     * Enqueues a group sync for the user and playlist on every call; on the main thread it returns
     * right after that.
     */
    public static void markChannelStarted(Context context, long userId, long playlistId, long timestampMs) {
        GroupSyncScheduler.enqueueSync(context, userId, playlistId);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        Math.max(0L, timestampMs - SystemClock.elapsedRealtime());
    }

    /**
     * Reads epoch milliseconds as UTC wall-clock time; null passes through as null. toEpochMillis
     * is the inverse, so a value converted one way and back is unchanged.
     */
    public static LocalDateTime toDateTime(Long timestampMs) {
        if (timestampMs == null) {
            return null;
        }
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(timestampMs), ZoneOffset.UTC);
    }

    /**
     * Treats the date-time as UTC, undoing toDateTime; null gives null.
     */
    public static Long toEpochMillis(LocalDateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        return dateTime.toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    /**
     * Switches the session only when both ids are set, not -1, and at least one differs from the
     * active pair; a failing switch is ignored so the caller's flow goes on.
     */
    public static void saveActiveSelection(SessionManager sessionManager, long userId, long playlistId) {
        if (userId != -1 && playlistId != -1) {
            if (sessionManager.getActiveUserId() != userId || sessionManager.getActivePlaylistId() != playlistId) {
                try {
                    sessionManager.switchSession(userId, playlistId, false);
                } catch (Exception exception) {
                }
            }
        }
    }

    /**
     * Stores the mode's string code plus the older boolean key, which is true only for mode 1;
     * getGuideAutoplayMode prefers the string code when both exist.
     */
    public static void saveLiveGuideAutoplayMode(int mode, Context context) {
        context.getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("live_guide_autoplay_mode", OptionCodes.autoplayValue(mode)).putBoolean("live_auto_play_last_channel_on_guide_entry", mode == 1).apply();
    }

    /**
     * -999 is the favorites group and -1001 the all-favorites group, as getGroupDisplayName names
     * them; the premium checks elsewhere test group ids through this.
     */
    public static boolean isFavoriteGroupId(long groupId) {
        return groupId == -999 || groupId == -1001;
    }

    /**
     * The flag is kept per user under "include_hidden_groups_" plus the id; an unset id of -1, or
     * any id of zero or below, gives false without reading.
     */
    public static boolean includeHiddenGroups(Context context, long userId) {
        return (userId == -1 || userId <= 0) ? false : context.getApplicationContext().getSharedPreferences("HiddenGroupContentPrefs", 0).getBoolean("include_hidden_groups_" + userId, false);
    }

    /**
     * Uses the given context, not the application one; a null manager or any exception gives
     * false.
     */
    public static boolean hasPremiumAccessSafe(Context context) {
        try {
            PremiumManager premiumManager = PremiumManager.getInstance(context);
            if (premiumManager != null) {
                return premiumManager.isPremium();
            }
        } catch (Exception exception) {
        }
        return false;
    }

    /**
     * Renders content as a size-by-size QR bitmap, UTF-8 encoded with a one-module quiet zone. Set
     * modules become opaque black (-16777216 is 0xFF000000) and the rest opaque white (-1). Empty
     * content, a size of zero or below, or any failure gives null.
     */
    public static Bitmap createQrCode(int size, String content) {
        if (TextUtils.isEmpty(content) || size <= 0) {
            return null;
        }
        try {
            HashMap<EncodeHintType, Object> hashMap = new HashMap<>();
            hashMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hashMap.put(EncodeHintType.MARGIN, 1);
            BitMatrix bitMatrix = ArrayUtils.encode(content, size, size, hashMap);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; ++y) {
                // Row-major layout: pixel (x, y) sits at y * size + x, the same stride setPixels
                // is given below.
                int offset = y * size;
                for (int x = 0; x < size; ++x) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? -16777216 : -1;
                }
            }
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * The lookup falls back in layers: the per-playlist key, then the global key, then "films"; a
     * stored blank value also becomes "films".
     */
    public static String getLastScreen(SharedPreferences sharedPreferences, long playlistId) {
        String string = sharedPreferences.getString("last_screen", "films");
        string = sharedPreferences.getString("last_screen_" + playlistId, string);
        return string != null && !string.trim().isEmpty() ? string : "films";
    }

    /**
     * Negative playlist ids are not saved. "live_player_epg" is stored as "epg", and both the
     * per-playlist and the global key are written, so getLastScreen for a playlist without its own
     * key sees this value.
     */
    public static void saveLastScreen(long playlistId, SharedPreferences sharedPreferences, String string) {
        if (playlistId < 0) {
            return;
        }
        if ("live_player_epg".equalsIgnoreCase(string)) {
            string = "epg";
        }
        sharedPreferences.edit().putString("last_screen_" + playlistId, string).putString("last_screen", string).apply();
    }

    /**
     * Examples: ("series", x) gives "series"; ("last", "live_player_epg") gives "epg"; (null,
     * null) gives "films", because a blank preference counts as "last".
     */
    public static String resolveStartScreen(String preferredScreen, String lastScreen) {
        if (preferredScreen == null || preferredScreen.trim().isEmpty()) {
            preferredScreen = "last";
        }
        if (!"last".equalsIgnoreCase(preferredScreen)) {
            return preferredScreen;
        }
        if ("live_player_epg".equalsIgnoreCase(lastScreen)) {
            return "epg";
        }
        if (lastScreen != null && !lastScreen.trim().isEmpty()) {
            return lastScreen;
        }
        return "films";
    }

    /**
     * Picks RGB_565, half the memory of ARGB_8888, only when the drawable is an opaque bitmap that
     * fills the view: no padding and CENTER_CROP or FIT_XY scaling, so no transparent margin needs
     * alpha. Everything else gets ARGB_8888.
     */
    public static Bitmap.Config chooseBitmapConfig(ImageView imageView, Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            ImageView.ScaleType scaleType = imageView.getScaleType();
            boolean opaqueFill = imageView.getPaddingLeft() == 0 && imageView.getPaddingTop() == 0 && imageView.getPaddingRight() == 0 && imageView.getPaddingBottom() == 0 && (scaleType == ImageView.ScaleType.CENTER_CROP || scaleType == ImageView.ScaleType.FIT_XY); if (bitmap != null && !bitmap.hasAlpha() && opaqueFill) {
                return Bitmap.Config.RGB_565;
            }
        }
        return Bitmap.Config.ARGB_8888;
    }

    /**
     * Snapshots what the ImageView currently draws, at its current size. Null when there is no
     * drawable, a recycled or missing bitmap, no laid-out size yet, or the bitmap cannot be made,
     * OutOfMemoryError included.
     */
    public static BitmapDrawable captureViewAsDrawable(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        int width = imageView.getWidth(); int height = imageView.getHeight(); if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap source = ((BitmapDrawable) drawable).getBitmap();
            if (source == null || source.isRecycled()) {
                return null;
            }
        }
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            Bitmap.Config config = chooseBitmapConfig(imageView, drawable);
            Bitmap bitmap = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(bitmap);
            // The padding offset followed by the image matrix reproduces the transform the
            // ImageView itself draws with, so the copy matches its on-screen placement.
            canvas.translate(imageView.getPaddingLeft(), imageView.getPaddingTop());
            canvas.concat(imageView.getImageMatrix());
            drawable.draw(canvas);
            return new BitmapDrawable(imageView.getResources(), bitmap);
        } catch (RuntimeException | OutOfMemoryError ignored) {
            return null;
        }
    }

    /**
     * An explicit "12h" or "24h" wins; any other stored value follows the device setting. A null
     * context gives the 24-hour pattern.
     */
    public static String getTimeFormatPattern(Context context) {
        if (context == null) {
            return "HH:mm";
        }
        String pref = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("time_format_preference", "system");
        switch (pref) {
            case "12h":
                return "hh:mm a";
            case "24h":
                return "HH:mm";
            default:
                return DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
        }
    }

    /**
     * The same choice as getTimeFormatPattern, returned as a display label; a null context gives
     * the fixed "24H".
     */
    public static String getTimeFormatLabel(Context context) {
        if (context == null) {
            return "24H";
        }
        String pref = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("time_format_preference", "system");
        switch (pref) {
            case "12h":
                return context.getString(R.string.prefs_time_format_12h_short);
            case "24h":
                return context.getString(R.string.prefs_time_format_24h_short);
            default:
                return DateFormat.is24HourFormat(context) ? context.getString(R.string.prefs_time_format_system_24h) : context.getString(R.string.prefs_time_format_system_12h);
        }
    }

    /**
     * Needs a non-null context; the decision matches getTimeFormatPattern.
     */
    public static boolean is24HourTimeFormat(Context context) {
        String pref = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("time_format_preference", "system");
        switch (pref) {
            case "12h":
                return false;
            case "24h":
                return true;
            default:
                return DateFormat.is24HourFormat(context);
        }
    }

    /**
     * Only "dmy", "mdy" and "ymd" are passed through; a null context or any other stored value
     * gives "system".
     */
    public static String getDateFormatPreference(Context context) {
        if (context == null) {
            return "system";
        }
        String pref = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("date_format_preference", "system");
        return "dmy".equals(pref) || "mdy".equals(pref) || "ymd".equals(pref) ? pref : "system";
    }

    /**
     * style follows java.text.DateFormat: 0 FULL, 1 LONG, 3 SHORT, and anything else the medium
     * form. E.g. "dmy" with 3 gives "dd/MM/yyyy" and "mdy" with 2 gives "MMM dd, yyyy". The system
     * case takes the pattern of the device locale's formatter, falling back to year-first patterns
     * when that is not a SimpleDateFormat.
     */
    public static String getDatePattern(int style, Context context) {
        String pref = getDateFormatPreference(context);
        switch (pref) {
            case "dmy":
                return style != 0 ? (style != 1 ? (style != 3 ? "dd MMM yyyy" : "dd/MM/yyyy") : "d MMMM yyyy") : "EEEE d MMMM yyyy";
            case "mdy":
                return style != 0 ? (style != 1 ? (style != 3 ? "MMM dd, yyyy" : "MM/dd/yyyy") : "MMMM d, yyyy") : "EEEE, MMMM d, yyyy";
            case "ymd":
                return style != 0 ? (style != 1 ? (style != 3 ? "yyyy MMM dd" : "yyyy-MM-dd") : "yyyy MMMM d") : "EEEE, yyyy MMMM d";
            default:
                java.text.DateFormat df = java.text.DateFormat.getDateInstance(style, Resources.getSystem().getConfiguration().getLocales().get(0));
                if (df instanceof SimpleDateFormat) {
                    return ((SimpleDateFormat) df).toPattern();
                }
                if (style == 0) return "EEEE, yyyy MMMM d";
                if (style == 1) return "yyyy MMMM d";
                if (style == 3) return "yyyy-MM-dd";
                return "yyyy MMM dd";
        }
    }

    /**
     * The system choice uses the device locale from Resources.getSystem(), the same one
     * getDatePattern takes its pattern from; an explicit order uses the JVM default locale.
     */
    public static Locale getDateLocale(Context context) {
        return "system".equals(getDateFormatPreference(context)) ? Resources.getSystem().getConfiguration().getLocales().get(0) : Locale.getDefault();
    }

    public static SimpleDateFormat createDateFormat(int style, Context context) {
        return new SimpleDateFormat(getDatePattern(style, context), getDateLocale(context));
    }

    /**
     * Keeps at most 12 hex digits after upper-casing, dropping separators and any other character,
     * then puts a colon between pairs. "aa-bb-cc-dd-ee-ff" gives "AA:BB:CC:DD:EE:FF"; "0a1b2"
     * gives "0A:1B:2"; null gives "".
     */
    public static String formatMacAddress(String macAddress) {
        if (macAddress == null) {
            return "";
        }
        String cleaned = macAddress.toString().toUpperCase(Locale.US);
        StringBuilder hex = new StringBuilder(12);
        for (int i = 0; i < cleaned.length() && hex.length() < 12; i++) {
            char c = cleaned.charAt(i);
            if (isHexDigit(c)) {
                hex.append(c);
            }
        }
        StringBuilder formatted = new StringBuilder(17);
        for (int i = 0; i < hex.length(); i++) {
            // A colon goes before each even index except the first, which places it between pairs.
            if (i > 0 && i % 2 == 0) {
                formatted.append(':');
            }
            formatted.append(hex.charAt(i));
        }
        return formatted.toString();
    }

    public static String formatDateFromMillis(Context context, long millis, int style) {
        return formatDate(context, new Date(millis), style);
    }

    /**
     * A null date gives an empty string.
     */
    public static String formatDate(Context context, Date date, int style) {
        return date == null ? "" : createDateFormat(style, context).format(date);
    }

    /**
     * Starts from the 24-hour pattern, which an explicit "24h" and a null context keep; "12h", or
     * a device set to 12-hour when the choice is system, switches to the 12-hour pattern with
     * seconds.
     */
    public static String formatTimeWithSeconds(Context context, long millis) {
        String pattern = "HH:mm:ss";
        if (context != null) {
            String pref = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("time_format_preference", "system");
            switch (pref) {
                case "24h":
                    break;
                case "12h":
                    pattern = "hh:mm:ss a";
                    break;
                default:
                    if (!DateFormat.is24HourFormat(context)) {
                        pattern = "hh:mm:ss a";
                    }
                    break;
            }
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatTime(Context context, long millis) {
        return new SimpleDateFormat(getTimeFormatPattern(context), Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDateTimeFromMillis(Context context, long millis, int style) {
        return formatDateTime(context, new Date(millis), style);
    }

    /**
     * Date and time are joined by one space, each following its own preference; a null date gives
     * "".
     */
    public static String formatDateTime(Context context, Date date, int style) {
        return date == null ? "" : formatDate(context, date, style) + " " + formatTime(context, date.getTime());
    }

    /**
     * Applies the font, then, unless the view is tagged to be ignored, sets a size from the
     * original size times scale, clamped to a range picked by size category. The original sp size
     * is cached in a tag on first use, so repeated calls scale from it instead of compounding.
     */
    public static void setScaledTextSize(TextView textView, float scale, int sizeCategory, int textFontIndex) {
        FontApplier.applyFont(textView, textFontIndex);

        Object tagIgnore = textView.getTag(R.id.tag_text_size_ignore);
        if (tagIgnore instanceof Boolean && (Boolean) tagIgnore) {
            return;
        }

        float originalSizeSp;
        Object tagOriginal = textView.getTag(R.id.tag_original_text_size_sp);
        if (tagOriginal instanceof Float) {
            originalSizeSp = (Float) tagOriginal;
        } else {
            // Pixels divided by scaledDensity gives sp; e.g. 42 px at 3.0 is 14 sp.
            originalSizeSp = textView.getTextSize() / textView.getResources().getDisplayMetrics().scaledDensity;
            textView.setTag(R.id.tag_original_text_size_sp, originalSizeSp);
        }

        int effectiveCategory = sizeCategory;
        // Category 0 means choose from the original size: 26 sp and up gives 1, 18 and up gives 2,
        // 13 and up gives 3, anything smaller gives 4.
        if (effectiveCategory == 0) {
            if (originalSizeSp >= 26.0f) {
                effectiveCategory = 1;
            } else if (originalSizeSp >= 18.0f) {
                effectiveCategory = 2;
            } else if (originalSizeSp >= 13.0f) {
                effectiveCategory = 3;
            } else {
                effectiveCategory = 4;
            }
        }

        // The category's ordinal picks the clamp range: 0 is 24 to 32 sp, 1 is 16 to 20, 2 is 12
        // to 16, any other 10 to 14. E.g. at ordinal 2, 14 sp scaled by 1.3 is 18.2, clamped to
        // 16.
        int ordinal = ActionCodes.ordinal(effectiveCategory);
        float newSizeSp = Math.max(
                (ordinal != 0) ? (ordinal != 1) ? (ordinal != 2) ? 10f : 12f : 16f : 24f,
                Math.min((ordinal != 0) ? (ordinal != 1) ? (ordinal != 2) ? 14f : 16f : 20f : 32f, originalSizeSp * scale)
        );

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSizeSp);
    }

    /**
     * Option 0 means no change; otherwise the whole tree goes through applyTextSizeToView with the
     * stored font.
     */
    public static void applyTextSize(int sizeOption, View view) {
        if (view != null && sizeOption != 0) {
            applyTextSizeToView(view, sizeOption, getTextFontId(view.getContext()));
        }
    }

    /**
     * Like applyTextSize but through applyTextSizeExcept with an empty exclusion set, so each
     * non-button TextView follows setScaledTextSize's category rules.
     */
    public static void applyTextSizeToViews(int sizeOption, View view) {
        if (view != null && sizeOption != 0) {
            applyTextSizeExcept(view, sizeOption, new HashSet<>(), getTextFontId(view.getContext()));
        }
    }

    /**
     * Walks the tree; buttons and TextViews whose id is in set only get the font, while other
     * TextViews are resized by setScaledTextSize with the category chosen automatically. The
     * TextView test comes first, and ViewGroups are only descended into.
     */
    public static void applyTextSizeExcept(View view, int sizeOption, Set<Integer> set, int textFontId) {
        if (!(view instanceof TextView)) {
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;

                for (int index = 0; index < group.getChildCount(); ++index) {
                    View child = group.getChildAt(index);
                    applyTextSizeExcept(child, sizeOption, set, textFontId);
                }
            }
        } else {
            TextView textView = (TextView) view;
            // Buttons only get the font
            if (view instanceof Button) {
                FontApplier.applyFont(textView, textFontId);
                return;
            }

            if (!set.contains(view.getId())) {
                setScaledTextSize(textView, StringUtils.textScale(sizeOption), 0, textFontId);
            } else {
                // Just apply font without changing text size
                FontApplier.applyFont(textView, textFontId);
            }
        }
    }

    /**
     * Scales each non-button TextView in the tree by scale through applyTextScale's bands; buttons
     * are skipped entirely and no font is applied.
     */
    public static void applyTextSizeToTree(View view, float scale) {
        if (view instanceof android.widget.TextView && !(view instanceof android.widget.Button)) {
            android.widget.TextView tv = (android.widget.TextView) view;
            applyTextScale(tv, scale);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup vg = (android.view.ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                applyTextSizeToTree(vg.getChildAt(i), scale);
            }
        }
    }

    /**
     * scale carries the size option and textSize the font id. Non-button TextViews not tagged to
     * be ignored are resized: originals of 24 sp or more through applyScaledTextSize's category
     * ranges, smaller ones through applyTextScale's bands. Buttons and ignored views only get the
     * font.
     */
    public static void applyTextSizeToView(View view, int scale, int textSize) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (!(view instanceof Button)) {
                Object ignoreTag = textView.getTag(R.id.tag_text_size_ignore);
                if (!(ignoreTag instanceof Boolean) || !(Boolean) ignoreTag) {
                    if (getOriginalTextSizeSp(textView) >= 24.0f) {
                        applyScaledTextSize(textView, scale, 0);
                        return;
                    }
                    FontApplier.applyFont(textView, textSize);
                    applyTextScale(textView, StringUtils.textScale(scale));
                    return;
                }
            }
            FontApplier.applyFont(textView, textSize);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                applyTextSizeToView(parent.getChildAt(i), scale, textSize);
            }
        }
    }

    /**
     * Returns the size recorded on the first call, not the current one; later size changes leave
     * the tag alone, so each scaling starts from the untouched original.
     */
    public static float getOriginalTextSizeSp(TextView textView) {
        Object tag = textView.getTag(R.id.tag_original_text_size_sp);
        if (tag instanceof Float) {
            return (Float) tag;
        }
        float density = textView.getResources().getDisplayMetrics().scaledDensity;
        float sizePx = textView.getTextSize();
        float sizeSp = sizePx / density;
        textView.setTag(R.id.tag_original_text_size_sp, sizeSp);
        return sizeSp;
    }

    /**
     * Only "classic" survives; any other stored value, unknown ones included, becomes
     * "grouped_by_playlist" and is written back, so the store ends up holding one of the two.
     */
    public static String getGroupMenuLayout(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        String layout = "grouped_by_playlist";
        String saved = sp.getString("integrated_group_menu_layout", "grouped_by_playlist");
        if ("classic".equals(saved)) {
            layout = "classic";
        }
        if (!layout.equals(saved)) {
            sp.edit().putString("integrated_group_menu_layout", layout).apply();
        }
        return layout;
    }

    /**
     * The stored name is matched without case against the names of ActionCodes.values(4); no
     * match, or null, gives 2.
     */
    public static int getTextSizeId(Context context) {
        String saved = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .getString("ui_text_size", "normal");
        if (saved != null) {
            for (int id : ActionCodes.values(4)) {
                if (StringUtils.textSizeName(id).equalsIgnoreCase(saved)) {
                    return id;
                }
            }
        }
        return 2;
    }

    /**
     * The same lookup over ActionCodes.values(12) by font name; no match gives 9.
     */
    public static int getTextFontId(Context context) {
        String saved = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .getString("ui_text_font", "lato");
        if (saved != null) {
            for (int id : ActionCodes.values(12)) {
                if (StringUtils.fontName(id).equalsIgnoreCase(saved)) {
                    return id;
                }
            }
        }
        return 9;
    }

    /**
     * A value of another type under the key throws ClassCastException and yields the default,
     * false here.
     */
    public static boolean isTvAllGroupEnabled(Context context) {
        try {
            return context.getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    .getBoolean("tv_all_group_enabled", false);
        } catch (ClassCastException e) {
            return false;
        }
    }

    /**
     * Defaults to true when unset or stored with another type.
     */
    public static boolean isPlayerFocusLabelsEnabled(Context context) {
        try {
            return context.getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    .getBoolean("player_focus_labels_enabled", true);
        } catch (ClassCastException e) {
            return true;
        }
    }

    /**
     * Values outside 3 to 30 seconds, or of another type, give 5; e.g. 2 gives 5, 30 stays 30, 45
     * gives 5.
     */
    public static int getAutoHideSeconds(Context context) {
        try {
            int secs = context.getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    .getInt("player_controls_auto_hide_seconds", 5);
            return (secs < 3 || secs > 30) ? 5 : secs;
        } catch (ClassCastException e) {
            return 5;
        }
    }

    /**
     * Uses the given context directly rather than the application context; defaults to true when
     * unset or mistyped.
     */
    public static boolean isShowCurrentProgramEnabled(Context context) {
        try {
            return context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    .getBoolean("navigator_show_current_program", true);
        } catch (ClassCastException e) {
            return true;
        }
    }

    /**
     * A null context gives the raw code "ymd". The system label shows today's date in short style
     * (3), so the user sees the device format.
     */
    public static String getDateFormatLabel(Context context) {
        if (context == null) return "ymd";
        String fmt = getDateFormatPreference(context);
        switch (fmt) {
            case "dmy":
                return context.getString(R.string.prefs_date_format_day_month_year);
            case "mdy":
                return context.getString(R.string.prefs_date_format_month_day_year);
            case "ymd":
                return context.getString(R.string.prefs_date_format_year_month_day);
            default:
                return context.getString(R.string.prefs_date_format_system_label,
                        formatDateFromMillis(context, System.currentTimeMillis(), 3));
        }
    }

    /**
     * Clamps minutes to UTC-12..UTC+14 (-720 to 840), rounds to whole hours with roundToInt and
     * returns minutes again. E.g. 330 is 5.5 h, rounded to 6, giving 360; -330 rounds to -5,
     * giving -300; 900 is clamped to 840 first.
     */
    public static int clampTimezoneOffset(int offset) {
        offset = RangesKt.coerceIn(offset, -720, 840);
        int hours = MathKt.roundToInt((double) offset / 60.0d);
        hours = RangesKt.coerceIn(hours, -12, 14);
        return hours * 60;
    }

    /**
     * Shows a single-choice list: first a system row at the clamped selectedOffset with the system
     * label, then one row per whole hour from UTC-12 to UTC+14 except the system row's offset. The
     * system row is preselected unless isSystemTimezone is false and the clamped currentOffset
     * matches an hour row. The list and selectedOffset go to DialogClickHandler2, which calls
     * callback.
     */
    public static void showTimezonePicker(Context context, String title, int currentOffset, boolean isSystemTimezone,
                                          int selectedOffset, String systemTimezoneLabel, Function2 callback) {
        int systemOffset = clampTimezoneOffset(selectedOffset);
        ArrayList<OffsetEntry> timezoneOptions = new ArrayList<>();
        timezoneOptions.add(new OffsetEntry(systemOffset, systemTimezoneLabel, true));
        // 27 hours from -12 to 14 inclusive, converted to minutes in the loop below.
        Iterable<Integer> hourRange = new IntRange(-12, 14);
        ArrayList<Integer> hourOffsets = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(hourRange, 10));
        Iterator<Integer> hourIterator = hourRange.iterator();

        while (hourIterator.hasNext()) {
            hourOffsets.add(((IntIterator) hourIterator).nextInt() * 60);
        }

        ArrayList<Integer> uniqueOffsets = new ArrayList<>();
        for (Integer offset : hourOffsets) {
            // The hour equal to the system offset is left out, so that offset appears only once,
            // as the system row.
            if (offset.intValue() != systemOffset) {
                uniqueOffsets.add(offset);
            }
        }

        for (Integer offset : uniqueOffsets) {
            int offsetMinutes = offset.intValue();
            String offsetDisplayName = EpgTimezone.formatOffsetLabel(offsetMinutes, context);
            timezoneOptions.add(new OffsetEntry(offsetMinutes, offsetDisplayName, false));
        }

        int targetOffset = isSystemTimezone ? clampTimezoneOffset(selectedOffset) : clampTimezoneOffset(currentOffset);
        int selectedIndex = 0;
        // E.g. selectedOffset 60 and currentOffset -300, not system: rows are the system row, then
        // -12..0 and 2..14 hours; -300 sits at index 8 and is preselected.
        if (!isSystemTimezone) {
            int index = 0;
            int foundIndex = -1;
            for (OffsetEntry entry : timezoneOptions) {
                if (!entry.isSystem() && entry.getOffsetMinutes() == targetOffset) {
                    foundIndex = index;
                    break;
                }
                index++;
            }
            if (foundIndex >= 0) {
                selectedIndex = foundIndex;
            }
        }

        CharSequence[] optionLabels = new CharSequence[timezoneOptions.size()];
        for (int i = 0; i < optionLabels.length; ++i) {
            optionLabels[i] = timezoneOptions.get(i).getLabel();
        }

        ThemeUtils.showChoiceDialog(context, title, null, optionLabels, selectedIndex, new DialogClickHandler2(timezoneOptions, selectedOffset, callback, 2), true);
    }

    /**
     * The string key wins when present and is matched against the codes of ActionCodes.values(3);
     * an unmatched string gives 1. Without it, the older boolean set to false gives 3, and true or
     * absent gives 1. A stored value of the wrong type also gives 1.
     */
    public static int getGuideAutoplayMode(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        try {
            if (prefs.contains("live_guide_autoplay_mode")) {
                String value = prefs.getString("live_guide_autoplay_mode", null);
                for (int mode : ActionCodes.values(3)) {
                    if (OptionCodes.autoplayValue(mode).equals(value)) {
                        return mode;
                    }
                }
            } else if (!prefs.getBoolean("live_auto_play_last_channel_on_guide_entry", true)) {
                return 3;
            }
        } catch (ClassCastException e) {
        }
        return 1;
    }

    /**
     * Option 0 or a non-positive scale leaves the view unchanged, and a null view is skipped.
     */
    public static void applyScaledTextSize(TextView textView, int sizeOption, int sizeCategory) {
        if (sizeOption != 0) {
            float scale = StringUtils.textScale(sizeOption);
            if (textView != null && !(scale <= 0.0f)) {
                setScaledTextSize(textView, scale, sizeCategory, getTextFontId(textView.getContext()));
            }
        }
    }

    /**
     * Band-based resize for normal text. Tagged-to-ignore views and originals of 24 sp or more are
     * left as they are. The original snaps to a reference (below 12.5 stays, below 13.5 gives 12,
     * below 15.5 gives 13, below 17.5 gives 15, else 16), and reference times scale is clamped: 15
     * to 19 for large text, 14 to 16 for reference 15, else 11 to 15.
     */
    public static void applyTextScale(TextView textView, float scale) {
        Object tagIgnore = textView.getTag(R.id.tag_text_size_ignore);
        if (tagIgnore instanceof Boolean && (Boolean) tagIgnore) return;

        float originalSp = getOriginalTextSizeSp(textView);
        if (originalSp >= 24.0f) return;

        boolean isLargeText = originalSp >= 17.5f;
        float refSp = originalSp < 17.5f ? (originalSp < 15.5f ? (originalSp < 13.5f ? (originalSp < 12.5f ? originalSp : 12.0f) : 13.0f) : 15.0f) : 16.0f;
        float minSp = isLargeText ? 15.0f : (refSp >= 15.0f ? 14.0f : 11.0f);
        float maxSp = isLargeText ? 19.0f : (refSp >= 15.0f ? 16.0f : 15.0f);
        // E.g. 14 sp at scale 1.2: reference 13, times 1.2 is 15.6, clamped to 15. 20 sp at 1.1:
        // reference 16 gives 17.6, kept. 10 sp at 0.9 gives 9, raised to 11.
        float newSp = Math.max(minSp, Math.min(refSp * scale, maxSp));

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSp);
    }

    /**
     * Scales a view's fixed layout width and height by the option's factor, from originals stored
     * in tags so repeated calls do not compound. Only positive sizes are scaled, so MATCH_PARENT,
     * WRAP_CONTENT and 0 stay; results are at least 1 px, and layout params are set again only
     * when a size changed. E.g. width 200 at 1.25 gives 250.
     */
    public static void applyScale(int sizeOption, View view) {
        if (sizeOption != 0) {
            float scale = StringUtils.textScale(sizeOption);
            if (view != null) {
                if (scale <= 0.0f) return;
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params == null) return;

                int originalWidth = getOrStoreTag(view, R.id.tag_original_view_width_px, params.width);
                int originalHeight = getOrStoreTag(view, R.id.tag_original_view_height_px, params.height);
                boolean modified = false;

                int newWidth;
                if (originalWidth > 0) {
                    newWidth = originalWidth > 0 ? Math.max(1, Math.round((float)originalWidth * scale)) : originalWidth;
                    if (params.width != newWidth) {
                        params.width = newWidth;
                        modified = true;
                    }
                }

                int newHeight;
                if (originalHeight > 0) {
                    newHeight = originalHeight > 0 ? Math.max(1, Math.round((float)originalHeight * scale)) : originalHeight;
                    if (params.height != newHeight) {
                        params.height = newHeight;
                        modified = true;
                    }
                }

                if (modified) {
                    view.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * A stored Integer wins; otherwise a positive default is stored and returned, while a zero or
     * negative one is returned unstored, so a later positive size can still be recorded.
     */
    public static int getOrStoreTag(View view, int key, int defaultValue) {
        Object value = view.getTag(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (defaultValue <= 0) {
            return defaultValue;
        }
        view.setTag(key, defaultValue);
        return defaultValue;
    }

    /**
     * Any runtime failure counts as not premium. The group and channel loaders call this at each
     * step, so the status is read afresh each time.
     */
    public static boolean hasPremiumAccess(Context context) {
        try {
            PremiumManager premiumManager = PremiumManager.getInstance(context.getApplicationContext());
            return premiumManager.isPremium();
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Builds the startup launch intent for one channel; it needs set user and playlist ids and a
     * positive channel id. The channel comes from the Stalker catalog or the channel table, its
     * group from resolveChannelGroup; a favorites group without premium is retried once via the
     * channel's lastSeen. The request carries the channel's current program and is wrapped by
     * buildEpgIntent. Any missing piece gives null.
     */
    public static LocalBindingManager buildPlaybackIntent(Context context, long userId, long playlistId, int channelId, long currentGroupId, boolean isFromFavorites) {
        Context appContext = context.getApplicationContext();
        PlaybackParams request = null;

        if (userId != -1L && playlistId != -1L && channelId > 0) {
            Context ctx = appContext.getApplicationContext();
            if (ctx == null) ctx = appContext;

            markChannelStarted(ctx, userId, playlistId, SystemClock.elapsedRealtime());
            AppDatabase db = AppDatabase.getInstance(ctx);
            ChaineTVEntity channel = null;

            // Stalker channels are read from the playlist's catalog, where any failure leaves
            // channel null; others come from the channel table by channel, user and playlist.
            if (isStalkerPlaylistId(db, playlistId)) {
                try {
                    Context ctx2 = ctx.getApplicationContext();
                    if (ctx2 == null) ctx2 = ctx;
                    channel = CatalogRegistry.getOrCreate(ctx2, playlistId).getChannel(channelId);
                } catch (Exception ignored) {
                }
            } else {
                channel = db.channelDao().findChannel(channelId, userId, playlistId);
            }

            if (channel != null) {
                GroupSelection groupData = resolveChannelGroup(db, ctx, userId, playlistId, channel, currentGroupId, isFromFavorites);
                if (groupData != null) {
                    // locked marks a favorites group; without premium the lookup is redone without
                    // forcing favorites, preferring the group id held in lastSeen. E.g. lastSeen
                    // 42 retries with group 42; null or 0 retries with -1, which skips the
                    // preferred-group step.
                    if (groupData.locked && !hasPremiumAccess(ctx)) {
                        Long lastGroup = channel.lastSeen;
                        long fallbackGroupId = (lastGroup != null && lastGroup > 0) ? channel.lastSeen : -1L;
                        groupData = resolveChannelGroup(db, ctx, userId, playlistId, channel, fallbackGroupId, false);
                        // If even the retry lands in a favorites group, or finds none, no intent
                        // is built.
                        if (groupData == null || groupData.locked) {
                            return null;
                        }
                    }

                    request = buildPlayerRequest(ctx, new CacheStore(
                            userId, playlistId,
                            groupData.groupId, groupData.groupName,
                            groupData.locked, groupData.viewOnly,
                            channel, loadChannelEpg(ctx, channel)));
                }
            }
        }

        return request != null ? buildEpgIntent(appContext, request) : null;
    }

    /**
     * Picks the group to play a channel in, trying in order: all-favorites when premium, asked for
     * and the channel is a favorite; favorites when premium, premiumRequired and a favorite; the
     * preferred group; the session's live resume group; the first visible group containing the
     * channel. A favorites result without premium is swapped for the first non-favorite group
     * containing it. Null when there are no visible groups or none contains it.
     */
    public static GroupSelection resolveChannelGroup(AppDatabase db, Context context, long userId, long playlistId,
                                                     ChaineTVEntity channel, long preferredGroupId, boolean premiumRequired) {
        boolean premiumAccess = hasPremiumAccess(context);
        if (premiumAccess && preferredGroupId == -1001L && isChannelInFavorites(channel.id, userId, playlistId, context, db)) {
            return new GroupSelection(-1001L, context.getString(R.string.ui_all_favorites), true, false);
        }

        ArrayList<GroupEntity> groups = loadVisibleGroups(userId, playlistId, context, db);
        if (groups.isEmpty()) return null;

        if (premiumAccess && premiumRequired && isChannelInFavorites(channel.id, userId, playlistId, context, db)) {
            return new GroupSelection(-999L, context.getString(R.string.favoris), true, false);
        }

        // Without premium a favorites id is replaced by -1, which findGroupForChannel rejects at
        // once.
        long currentGroupId = (isFavoriteGroupId(preferredGroupId) && !premiumAccess) ? -1L : preferredGroupId;
        GroupEntity targetGroup = findGroupForChannel(db, context, userId, playlistId, groups, channel, currentGroupId);

        if (targetGroup == null) {
            // The second choice is the session's saved live group for this playlist, under the
            // same favorites rule.
            long fallbackGroupId = SessionManager.getInstance(context).getLiveResumeGroup(playlistId);
            if (isFavoriteGroupId(fallbackGroupId) && !premiumAccess) fallbackGroupId = -1L;
            targetGroup = findGroupForChannel(db, context, userId, playlistId, groups, channel, fallbackGroupId);
        }

        if (targetGroup == null) {
            for (GroupEntity group : groups) {
                if (group != null && groupContainsChannel(db, context, userId, playlistId, group, channel.id)) {
                    targetGroup = group;
                    break;
                }
            }
        }

        if (targetGroup == null) return null;

        // Locked means the chosen group has a favorites id.
        boolean isLocked = isFavoriteGroupId(targetGroup.getId());
        if (isLocked && !hasPremiumAccess(context)) {
            targetGroup = null;
            for (GroupEntity group : groups) {
                if (group != null && !isFavoriteGroupId(group.getId()) && groupContainsChannel(db, context, userId, playlistId, group, channel.id)) {
                    targetGroup = group;
                    break;
                }
            }
            if (targetGroup == null) return null;
            isLocked = false;
        }

        // Only non-favorite custom groups are marked view-only.
        boolean isViewOnly = !isLocked && targetGroup.isCustom();
        return new GroupSelection(targetGroup.getId(), getGroupDisplayName(context, targetGroup), isLocked, isViewOnly);
    }

    /**
     * The two synthetic favorites ids get localized names; other groups use the custom name, then
     * the original name, else "".
     */
    public static String getGroupDisplayName(Context context, GroupEntity group) {
        if (group.getId() == -1001L) {
            return context.getString(R.string.ui_all_favorites);
        }
        if (group.getId() == -999L) {
            return context.getString(R.string.favoris);
        }
        String customName = group.getCustomName();
        if (!TextUtils.isEmpty(customName)) {
            return customName;
        }
        String originalName = group.getOriginalName();
        if (!TextUtils.isEmpty(originalName)) {
            return originalName;
        }
        return "";
    }

    /**
     * -1 means no preference and gives null. Otherwise only a listed group with that id that also
     * holds the channel counts.
     */
    public static GroupEntity findGroupForChannel(AppDatabase db, Context context, long userId, long playlistId,
                                                  ArrayList<GroupEntity> groups, ChaineTVEntity channel, long preferredGroupId) {
        if (preferredGroupId == -1) return null;

        for (GroupEntity group : groups) {
            if (group != null && group.getId() == preferredGroupId &&
                    groupContainsChannel(db, context, userId, playlistId, group, channel.id)) {
                return group;
            }
        }
        return null;
    }

    /**
     * The all-live group is checked through GeneralHelpers' visibility test, with any failure
     * meaning absent. Other groups load their full channel list through loadGroupChannels and scan
     * it by id.
     */
    public static boolean groupContainsChannel(AppDatabase db, Context context, long userId, long playlistId,
                                               GroupEntity group, int channelId) {
        if (isAllLiveGroup(group)) {
            try {
                return androidx.leanback.widget.GeneralHelpers.Companion.isChannelVisible(channelId, userId, playlistId, context, db);
            } catch (Exception ignored) {
                return false;
            }
        }

        List<ChaineTVEntity> channels = loadGroupChannels(db, context, userId, playlistId, group);
        for (ChaineTVEntity channel : channels) {
            if (channel != null && channel.id == channelId) return true;
        }
        return false;
    }

    /**
     * Builds the visible LIVE group list: catalog or playlist groups merged with the user's groups
     * by id, ordered by mergeGroups, filtered by the user's visibility overrides, with a synthetic
     * favorites group put first for premium users who have favorites. Any failure gives an empty
     * list.
     */
    public static ArrayList<GroupEntity> loadVisibleGroups(long userId, long playlistId, Context context, AppDatabase db) {
        try {
            ArrayList<GroupEntity> stalkerGroups;
            // Stalker playlists take their groups from the catalog, others from the group table.
            if (isStalkerPlaylistId(db, playlistId)) {
                stalkerGroups = CatalogRegistry.getOrCreate(context, playlistId).getCategories("LIVE");
            } else {
                stalkerGroups = db.groupDao().getGroupsByPlaylistType(playlistId, "LIVE");
            }

            ArrayList<GroupEntity> roomGroups = db.groupDao().getGroupsByUser(userId, playlistId, "LIVE");

            LinkedHashMap<Long, GroupEntity> groupsById = new LinkedHashMap<>();
            for (GroupEntity group : stalkerGroups) {
                if (group != null) groupsById.put(group.getId(), group);
            }
            // User groups go in second; a matching id replaces the earlier group but keeps its
            // first position, since LinkedHashMap keeps insertion order when a key is put again.
            for (GroupEntity group : roomGroups) {
                if (group != null) groupsById.put(group.getId(), group);
            }

            Map visibility = db.groupVisibilityDao().findVisibilityByUser(userId);
            ArrayList<GroupEntity> visibleGroups = new ArrayList<>();

            ArrayList<GroupEntity> orderedGroups = androidx.leanback.widget.GeneralHelpers.Companion.mergeGroups(context, db, userId, playlistId, new ArrayList<>(groupsById.values()));
            for (GroupEntity group : orderedGroups) {
                if (group == null) continue;

                // A per-user override wins over the group's own flag; e.g. visible true with
                // override false is hidden.
                Boolean override = (Boolean) visibility.get(group.getId());
                boolean isVisible = (override != null) ? override : group.isVisible();

                if (isVisible) {
                    visibleGroups.add(group);
                }
            }

            if (hasPremiumAccess(context)) {
                List favorites;
                if (isStalkerPlaylistId(db, playlistId)) {
                    // Favorites for Stalker come from StalkerUtils with 1 here, others from the
                    // favorites table; only a non-empty result adds the group.
                    favorites = StalkerUtils.loadArchiveStreams(1, userId, playlistId, context);
                } else {
                    favorites = db.chaineFavoriteDao().getFavoriteChannels(userId, playlistId);
                }

                if (hasPremiumAccess(context) && favorites != null && !favorites.isEmpty()) {
                    GroupEntity favoritesGroup = new GroupEntity();
                    favoritesGroup.setId(-999L);
                    favoritesGroup.setPlaylistId(playlistId);
                    favoritesGroup.setCategoryId("favorites");
                    favoritesGroup.setOriginalName(context.getString(R.string.favoris));
                    favoritesGroup.setCustomName(context.getString(R.string.favoris));
                    favoritesGroup.setType("LIVE");
                    // Order -1 and insertion at index 0 put favorites first.
                    favoritesGroup.setOrder(-1);
                    favoritesGroup.setVisible(true);
                    favoritesGroup.userId = userId;

                    visibleGroups.add(0, favoritesGroup);
                }
            }

            // Removes favorites ids without premium, walking from the end so a removal does not
            // shift items not yet visited.
            if (!hasPremiumAccess(context)) {
                for (int i = visibleGroups.size() - 1; i >= 0; i--) {
                    GroupEntity group = visibleGroups.get(i);
                    if (group != null && isFavoriteGroupId(group.getId())) {
                        visibleGroups.remove(i);
                    }
                }
            }

            return visibleGroups;
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
    }

    /**
     * Returns the user's favorite channels for this playlist, keeping only channels whose source
     * is this playlist and that are not hidden. Non-premium users, an empty source list and any
     * failure give an empty list.
     */
    public static ArrayList<ChaineTVEntity> loadVisibleChannels(long userId, long playlistId, Context context, AppDatabase db) {
        if (!hasPremiumAccess(context)) return new ArrayList<>();

        try {
            List<ChaineTVEntity> sourceChannels;
            if (isStalkerPlaylistId(db, playlistId)) {
                sourceChannels = StalkerUtils.loadArchiveStreams(0, userId, playlistId, context);
            } else {
               sourceChannels = db.chaineFavoriteDao().getFavoriteChannels(userId, playlistId);
            }

            if (!hasPremiumAccess(context) || sourceChannels == null || sourceChannels.isEmpty()) {
                return new ArrayList<>();
            }

            ArrayList<ChaineTVEntity> channels = new ArrayList<>(sourceChannels.size());
            for (ChaineTVEntity channel : sourceChannels) {
                if (channel != null && channel.sourceId == playlistId && !channel.hidden) {
                    channels.add(channel);
                }
            }
            return channels;
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
    }

    /**
     * Returns the channels of one group by kind: the all-live group through GeneralHelpers,
     * all-favorites as empty, favorites only with premium, custom groups from their entries,
     * regular groups from the catalog for Stalker or the channel table otherwise. Null results
     * become an empty list.
     */
    public static List<ChaineTVEntity> loadGroupChannels(AppDatabase db, Context context, long userId, long playlistId, GroupEntity group) {
        if (isAllLiveGroup(group)) {
            try {
                return androidx.leanback.widget.GeneralHelpers.Companion.loadVisibleChannels(userId, playlistId, context, db);
            } catch (Exception ignored) {
                return Collections.emptyList();
            }
        }

        if (group.getId() == -1001L) return new ArrayList<>();

        if (group.getId() == -999L) {
            if (!hasPremiumAccess(context)) return new ArrayList<>();

            List<ChaineTVEntity> channels;
            if (isStalkerPlaylistId(db, playlistId)) {
                try {
                    channels = StalkerUtils.loadArchiveStreams(0, userId, playlistId, context);
                } catch (Exception ignored) {
                    channels = Collections.emptyList();
                }
            } else {
                channels = db.chaineFavoriteDao().getFavoriteChannels(userId, playlistId);
            }

            if (!hasPremiumAccess(context) || channels == null) return new ArrayList<>();
            return channels;
        }

        if (group.isCustom()) {
            ArrayList<CustomGroupEntryEntity> entries = db.customGroupEntryDao().getEntriesForGroup(group.getId());
            // Custom entries are kept only for this user and for LIVE content; each is resolved
            // against its own playlist, so one custom group can mix playlists.
            if (entries.isEmpty()) return new ArrayList<>();

            ArrayList<ChaineTVEntity> channels = new ArrayList<>(entries.size());
            LinkedHashSet<String> seenKeys = new LinkedHashSet<>();

            for (CustomGroupEntryEntity entry : entries) {
                if (entry == null || entry.userId != userId) continue;
                if (entry.contentType == null || !"LIVE".equalsIgnoreCase(entry.contentType)) continue;

                int contentId = (int) entry.contentId;
                // The key is playlist id and content id, e.g. "7:1203"; the same channel listed
                // twice appears once, while equal ids from two playlists are both kept.
                if (!seenKeys.add(entry.playlistId + ":" + contentId)) continue;

                ChaineTVEntity channel;
                if (isStalkerPlaylistId(db, entry.playlistId)) {
                    channel = null;
                    try {
                        Context ctx = context.getApplicationContext();
                        PlaylistStore registry = CatalogRegistry.getOrCreate(ctx != null ? ctx : context, entry.playlistId);
                        channel = registry.getChannel(contentId);
                    } catch (Exception ignored) {
                    }
                } else {
                    channel = db.channelDao().findChannel(contentId, userId, entry.playlistId);
                }

                // Missing and hidden channels are left out.
                if (channel != null && !channel.hidden) channels.add(channel);
            }
            return channels;
        }

        List<ChaineTVEntity> channels;
        if (isStalkerPlaylistId(db, playlistId)) {
            try {
                PlaylistStore registry = CatalogRegistry.getOrCreate(context, playlistId);
                channels = registry.getGroupChannels(group.getId());
            } catch (Exception ignored) {
                channels = Collections.emptyList();
            }
        } else {
            channels = db.channelDao().findSince(userId, playlistId, group.getId());
        }

        return channels != null ? channels : new ArrayList<>();
    }

    /**
     * Chooses the channel to play, by priority: the target (id and playlist match) with a stream
     * URL; the first channel with a URL; the target without a URL; the first element; null for an
     * empty list. E.g. [A no URL, B URL, T target URL] gives T; [A no URL, T target no URL] gives
     * T; [A no URL, B URL, T target no URL] gives B.
     */
    public static ChaineTVEntity pickBestChannel(Context context, List<ChaineTVEntity> channels, int targetChannelId, long targetPlaylistId) {
        ChaineTVEntity firstPlayable = null;
        ChaineTVEntity targetWithoutUrl = null;
        ChaineTVEntity target = null;

        for (ChaineTVEntity channel : channels) {
            if (channel == null) continue;

            String streamUrl = PlaylistAuthCache.resolveChannelUrl(context, channel);
            boolean playable = !TextUtils.isEmpty(streamUrl);

            if (firstPlayable == null && playable) {
                firstPlayable = channel;
            }

            if (channel.id == targetChannelId && channel.sourceId == targetPlaylistId) {
                if (playable) {
                    target = channel;
                    // A playable target ends the scan, as nothing can outrank it.
                    break;
                }
                if (targetWithoutUrl == null) {
                    targetWithoutUrl = channel;
                }
            }
        }

        if (target != null) return target;
        if (firstPlayable != null) return firstPlayable;
        if (targetWithoutUrl != null) return targetWithoutUrl;
        return channels.isEmpty() ? null : channels.get(0);
    }

    /**
     * Returns the program on air now for the channel, loaded synchronously from the EPG repository
     * by its playlist-and-channel key. Stalker channels, a -1 source, a blank tvgId and any
     * failure give null.
     */
    public static EPGEntity loadChannelEpg(Context context, ChaineTVEntity channel) {
        if (channel.sourceId == -1 || TextUtils.isEmpty(channel.tvgId)) return null;
        try {
            if (!isStalkerPlaylistId(AppDatabase.getInstance(context), channel.sourceId)) {
                List<ChaineTVEntity> channels = Collections.singletonList(channel);
                return ChannelEpgRepository.loadEpgSummaryBlocking(System.currentTimeMillis(), context, channels).programs
                        .get(new ChannelProgramKey(channel.sourceId, channel.id));
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Turns a target into a player request. A locked target needs premium, checked on entry and
     * again before returning. No stream URL after resolution gives null. A blank channel name
     * becomes the unknown-channel string, a missing program gives empty title and description, the
     * shown title is the program or else the channel name, and an unset playlist id takes the
     * channel's own.
     */
    public static PlaybackParams buildPlayerRequest(Context context, CacheStore target) {
        boolean locked = target.locked;
        if (!locked || hasPremiumAccess(context)) {
            ChaineTVEntity channel = target.channel;
            EPGEntity epg = target.epg;
            long userId = target.userId;
            long playlistId = target.playlistId;
            long groupId = target.groupId;
            String groupName = target.groupName;
            boolean customGroup = target.customGroup;
            Context applicationContext = context.getApplicationContext();
            String streamUrl = PlaylistAuthCache.resolveChannelUrl(applicationContext, channel);
            if (!TextUtils.isEmpty(streamUrl)) {
                // Only a non-empty URL goes through resolvePlaybackUrl.
                streamUrl = StringUtils.resolvePlaybackUrl(applicationContext, streamUrl);
            }
            PlaybackParams request;
            if (TextUtils.isEmpty(streamUrl)) {
                request = null;
            } else {
                String channelName = channel.name;
                if (TextUtils.isEmpty(channelName)) {
                    channelName = applicationContext.getString(R.string.text_chaine_inconnue);
                }
                String programTitle;
                if (epg == null || (programTitle = epg.programName) == null) {
                    programTitle = "";
                }
                String programDescription;
                if (epg == null || (programDescription = epg.description) == null) {
                    programDescription = "";
                }
                long programStart = TimeFormatUtils.toMillis(epg != null ? epg.startTime : null);
                long programEnd = TimeFormatUtils.toMillis(epg != null ? epg.endTime : null);
                String displayTitle = !TextUtils.isEmpty(programTitle) ? programTitle : channelName;
                long channelPlaylistId = channel.sourceId;
                // E.g. playlistId -1 for a channel from playlist 7 sends 7 as the playlist id.
                if (playlistId == -1L) {
                    playlistId = channelPlaylistId;
                }
                // The builder is PlaybackRequest; each slot is the one PlaybackParams(request) reads
                // into the field named alongside.
                PlaybackRequest params = new PlaybackRequest();
                params.category = NavigationTarget.STARTUP; // origin
                params.mode = PlaybackMode.LIVE;
                params.channelName = programTitle; // programTitle
                params.channelId = programDescription; // description
                params.startTime = programStart;
                params.endTime = programEnd;
                String logoUrl = StringUtils.getChannelLogoUrl(applicationContext, channel);
                params.programTitle = logoUrl == null ? "" : logoUrl; // channelLogo
                params.programDescription = streamUrl; // videoUrl
                params.streamUrl = channelName; // channelName
                params.logoUrl = displayTitle; // filmName
                params.groupName = String.valueOf(channel.id); // channelId
                params.lastPosition = channel.id; // actualChannelId
                params.bookmarkTime = groupId; // actualGroupId
                params.note = groupName == null ? "" : groupName; // currentGroup
                params.isPlaying = locked; // isFromFavorites
                params.isPaused = customGroup; // isCustomGroupContext
                params.retryDelay = groupId; // requestedGroupId
                params.isReplay = customGroup; // requestedGroupIsCustom
                String epgChannelId = channel.tvgId;
                params.sourceTag = epgChannelId == null ? "" : epgChannelId; // epgChannelTvgId
                params.token = programTitle; // epgProgramTitle
                params.lastUpdated = programStart; // epgProgramStart
                params.createdAt = programEnd; // epgProgramEnd
                params.expiresAt = userId; // userId
                params.bufferedTime = channelPlaylistId; // groupPlaylistId
                params.resumeTime = playlistId; // playlistId
                // The two start flags: a player launched at startup goes back to the guide it
                // awaits, and that warm guide's player plays it.
                params.autoPlay = true; // returnToEpgOnBack (startupLaunch)
                params.isPreview = true; // useExistingPlayer (warmStart)
                request = new PlaybackParams(params);
            }
            if (!locked || hasPremiumAccess(context)) {
                return request;
            }
        }
        return null;
    }

    /**
     * Builds the startup intent from findPlaybackTarget. A locked target without premium triggers
     * one more lookup, used only if it comes back unlocked. Nothing found gives null.
     */
    public static LocalBindingManager buildResumeIntent(Context context) {
        Context appContext = context.getApplicationContext();
        Context ctx = appContext.getApplicationContext();
        CacheStore target = findPlaybackTarget(ctx);

        PlaybackParams request = null;
        if (target != null) {
            if (target.locked && !hasPremiumAccess(ctx)) {
                target = findPlaybackTarget(ctx);
                if (target != null && !target.locked) {
                    request = buildPlayerRequest(ctx, target);
                }
            } else {
                request = buildPlayerRequest(ctx, target);
            }
        }

        return request != null ? buildEpgIntent(appContext, request) : null;
    }

    /**
     * Wraps the player request in the guide intent with the startup flags. Without premium, any
     * favorites reference is removed: the group becomes the first positive of requested, actual
     * and target ids, the favorites and custom flags turn false, currentGroup is removed, and
     * targetGroupId is put back only when positive. E.g. requested -999 and actual 15 gives 15;
     * only favorites ids or -1 gives -1 and no targetGroupId.
     */
    public static LocalBindingManager buildEpgIntent(Context context, PlaybackParams request) {
        Intent targetIntent = MediaUtils.buildEpgIntent(context, request, false);

        targetIntent.putExtra("navigateTo", "epg");
        targetIntent.putExtra("fromSplash", true);
        targetIntent.putExtra("extraWarmStartupEpg", true);
        targetIntent.putExtra("extraSuppressStartupIntegratedMenu", true);
        targetIntent.putExtra("extraAwaitStartupPlayerReturn", true);

        if (!hasPremiumAccess(context)) {
            long actualGroupId = targetIntent.getLongExtra("actualGroupId", -1);
            long requestedGroupId = targetIntent.getLongExtra("requestedGroupId", -1);
            long currentGroupId = targetIntent.getLongExtra("targetGroupId", -1);

            boolean isFavs = targetIntent.getBooleanExtra("isFromFavorites", false)
                    || isFavoriteGroupId(actualGroupId)
                    || isFavoriteGroupId(requestedGroupId)
                    || isFavoriteGroupId(currentGroupId);

            if (isFavs) {
                long safeGroupId = requestedGroupId > 0 ? requestedGroupId :
                        actualGroupId > 0 ? actualGroupId :
                                currentGroupId > 0 ? currentGroupId : -1;

                targetIntent.putExtra("isFromFavorites", false);
                targetIntent.putExtra("actualGroupId", safeGroupId);
                targetIntent.putExtra("requestedGroupId", safeGroupId);
                targetIntent.putExtra("requestedGroupIsCustom", false);
                targetIntent.putExtra("isCustomGroupContext", false);
                targetIntent.removeExtra("currentGroup");
                targetIntent.removeExtra("targetGroupId");

                if (safeGroupId > 0) {
                    targetIntent.putExtra("targetGroupId", safeGroupId);
                }
            }
        }

        // The single intent goes into a one-element array for LocalBindingManager.
        return new LocalBindingManager(new Intent[]{targetIntent});
    }

    /**
     * True only for premium users whose favorites hold a channel with this id from this playlist.
     */
    public static boolean isChannelInFavorites(int channelId, long userId, long playlistId, Context context, AppDatabase db) {
        if (!hasPremiumAccess(context)) return false;
        ArrayList<ChaineTVEntity> favorites = loadVisibleChannels(userId, playlistId, context, db);
        for (ChaineTVEntity channel : favorites) {
            if (channel != null && channel.sourceId == playlistId && channel.id == channelId)
                return hasPremiumAccess(context);
        }
        return false;
    }

    /**
     * Finds what to play at startup. It picks a user (the active one if still present, else the
     * first user with a playlist), collects that user's playlist ids, then searches in three
     * phases: 0 the exact last-watched channel in its group, 1 a playable channel in the
     * last-consulted group, 2 a playable channel in any visible group of any playlist. Favorites
     * need premium, and the chosen user and playlist become the active session.
     */
    public static CacheStore findPlaybackTarget(Context context) {
        SessionManager session = SessionManager.getInstance(context);
        AppDatabase db = AppDatabase.getInstance(context);

        SyncResult candidate = null;

        long activeUserId = session.getActiveUserId();
        // The active user counts only if still in the database; its active playlist, else its
        // first one, becomes the candidate.
        if (activeUserId != -1L && db.userDao().findById(activeUserId) != null) {
            PlaylistEntity activeCandidate = findPlaylistForUserAndId(db, activeUserId, session.getActivePlaylistId());
            if (activeCandidate != null) {
                candidate = new SyncResult(activeUserId, activeCandidate.getPlaylistId());
            }
        } else {
            ArrayList<UserEntity> users = db.userDao().findAll();
            if (!users.isEmpty()) {
                for (UserEntity user : users) {
                    if (user == null) continue;
                    PlaylistEntity p = findPlaylistForUserAndId(db, user.getUserId(), -1L);
                    if (p != null) {
                        candidate = new SyncResult(user.getUserId(), p.getPlaylistId());
                        break;
                    }
                }
            }
        }

        if (candidate == null) return null;

        long userId = candidate.userId;
        // Taken once, so each playlist tried in this search is passed the same start time.
        long startTime = SystemClock.elapsedRealtime();

        // Keeps DAO order and drops duplicates and unset ids.
        LinkedHashSet<Long> allPlaylists = new LinkedHashSet<>();
        ArrayList<PlaylistEntity> userPlaylists = db.playlistDao().findByUser(userId);
        for (PlaylistEntity playlist : userPlaylists) {
            if (playlist != null && playlist.getPlaylistId() != -1L) {
                allPlaylists.add(playlist.getPlaylistId());
            }
        }
        ArrayList<Long> playlistIds = new ArrayList<>(allPlaylists);

        // Phase 0: last played channel, phase 1: fallback selection, phase 2: anything playable
        for (int phase = 0; phase < 3; phase++) {
            // Phase 0 reads the last watched playlist and group; phases 1 and 2 read the last
            // consulted ones.
            long lastPlaylistId = (phase == 0)
                    ? session.getLastWatchedLivePlaylist()
                    : session.getConsultedLivePlaylist();

            long lastGroupId = (phase == 0)
                    ? session.getLastWatchedLiveGroup(lastPlaylistId)
                    : session.getConsultedLiveGroup(lastPlaylistId);

            // Phase 2 always runs; phases 0 and 1 need the remembered playlist among the user's
            // and a set group, and phase 0 also a positive last channel. E.g. playlist 5 listed,
            // group 12, channel 300 passes phase 0; channel 0 skips it.
            boolean groupValid = (phase >= 2)
                    || (playlistIds.contains(lastPlaylistId) && lastGroupId != -1L && (phase != 0 || session.getLastWatchedLiveChannel(lastPlaylistId) > 0));

            if (!groupValid) continue;

            // The all-favorites group has its own search, in phases 0 and 1 only and with premium;
            // every other case runs the regular group search.
            if (phase < 2 && lastGroupId == -1001L && hasPremiumAccess(context)) {
                boolean requireExactChannel = phase == 0;

                CacheStore favContext = null;
                if (hasPremiumAccess(context)) {
                    int lastFavChannel = session.getLastWatchedLiveChannel(lastPlaylistId);
                    ClockState favPlaylist = (lastFavChannel > 0)
                            ? new ClockState(session.getLastLiveChannelPlaylist(lastPlaylistId), lastFavChannel)
                            : null;

                    long preferredFavPlaylist = (favPlaylist != null) ? favPlaylist.playlistId : -1L;
                    ArrayList<Long> searchOrder;

                    // The playlist of the last favorite channel goes first and the rest keep their
                    // order; e.g. [3, 5, 8] with 5 preferred gives [5, 3, 8].
                    if (preferredFavPlaylist != -1L && playlistIds.contains(preferredFavPlaylist)) {
                        searchOrder = new ArrayList<>(playlistIds.size());
                        searchOrder.add(preferredFavPlaylist);
                        for (Long id : playlistIds) {
                            if (id != null && id.longValue() != preferredFavPlaylist) searchOrder.add(id);
                        }
                    } else {
                        searchOrder = new ArrayList<>(playlistIds);
                    }

                    for (Long candidateId : searchOrder) {
                        long playlistId = (candidateId != null) ? candidateId : -1L;
                        if (playlistId == -1L) continue;
                        // Phase 0 only looks in the playlist of the last favorite channel.
                        if (requireExactChannel && (favPlaylist == null || playlistId != favPlaylist.playlistId)) continue;

                        markChannelStarted(context, userId, playlistId, startTime);

                        ArrayList<ChaineTVEntity> channels = loadVisibleChannels(userId, playlistId, context, db);
                        if (channels.isEmpty()) continue;

                        // The preferred channel is the last favorite when this is its playlist,
                        // else the session's last live channel for the playlist.
                        int preferredFavChannelId = (favPlaylist != null && favPlaylist.playlistId == playlistId) ? favPlaylist.channelId : session.getLastLiveChannel(playlistId);
                        ChaineTVEntity channel = pickBestChannel(context, channels, preferredFavChannelId, playlistId);
                        if (channel == null) continue;
                        // Phase 0 requires the exact last channel; any other pick moves on to the
                        // next playlist.
                        if (requireExactChannel && channel.id != lastFavChannel) continue;

                        saveActiveSelection(session, userId, lastPlaylistId);
                        favContext = new CacheStore(userId, lastPlaylistId, -1001L,
                                context.getString(R.string.ui_all_favorites), true, false,
                                channel, loadChannelEpg(context, channel));
                        break;
                    }
                }

                // If no favorite is found, the search moves on to the next phase.
                if (favContext != null) return favContext;
            } else {
                for (Long playlistIdValue : playlistIds) {
                    long playlistId = (playlistIdValue != null) ? playlistIdValue : -1L;
                    if (playlistId == -1L) continue;
                    // Phases 0 and 1 only look at the remembered playlist.
                    if (phase < 2 && playlistId != lastPlaylistId) continue;

                    markChannelStarted(context, userId, playlistId, startTime);

                    ArrayList<GroupEntity> groups = loadVisibleGroups(userId, playlistId, context, db);
                    if (groups.isEmpty()) continue;

                    // Phases 1 and 2 pass -1, which no channel id matches, so pickBestChannel
                    // returns the first playable channel.
                    int lastChannelId = (phase == 0) ? session.getLastWatchedLiveChannel(playlistId) : -1;
                    long lastChannelPlaylistId = session.getLastLiveChannelPlaylist(playlistId);

                    for (GroupEntity group : groups) {
                        if (group == null) continue;
                        // Phases 0 and 1 only look at the remembered group.
                        if (phase < 2 && group.getId() != lastGroupId) continue;

                        List<ChaineTVEntity> channels = loadGroupChannels(db, context, userId, playlistId, group);
                        if (channels.isEmpty()) continue;

                        ChaineTVEntity channel = pickBestChannel(context, channels, lastChannelId, lastChannelPlaylistId);
                        if (channel == null) continue;

                        // Phase 0 keeps only the exact remembered channel and playlist; a fallback
                        // pick is rejected.
                        if (phase == 0) {
                            if (channel.id != lastChannelId) continue;
                            if (channel.sourceId != lastChannelPlaylistId) continue;
                        }

                        group.getId();
                        EPGEntity epg = loadChannelEpg(context, channel);
                        String groupLabel = getGroupDisplayName(context, group);
                        boolean favoriteGroup = isFavoriteGroupId(group.getId());
                        // Favorites groups need premium; without it the next group is tried.
                        if (!favoriteGroup || hasPremiumAccess(context)) {
                            boolean isCustom = !favoriteGroup && group.isCustom();
                            saveActiveSelection(session, userId, playlistId);
                            return new CacheStore(userId, playlistId, group.getId(), groupLabel,
                                    favoriteGroup, isCustom, channel, epg);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * A given id wins when that playlist belongs to the user; otherwise the user's first listed
     * playlist. An unset user gives null.
     */
    public static PlaylistEntity findPlaylistForUserAndId(AppDatabase db, long userId, long playlistId) {
        if (userId == -1) return null;
        if (playlistId != -1) {
            PlaylistEntity p = db.playlistDao().findByKey(playlistId);
            if (p != null && p.getUserOwnerId() == userId) return p;
        }
        ArrayList<PlaylistEntity> userPlaylists = db.playlistDao().findByUser(userId);
        for (PlaylistEntity playlist : userPlaylists) {
            if (playlist != null) return playlist;
        }
        return null;
    }

    /**
     * The user must exist; the active playlist is used when usable, else the user's first usable
     * one.
     */
    public static PlaylistEntity findPlaylistForUser(AppDatabase db, long userId) {
        if (userId == -1 || db.userDao().findById(userId) == null) return null;
        PlaylistEntity primary = db.playlistDao().findActiveByUser(userId);
        if (isPlaylistUsable(db, primary)) return primary;

        for (PlaylistEntity playlist : db.playlistDao().findByUser(userId)) {
            if (isPlaylistUsable(db, playlist)) return playlist;
        }
        return null;
    }

    /**
     * Both ids must be set, and the playlist must belong to that user and be usable.
     */
    public static PlaylistEntity findActivePlaylist(AppDatabase db, long userId, long playlistId) {
        if (userId == -1 || playlistId == -1) return null;
        PlaylistEntity p = db.playlistDao().findByKey(playlistId);
        return (p != null && p.getUserOwnerId() == userId && isPlaylistUsable(db, p)) ? p : null;
    }

    /**
     * Usable means a set id and an owner that still exists in the database.
     */
    public static boolean isPlaylistUsable(AppDatabase db, PlaylistEntity playlist) {
        if (playlist == null || playlist.getPlaylistId() == -1) return false;
        long userId = playlist.getUserOwnerId();
        return userId != -1 && db.userDao().findById(userId) != null;
    }

    /**
     * Chooses a playlist to make active, trying in order: the result's user and playlist; the ids
     * in the saved session, only when fallbackToSession; the result user's playlists; the current
     * user's; the first enabled, active and usable playlist; the first enabled usable one. The
     * choice is written to the database with retries, then to the session preferences, then
     * clearSession runs for the owner. Any runtime failure ends the method quietly.
     */
    public static void restoreActiveSession(Context context, PlaylistResult result) {
        long userId = result.userId;
        Context applicationContext = context.getApplicationContext();
        try {
            AppDatabase database = AppDatabase.getInstance(applicationContext);
            PlaylistEntity playlist = findActivePlaylist(database, userId, result.playlistId);
            if (playlist == null && result.fallbackToSession) {
                SharedPreferences sharedPreferences = applicationContext.getApplicationContext()
                        .getSharedPreferences("UserSessionPrefs", Context.MODE_PRIVATE);
                long activeUserId;
                // The ids may be stored as int; getLong then throws ClassCastException and getInt
                // is tried, so a stored int 7 gives 7. Any other failure leaves -1.
                try {
                    activeUserId = sharedPreferences.getLong("activeUserId", -1L);
                } catch (ClassCastException e) {
                    activeUserId = -1L;
                    try {
                        activeUserId = sharedPreferences.getInt("activeUserId", -1);
                    } catch (RuntimeException e1) {
                    }
                }
                long activePlaylistId;
                try {
                    activePlaylistId = sharedPreferences.getLong("activePlaylistId", -1L);
                } catch (ClassCastException e) {
                    activePlaylistId = -1L;
                    try {
                        activePlaylistId = sharedPreferences.getInt("activePlaylistId", -1);
                    } catch (RuntimeException e1) {
                    }
                }
                playlist = findActivePlaylist(database, activeUserId, activePlaylistId);
            }
            if (playlist == null && userId != -1L) {
                playlist = findPlaylistForUser(database, userId);
            }
            if (playlist == null) {
                UserEntity activeUser = database.userDao().findCurrentUser();
                if (activeUser != null) {
                    playlist = findPlaylistForUser(database, activeUser.getUserId());
                }
            }
            if (playlist == null) {
                ArrayList<PlaylistEntity> playlists = database.playlistDao().findAllEnabled();
                for (PlaylistEntity candidate : playlists) {
                    if (candidate != null && candidate.isActive() && isPlaylistUsable(database, candidate)) {
                        playlist = candidate;
                        break;
                    }
                }
                if (playlist == null) {
                    for (PlaylistEntity candidate : playlists) {
                        if (isPlaylistUsable(database, candidate)) {
                            playlist = candidate;
                            break;
                        }
                    }
                }
            }
            if (playlist != null) {
                long ownerId = playlist.getUserOwnerId();
                long playlistId = playlist.getPlaylistId();
                long delay = 120L;
                // Retry with backoff while the database is busy
                for (int attempt = 1; attempt <= 4; attempt++) {
                    try {
                        database.playlistDao().setActivePlaylist(ownerId, playlistId);
                    } catch (RuntimeException e) {
                        if (attempt >= 4) {
                            return;
                        }
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e1) {
                            // The interrupt flag is restored before giving up, so the caller still
                            // sees it.
                            Thread.currentThread().interrupt();
                            return;
                        }
                        delay = Math.min(1000L, delay * 2L);
                        continue;
                    }
                    // commit() writes synchronously; a failed write stops before clearSession
                    // runs.
                    if (!applicationContext.getApplicationContext().getSharedPreferences("UserSessionPrefs", Context.MODE_PRIVATE).edit()
                            .putLong("activeUserId", ownerId).putLong("activePlaylistId", playlistId).commit()) {
                        return;
                    }
                    database.userDao().clearSession(ownerId);
                    return;
                }
            }
        } catch (RuntimeException e) {
        }
    }

    /**
     * Restores selected settings from a parsed backup. It takes the RESTORE slot or throws
     * BackupRefusedException; under the backup lock it needs the reader idle and no sync job
     * running, else RestoreRefusedException. It then takes the reader, reports progress, restores
     * the sections and marks a restart as needed. The result carries the active user and playlist
     * after the restore.
     */
    public static PlaylistResult restoreSettings(Context context, SettingsBackup backup, Set selectedSections, PlaybackListener listener, BackupParserFactory ffprobeReader)
            throws IOException {
        StringUtils.ensureInitialized(context);
        OperationType operationType = OperationType.RESTORE;
        if (!UpdateSourceTracker.acquire(operationType)) {
            throw new BackupRefusedException();
        }
        boolean restored = false;
        PlaylistResult result;
        try {
            // The same lock guards createSettingsBackup, so a backup and a restore do not run at
            // once.
            synchronized (StringUtils.backupLock) {
                ffprobeReader.checkNotRunning();
                if (AppDatabase.getInstance(context).syncJobDao().getRunningJob() != null) {
                    throw new RestoreRefusedException();
                }

                ffprobeReader.acquire();
                listener.onUpdate(4, 75, false);
                backup.restore(context, selectedSections);
                restored = true;
                RestartHelper.markRestartRequired(context);
                SessionManager session = SessionManager.getInstance(context);
                result = new PlaylistResult(0, 0, true, session.getActiveUserId(), session.getActivePlaylistId(), 0, 0, 0, false);
            }
        } finally {
            ((AtomicInteger) ffprobeReader.unused).set(3);
            UpdateSourceTracker.release(OperationType.RESTORE);
            // The reader state is set and RESTORE released on every path, including refusal.
            // scheduleRestart() only follows the markRestartRequired() of a completed restore.
            if (restored) {
                RestartHelper.scheduleRestart(context);
            }
        }
        return result;
    }

    /**
     * Creates an encrypted settings backup. Under the backup lock it needs no active update and a
     * free BACKUP slot, else BackupRefusedException. The selected sections become JSON of at most
     * 1 MiB (1048576 bytes), stored as a single zip entry inside the encrypting stream, written to
     * the chosen location, and the time and uri are saved in preferences. Once taken, the slot is
     * released on every path.
     */
    public static BackupFile createSettingsBackup(Context context, Set selectedSections, CancellationToken cancellationToken)
            throws Exception {
        synchronized (StringUtils.backupLock) {
            cancellationToken.throwIfCancelled();
            StringUtils.ensureInitialized(context);
            if (!PlaylistUtils.isUpdateActive(context) && UpdateSourceTracker.acquire(OperationType.BACKUP)) {
                BackupFile backupResult;
                try {
                    try {
                        SettingsBackup backup = SettingsBackup.collect(context, selectedSections);
                        // Collecting no sections is an error rather than an empty backup.
                        if (Collections.unmodifiableSet(backup.sections.keySet()).isEmpty()) {
                            throw new IOException("No settings selected");
                        }

                        byte[] data = backup.toJson().getBytes(StandardCharsets.UTF_8);
                        if (data.length > 1048576) {
                            throw new IOException("Settings backup too large");
                        }
                        ByteArrayOutputStream zipBuffer = new ByteArrayOutputStream();
                        // The zip writes into the encrypting stream, so the whole archive is
                        // encrypted; closing both flushes everything before toByteArray reads the
                        // buffer.
                        try (ZipOutputStream zip = new ZipOutputStream(StringUtils.openEncryptingStream(zipBuffer))) {
                            zip.putNextEntry(new ZipEntry("waveo-settings.dat"));
                            zip.write(data);
                            zip.closeEntry();
                        }
                        // The file name carries the current time down to milliseconds, formatted
                        // with US digits.
                        String name = "wave_backup_settings_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".zip";
                        cancellationToken.throwIfCancelled();
                        BackupFile result = writeBackupFile(context, name, zipBuffer.toByteArray(), cancellationToken);
                        String uriText = result.uri.toString();
                        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                                .edit()
                                .putLong("backup_last_at", System.currentTimeMillis())
                                .putString("backup_last_uri", uriText)
                                .apply();
                        backupResult = result;
                    } catch (Exception ex) {
                        // If the token was cancelled, its own exception replaces the original
                        // failure.
                        cancellationToken.throwIfCancelled();
                        throw ex;
                    }
                } finally {
                    UpdateSourceTracker.release(OperationType.BACKUP);
                }

                return backupResult;
            } else {
                throw new BackupRefusedException();
            }
        }
    }

    /**
     * Writes the backup bytes to the destination picked from the stored location: an SMB share;
     * with no location on API 29 and up, a Downloads entry; a document tree; otherwise a folder
     * path, defaulting to public Downloads. Each path checks cancellation and removes partial
     * output on failure.
     */
    public static BackupFile writeBackupFile(Context context, String fileName, byte[] output, CancellationToken cancel) throws Exception {
        cancel.throwIfCancelled();
        String downloadLocation = StringUtils.getBackupLocation(context);

        if (downloadLocation != null && SmbBackupHelper.INSTANCE.isSmbUrl(downloadLocation)) {
            // The callback writes the whole byte array to the stream the SMB helper opens.
            Uri uri = SmbBackupHelper.INSTANCE.writeBackup(context, downloadLocation, fileName, cancel, stream -> stream.write(output));
            return new BackupFile(new File(fileName), uri, null);
        }

        // On failure the new entry is deleted, and a delete error is ignored so the original error
        // propagates.
        if (downloadLocation == null && Build.VERSION.SDK_INT >= 29) {
            Uri mediaUri = StringUtils.createDownloadEntry(context, fileName);
            try {
                writeBytesToUri(context, mediaUri, output, cancel);
                // The token is marked complete once the bytes are written and before the entry is
                // published.
                cancel.complete();
                if (!StringUtils.publishDownload(context, mediaUri)) {
                    throw new IOException("Unable to publish backup");
                }
                return new BackupFile(new File(fileName), mediaUri, mediaUri);
            } catch (Exception e) {
                try {
                    context.getContentResolver().delete(mediaUri, null, null);
                } catch (Exception suppressed) {
                }
                throw e;
            }
        }

        // A location that is not a tree uri falls through to the folder branch.
        Uri treeUri = downloadLocation != null ? StringUtils.parseTreeUri(downloadLocation) : null;
        if (treeUri != null) {
            DocumentFile storageHelper = DocumentFile.fromTreeUri(context, treeUri);
            Uri directoryUri = storageHelper.getUri();
            Context helperContext = context;
            // The tree must be a document directory with write permission granted (0 is
            // PERMISSION_GRANTED).
            if ("vnd.android.document/directory".equals(JsonUtil.queryString(helperContext, directoryUri, "mime_type"))
                    && helperContext.checkCallingOrSelfUriPermission(directoryUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0) {
                String mime = JsonUtil.queryString(helperContext, directoryUri, "mime_type");
                int flags = (int) JsonUtil.queryLong(helperContext, directoryUri, "flags", 0);
                // Needs a mime type and either DocumentsContract flag bit 2 or 4, or bit 8 when
                // the document is a directory.
                if (!TextUtils.isEmpty(mime) && ((flags & 4) != 0
                        || "vnd.android.document/directory".equals(mime) && (flags & 8) != 0
                        || !TextUtils.isEmpty(mime) && (flags & 2) != 0)) {
                    DocumentFile document = storageHelper.createFile("application/zip", fileName);
                    if (document == null) {
                        throw new SyncException("Settings backup destination unavailable");
                    }
                    try {
                        writeBytesToUri(context, document.getUri(), output, cancel);
                        cancel.complete();
                        String documentName = document.getName() != null ? document.getName() : fileName;
                        Uri docUri = document.getUri();
                        return new BackupFile(new File(documentName), docUri, null);
                    } catch (Exception e) {
                        // A delete error is attached as suppressed, so the write error is what
                        // propagates.
                        try {
                            document.delete();
                        } catch (RuntimeException e1) {
                            e.addSuppressed(e1);
                        }
                        throw e;
                    }
                }
            }
            // Reached whenever any of the tree checks fail.
            throw new SyncException("Settings backup destination unavailable");
        }

        File directory;
        if (downloadLocation == null) {
            directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else {
            directory = StringUtils.toDirectory(downloadLocation);
        }
        // The folder must exist or be creatable, and must be writable.
        if (directory == null || !directory.isDirectory() && !directory.mkdirs() || !directory.canWrite()) {
            throw new SyncException("Settings backup destination unavailable");
        }
        // On API 28 and below, writing shared storage needs WRITE_EXTERNAL_STORAGE; a non-zero
        // result means not granted and is refused.
        if (Build.VERSION.SDK_INT <= 28 && context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            throw new SyncException("Settings backup destination unavailable");
        }
        File outFile = new File(directory, fileName);
        // An existing file is not overwritten; a name with a random UUID is used instead.
        if (outFile.exists()) {
            outFile = new File(directory, "wave_backup_settings_" + UUID.randomUUID() + ".zip");
        }

        // Written to a hidden temp file, synced, then renamed, so the final name only appears with
        // full content; the finally block removes the temp when the rename did not happen.
        File tmp = new File(directory, ".wave_settings_" + UUID.randomUUID() + ".tmp");
        try {
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                GuardedOutputStream guarded = new GuardedOutputStream(cancel, out);
                guarded.write(output);
                // Forces the bytes to storage before the rename.
                out.getFD().sync();
            }

            cancel.complete();
            if (!tmp.renameTo(outFile)) {
                throw new IOException("Unable to finalize settings backup");
            }
            Uri tempUri;
            try {
                // A content uri through the app's FileProvider when its paths cover the folder;
                // otherwise getUriForFile throws IllegalArgumentException and a file uri is used.
                tempUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", outFile);
            } catch (IllegalArgumentException e) {
                tempUri = Uri.fromFile(outFile);
            }

            return new BackupFile(outFile, tempUri, null);
        } finally {
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }

    /**
     * Opens the uri for truncating write with "rwt", falling back to "w" if that throws; a null
     * stream is an error. The bytes go through GuardedOutputStream with the token, and the stream
     * is closed afterwards.
     */
    public static void writeBytesToUri(Context context, Uri uri, byte[] output, CancellationToken cancel) throws IOException {
        OutputStream stream;

        try {
            stream = context.getContentResolver().openOutputStream(uri, "rwt");
        } catch (Exception ignored) {
            stream = context.getContentResolver().openOutputStream(uri, "w");
        }

        if (stream == null) {
            throw new SyncException("Settings backup destination unavailable");
        }

        try (OutputStream out = stream) {
            GuardedOutputStream guarded = new GuardedOutputStream(cancel, out);
            guarded.write(output);
        }
    }

    /**
     * Opens the backup (failing when it cannot be opened) and parses it when it is a settings backup;
     * null when it is not (a full backup, which the caller restores from the uri).
     */
    public static SettingsBackup readSettingsBackup(Context context, Uri uri, BackupParserFactory ffprobeReader)
            throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, JSONException {

        StringUtils.ensureInitialized(context);
        ffprobeReader.checkNotRunning();
        InputStream opened;

        // SMB uris are read through the SMB helper, all others through the content resolver.
        if (SmbBackupHelper.INSTANCE.isSmbUrl(uri.toString())) {
            opened = SmbBackupHelper.INSTANCE.findBackup(context, uri);
        } else {
            opened = context.getContentResolver().openInputStream(uri);
        }

        if (opened == null) {
            com.google.protobuf.ThrowHelper.throwIomError("Unable to open backup");
            return null;
        }

        try (InputStream input = opened) {
            // Mirrors createSettingsBackup: the zip reads from the decrypting stream.
            try (ZipInputStream zip = new ZipInputStream(StringUtils.openDecryptingStream(input))) {
                ZipEntry entry = zip.getNextEntry();

                // Only a first entry with the settings entry name is read; anything else ends with
                // null.
                if (entry != null && "waveo-settings.dat".equals(entry.getName())) {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];

                    while (true) {
                        int len = zip.read(buffer);
                        if (len == -1) break;

                        // The reader state is checked after every chunk read.
                        ffprobeReader.checkNotRunning();
                        // The same 1 MiB cap as on creation; e.g. 1048000 bytes held and 8192 more
                        // read leaves room for 576, so it fails.
                        int remaining = 1048576 - output.size();
                        if (len > remaining) {
                            throw new IOException("Settings backup too large");
                        }

                        output.write(buffer, 0, len);
                    }

                    // A settings backup must hold exactly one entry.
                    if (zip.getNextEntry() != null) {
                        throw new IOException("Unexpected settings backup entry");
                    }

                    ffprobeReader.checkNotRunning();
                    return SettingsBackup.parse(new String(output.toByteArray(), StandardCharsets.UTF_8));
                }
            }
        }
        return null;
    }

    /**
     * Lists other apps that can pick files or folders. Files use OPEN_DOCUMENT (persistable) and
     * GET_CONTENT; folders use OPEN_DOCUMENT_TREE with grant flags and PICK_DIRECTORY. Each option
     * targets the exact activity with a copy of its intent. systemPicker true keeps only the
     * system documents UI and false keeps everything else; each package appears once, taken from
     * the first intent that lists it.
     */
    public static ArrayList<PickerOption> queryFileChooserApps(Context context, boolean directory, boolean systemPicker) {
        ArrayList<PickerOption> options = new ArrayList<>();
        HashSet<String> seenPackages = new HashSet<>();
        Intent[] intents;
        if (!directory) {
            intents = new Intent[]{StringUtils.documentIntent("android.intent.action.OPEN_DOCUMENT").addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION),
                    StringUtils.documentIntent("android.intent.action.GET_CONTENT")};
        } else {
            intents = new Intent[]{new Intent("android.intent.action.OPEN_DOCUMENT_TREE").addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION),
                    new Intent("org.openintents.action.PICK_DIRECTORY").addCategory("android.intent.category.DEFAULT")
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION)};
        }
        for (Intent intent : intents) {
            List<ResolveInfo> activities;
            try {
                // A query that throws only skips that intent.
                activities = context.getPackageManager().queryIntentActivities(intent, 0);
            } catch (RuntimeException e) {
                continue;
            }
            for (ResolveInfo info : activities) {
                ActivityInfo activityInfo = info.activityInfo;
                if (activityInfo != null && activityInfo.enabled && activityInfo.exported) {
                    String packageName = activityInfo.packageName;
                    String name = activityInfo.name;
                    // This app's own package is left out, as are entries without a package or
                    // class name.
                    if (packageName != null && name != null && !packageName.equals(context.getPackageName())) {
                        // Package and class joined by "/" and lower-cased for the substring tests
                        // below.
                        String component = androidx.media3.exoplayer.hls.InflateAndConcat.concat(packageName, "/", name).toLowerCase(Locale.ROOT);
                        if (!component.contains("documentsstub") && !component.contains("frameworkpackagestubs")) {
                            ApplicationInfo applicationInfo = info.activityInfo.applicationInfo;
                            // Only the system documents UI counts as system picker
                            if (applicationInfo != null && !applicationInfo.enabled || (component.contains("documentsui")
                                    && applicationInfo != null && (applicationInfo.flags & 0x81) != 0) != systemPicker
                                    || !seenPackages.add(packageName)) {
                                continue;
                            }
                            // 0x40 is FLAG_GRANT_PERSISTABLE_URI_PERMISSION, set only on
                            // OPEN_DOCUMENT and OPEN_DOCUMENT_TREE above, so GET_CONTENT and
                            // PICK_DIRECTORY options are not persistable.
                            boolean persistable = (intent.getFlags() & 0x40) != 0;
                            CharSequence label = applicationInfo != null
                                    ? applicationInfo.loadLabel(context.getPackageManager())
                                    : info.loadLabel(context.getPackageManager());
                            options.add(new PickerOption(packageName, label,
                                    new IntentResult(new Intent(intent).setComponent(new ComponentName(packageName, name)), persistable),
                                    true));
                        }
                    }
                }
            }
        }
        return options;
    }

    /**
     * Shows the storage menu: a system picker entry when one exists, else a browse entry when
     * browseFallback is given, then choose-app on every call. Labels and actions are built side by
     * side, so list index i runs actions[i] through DialogClickListener3. A dead context shows
     * nothing.
     */
    public static void showStoragePicker(Context context, boolean directory, Consumer consumer, Runnable browseFallback) {
        if (!StoragePickerHelper.isContextAlive(context)) {
            return;
        }
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Object> actions = new ArrayList<>();
        if (!queryFileChooserApps(context, directory, true).isEmpty()) {
            labels.add(context.getString(R.string.storage_system_picker));
            actions.add(new AppChooserTask(context, directory, consumer, browseFallback, 0));
        } else if (browseFallback != null) {
            labels.add(context.getString(R.string.storage_browse_device));
            actions.add(browseFallback);
        }
        labels.add(context.getString(R.string.storage_choose_app));
        actions.add(new AppChooserTask(context, directory, consumer, browseFallback, 1));
        AlertDialog.Builder builder = DialogUtils.createBuilder(context);
        builder.setTitle(directory ? R.string.recording_editor_folder_option_choose : R.string.storage_choose_app);
        builder.setItems((CharSequence[]) labels.toArray(new String[0]), new DialogClickListener3(context, actions, 4));
        DialogUtils.buildDialog(builder.setNegativeButton(android.R.string.cancel, null), null).show();
    }

    /**
     * Builds a VIEW intent for video with new-task and read grants, aimed at the exact activity
     * when activityInfo is set, else at resolvePackageName's package. URI grants are requested for
     * that package first. With neither, the intent stays implicit, and no data uri is set here.
     */
    public static Intent buildPlayerIntent(Context context, ResolveInfo packageInfo) {
        Intent playerIntent = new Intent("android.intent.action.VIEW");
        playerIntent.setType("video/*");
        playerIntent.addCategory("android.intent.category.BROWSABLE");
        playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (packageInfo.activityInfo != null) {
            ActivityInfo activityInfo = packageInfo.activityInfo;
            ComponentName name = new ComponentName(activityInfo.packageName, activityInfo.name);
            PlayerIntents.grantUriPermissions(context, null, packageInfo.activityInfo.packageName);
            playerIntent.setComponent(name);
            return playerIntent;
        }

        String resolvePackageName = packageInfo.resolvePackageName;
        if (resolvePackageName != null) {
            PlayerIntents.grantUriPermissions(context, null, resolvePackageName);
            playerIntent.setPackage(packageInfo.resolvePackageName);
        }

        return playerIntent;
    }

    /**
     * Lists the built-in player first, then players for the video uri, or all players when the uri
     * is blank or cannot be converted. playerLabels holds one item more than playerPackages, the
     * leading built-in row, and the adapter gets both lists to map one onto the other.
     */
    public static void showExternalPlayerChooser(FragmentActivity activity, Runnable fallbackIntent, String rawUri) {
        String trimmedUri = (rawUri != null) ? rawUri.trim() : "";
        Uri videoUri = null;

        if (!TextUtils.isEmpty(trimmedUri)) {
            try {
                videoUri = PlayerIntents.toShareableUri(activity, Uri.parse(trimmedUri));
            } catch (Exception ignored) {
                videoUri = null;
            }
        }

        PackageManager pm = activity.getPackageManager();
        ArrayList<ResolveInfo> players = (videoUri != null)
                ? PlayerIntents.findPlayers(activity, videoUri)
                : PlayerIntents.findAllPlayers(activity);

        ArrayList<String> playerLabels = new ArrayList<>();
        ArrayList<ResolveInfo> playerPackages = new ArrayList<>();

        playerLabels.add(activity.getString(R.string.player_wave_internal_recommended));

        for (ResolveInfo info : players) {
            playerLabels.add(info.loadLabel(pm).toString());
            playerPackages.add(info);
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_player_chooser, null);

        RecyclerView rvPlayers = (RecyclerView) dialogView.findViewById(R.id.rvPlayers);
        rvPlayers.setLayoutManager(app.util.AppUtils.newFocusLayoutManager());
        rvPlayers.setHasFixedSize(true);

        // A one-slot array, so the adapter and show listener, made before the dialog, can reach it
        // once it is built and stored in slot 0.
        AlertDialog[] dialog = new AlertDialog[1];

        OptionsAdapter adapter = new OptionsAdapter(
                activity,
                fallbackIntent,
                dialog,
                playerPackages,
                pm,
                videoUri,
                playerLabels,
                3
        );

        rvPlayers.setAdapter(adapter);

        AlertDialog.Builder builder = DialogUtils.createBuilder(activity).setView(dialogView);
        (dialog[0] = DialogUtils.buildDialog(builder, new DialogShowListener(dialog, rvPlayers, adapter))).show();
    }

    /**
     * Offers the built-in player, only when fallbackIntent exists, plus matching external players.
     * A blank uri starts fallbackIntent directly if present. With no entries at all it starts
     * fallbackIntent, else a plain VIEW for the uri, and shows a toast when nothing handles it.
     */
    public static void showPlayerChooser(Activity activity, Intent fallbackIntent, String streamUriString) {
        String trimmed = streamUriString != null ? streamUriString.trim() : "";
        if (TextUtils.isEmpty(trimmed)) {
            if (fallbackIntent != null) {
                activity.startActivity(fallbackIntent);
            }
            return;
        }

        Uri parsed = Uri.parse(trimmed);
        Uri uri = PlayerIntents.toShareableUri(activity, parsed);

        PackageManager pm = activity.getPackageManager();
        ArrayList<ResolveInfo> players = PlayerIntents.findPlayers(activity, uri);

        ArrayList<String> labels = new ArrayList<>();
        ArrayList<ResolveInfo> items = new ArrayList<>();

        if (fallbackIntent != null) {
            labels.add(activity.getString(R.string.player_wave_internal_recommended));
        }

        for (ResolveInfo info : players) {
            labels.add(info.loadLabel(pm).toString());
            items.add(info);
        }

        if (labels.isEmpty()) {
            if (fallbackIntent != null) {
                activity.startActivity(fallbackIntent);
                return;
            }

            Intent fallback = new Intent(Intent.ACTION_VIEW);
            fallback.setDataAndType(uri, "video/*");
            fallback.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                activity.startActivity(fallback);
            } catch (Exception e) {
               PlaylistUtils.makeToast(
                        activity,
                        R.string.toast_external_player_unavailable,
                        Toast.LENGTH_SHORT
                ).show();
            }
            return;
        }

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_player_chooser, null);

        TextView title = (TextView) dialogView.findViewById(R.id.tvChooserTitle);
        TextView subtitle = (TextView) dialogView.findViewById(R.id.tvChooserSubtitle);
        RecyclerView rvPlayers = (RecyclerView) dialogView.findViewById(R.id.rvPlayers);

        rvPlayers.setLayoutManager(app.util.AppUtils.newFocusLayoutManager());
        rvPlayers.setHasFixedSize(true);

        AlertDialog[] dialog = new AlertDialog[1];

        OptionsAdapter adapter = new OptionsAdapter(
                fallbackIntent,
                activity,
                dialog,
                items,
                pm,
                uri,
                labels,
                2
        );

        rvPlayers.setAdapter(adapter);

        AlertDialog.Builder builderBuilder = DialogUtils.createBuilder(activity)
                .setView(dialogView);

        (dialog[0] = DialogUtils.buildDialog(builderBuilder, new DialogShowListener(dialog, rvPlayers, adapter))).show();
    }

    /**
     * Clears an episode's watched state: the watched flag, its stored progress when non-zero, the
     * progress row if one exists, and the history entry; the in-memory episode is updated to
     * match.
     */
    public static void markEpisodeUnwatched(AppDatabase database, long userId, long playlistId, EpisodeEntity episode, long updatedAt) {
        database.episodeDao().updateWatched(false, episode.episodeKey, userId, playlistId);
        if (episode.addedAt != 0L) {
            database.episodeDao().updateProgress(userId, playlistId, 0L, episode.episodeKey);
        }
        if (database.episodeProgressDao().getProgressEntity(userId, playlistId, episode.episodeKey) != null) {
            database.episodeProgressDao().markUnwatched(userId, playlistId, updatedAt, episode.episodeKey);
        }
        database.watchHistoryDao().delete(userId, playlistId, "EPISODE", episode.episodeKey);
        episode.watched = false;
        episode.addedAt = 0L;
    }

    /**
     * Marks an episode watched at full length. The duration comes from lastUpdated, else the
     * progress row, else durationSeconds times 1000. With a duration, progress equals it; without
     * one it keeps the larger stored progress. E.g. lastUpdated 0, no row, durationSeconds 1500:
     * duration and progress 1500000. No duration, addedAt 42000, row 60000: progress 60000.
     */
    public static void markEpisodeWatched(AppDatabase database, long userId, long playlistId, EpisodeEntity episode,
            Date lastWatchedDate, long updatedAt) {
        EpisodeProgressEntity progressEntity = database.episodeProgressDao().getProgressEntity(userId, playlistId, episode.episodeKey);
        long duration = Math.max(episode.lastUpdated, 0L);
        if (duration <= 0L && progressEntity != null) {
            duration = Math.max(progressEntity.duration, 0L);
        }
        if (duration <= 0L) {
            int durationSeconds = episode.durationSeconds;
            if (durationSeconds > 0) {
                duration = durationSeconds * 1000L;
            }
        }
        long progress;
        if (duration > 0L) {
            progress = duration;
        } else {
            progress = Math.max(episode.addedAt, progressEntity != null ? progressEntity.progress : 0L);
        }
        database.episodeDao().updateWatched(true, episode.episodeKey, userId, playlistId);
        // Episode columns are written only when their values differ.
        if (episode.addedAt != progress) {
            database.episodeDao().updateProgress(userId, playlistId, progress, episode.episodeKey);
        }
        if (duration > 0L && episode.lastUpdated != duration) {
            database.episodeDao().updateTimestamp(userId, playlistId, duration, episode.episodeKey);
        }
        // A new row starts from the computed values; new or existing, every field is then set, and
        // dirty marks it for sync.
        if (progressEntity == null) {
            progressEntity = new EpisodeProgressEntity(userId, playlistId, episode.episodeKey, progress, duration, true);
        }
        progressEntity.userId = userId;
        progressEntity.playlistId = playlistId;
        progressEntity.episodeId = episode.episodeKey;
        progressEntity.progress = progress;
        progressEntity.duration = duration;
        progressEntity.isWatched = true;
        progressEntity.lastWatchedDate = lastWatchedDate;
        progressEntity.updatedAt = updatedAt;
        progressEntity.isDeleted = false;
        progressEntity.dirty = true;
        database.episodeProgressDao().updateProgress(progressEntity);
        // History records the episode as finished, with this progress and duration.
        upsertWatchHistory(database, userId, playlistId, "EPISODE", episode.episodeKey, lastWatchedDate, progress, duration, updatedAt);
        episode.watched = true;
        episode.addedAt = progress;
        if (duration > 0L) {
            episode.lastUpdated = duration;
        }
    }

    /**
     * Recomputes a series' state from its episodes. Stalker playlists sync the series first,
     * ignoring failures. Progress rows override each episode's own fields. The outcome is all
     * watched, partly watched (latest watched or started episode and date saved, history removed)
     * or untouched (progress reset, history removed). The change log is marked and favorite is set
     * to allWatched.
     */
    public static void refreshSeriesWatchState(AppDatabase database, long userId, long playlistId, SerieEntity serie, long updatedAt) {
        try {
            if (isStalkerPlaylist(database.playlistDao().findByKey(playlistId))) {
                ContentSyncHelper.syncSeries(database, userId, playlistId,
                        serie != null ? Collections.singletonList(serie) : Collections.<SerieEntity>emptyList());
            }
        } catch (Exception e) {
        }
        String serieId = String.valueOf(serie.providerId);
        ArrayList<EpisodeEntity> episodes = database.episodeDao().getEpisodesForSeries(userId, playlistId, serieId);
        ArrayList<EpisodeProgressEntity> progresses = database.episodeProgressDao().getProgressBySeries(userId, playlistId, serieId);
        // Rows without an episode id are skipped; a later row for the same id replaces an earlier
        // one.
        HashMap<String, EpisodeProgressEntity> progressById = new HashMap<>();
        for (EpisodeProgressEntity progressEntity : progresses) {
            if (progressEntity != null) {
                String episodeId = progressEntity.episodeId;
                if (episodeId == null) {
                    continue;
                }
                progressById.put(episodeId, progressEntity);
            }
        }
        // An empty episode list never counts as all watched.
        boolean allWatched = !episodes.isEmpty();
        Date lastDate = new Date(updatedAt);
        long lastTime = updatedAt;
        int lastSeason = 0;
        int lastEpisode = 0;
        boolean anyProgress = false;
        for (EpisodeEntity episode : episodes) {
            if (episode == null) {
                continue;
            }
            EpisodeProgressEntity progressEntity = progressById.get(episode.episodeKey);
            boolean isWatched = progressEntity != null ? progressEntity.isWatched : episode.watched;
            long progress = progressEntity != null ? progressEntity.progress : Math.max(episode.addedAt, 0L);
            if (!isWatched) {
                allWatched = false;
            }
            if (isWatched || progress > 0L) {
                int season = episode.seasonNumber;
                // Tracks the highest season and episode among watched or started ones; e.g. S1E5,
                // S2E1 and S1E9 give S2E1.
                if (season > lastSeason || season == lastSeason && episode.episodeNumber > lastEpisode) {
                    lastEpisode = Math.max(episode.episodeNumber, 0);
                    lastSeason = season;
                }
                Date watchedDate = progressEntity != null ? progressEntity.lastWatchedDate : null;
                // Episodes without a date use updatedAt, so only dates later than updatedAt move
                // lastDate.
                long time = watchedDate != null ? watchedDate.getTime() : updatedAt;
                if (time > lastTime) {
                    if (watchedDate == null) {
                        watchedDate = new Date(time);
                    }
                    lastDate = watchedDate;
                    lastTime = time;
                }
                anyProgress = true;
            }
        }
        if (allWatched) {
            saveSeriesProgress(database, userId, playlistId, serie, lastSeason, lastEpisode, lastDate);
            upsertWatchHistory(database, userId, playlistId, "SERIE", serieId, lastDate, 0L, 0L, updatedAt);
        } else if (anyProgress) {
            SerieProgressEntity serieProgress = database.serieProgressDao().findProgress(serie.providerId, userId, playlistId);
            if (serieProgress == null) {
                serieProgress = new SerieProgressEntity(userId, playlistId, serie.providerId, lastSeason, lastEpisode, false);
            } else {
                serieProgress.setLastSeasonWatched(lastSeason);
                serieProgress.setLastEpisodeWatched(lastEpisode);
            }
            serieProgress.setWatched(false);
            serieProgress.setLastWatchedDate(lastDate);
            database.serieProgressDao().saveProgress(serieProgress);
            database.watchHistoryDao().delete(userId, playlistId, "SERIE", serieId);
        } else {
            database.serieProgressDao().resetProgress(serie.providerId, userId, playlistId);
            database.watchHistoryDao().delete(userId, playlistId, "SERIE", serieId);
        }
        database.changeLogDao().markChanged(userId, playlistId, "SERIE");
        database.serieDao().updateFavorite(userId, serie.providerId, playlistId, allWatched);
        serie.favorite = allWatched;
    }

    /**
     * Sets every episode of a series watched or unwatched, then saves or resets the series
     * progress and history to match, marks the change log, and sets favorite to the watched value.
     */
    public static void setSeriesWatched(AppDatabase database, long userId, long playlistId, SerieEntity serie, boolean watched, long updatedAt) {
        try {
            if (isStalkerPlaylist(database.playlistDao().findByKey(playlistId))) {
                ContentSyncHelper.syncSeries(database, userId, playlistId,
                        serie != null ? Collections.singletonList(serie) : Collections.<SerieEntity>emptyList());
            }
        } catch (Exception e) {
        }
        String serieId = String.valueOf(serie.providerId);
        Date date = new Date(updatedAt);
        ArrayList<EpisodeEntity> episodes = database.episodeDao().getEpisodesForSeries(userId, playlistId, serieId);
        int lastSeason = 0;
        int lastEpisode = 0;
        for (EpisodeEntity episode : episodes) {
            if (episode == null) {
                continue;
            }
            int season = episode.seasonNumber;
            // A positive season updates the episode number; season 0 or below keeps the previous
            // season and episode number. The final pair comes from the last episode in list order,
            // not the highest: S1E1, S1E2, S0E7 give season 1, episode 2.
            if (season > 0) {
                lastEpisode = Math.max(episode.episodeNumber, 0);
            } else {
                season = lastSeason;
            }
            if (watched) {
                markEpisodeWatched(database, userId, playlistId, episode, date, updatedAt);
            } else {
                markEpisodeUnwatched(database, userId, playlistId, episode, updatedAt);
            }
            lastSeason = season;
        }
        if (watched) {
            saveSeriesProgress(database, userId, playlistId, serie, lastSeason, lastEpisode, date);
            upsertWatchHistory(database, userId, playlistId, "SERIE", serieId, date, 0L, 0L, updatedAt);
        } else {
            database.serieProgressDao().resetProgress(serie.providerId, userId, playlistId);
            database.watchHistoryDao().delete(userId, playlistId, "SERIE", serieId);
        }
        database.changeLogDao().markChanged(userId, playlistId, "SERIE");
        database.serieDao().updateFavorite(userId, serie.providerId, playlistId, watched);
        serie.favorite = watched;
    }

    /**
     * Adding syncs a Stalker series first, as FavoriteSerieTask mode 0 does. Removing leaves a
     * deleted row, so both are written dirty with the given time for the sync to pick up.
     */
    public static void saveSerieFavorite(AppDatabase database, long userId, long playlistId, SerieEntity serie, boolean favorite, long updatedAt) {
        if (favorite) {
            try {
                if (isStalkerPlaylist(database.playlistDao().findByKey(playlistId))) {
                    ContentSyncHelper.syncSeries(database, userId, playlistId, Collections.singletonList(serie));
                }
            } catch (Exception e) {
            }
        }
        // A fresh entity keyed by user, playlist and series is built on each call rather than
        // loaded.
        SerieFavoriteEntity entity = new SerieFavoriteEntity(userId, playlistId, serie.providerId);
        entity.updatedAt = updatedAt;
        entity.isDeleted = !favorite;
        entity.dirty = true;
        database.serieFavoriteDao().saveFavorite(entity);
    }

    /**
     * Inserts or updates the history row for one item, found by user, playlist, type and id,
     * always marking it finished, not deleted and dirty, with the given time.
     */
    public static void upsertWatchHistory(AppDatabase database, long userId, long playlistId, String contentType, String contentId,
            Date watchedAt, long durationWatched, long totalDuration, long updatedAt) {
        WatchHistoryEntity entity = database.watchHistoryDao().findWatchHistory(userId, playlistId, contentType, contentId);
        boolean isNew = entity == null;
        if (entity == null) {
            entity = new WatchHistoryEntity();
            entity.userId = userId;
            entity.playlistId = playlistId;
            entity.contentType = contentType;
            entity.contentId = contentId;
        }
        entity.userId = userId;
        entity.playlistId = playlistId;
        entity.contentType = contentType;
        entity.contentId = contentId;
        entity.watchedAt = watchedAt;
        entity.durationWatched = durationWatched;
        entity.totalDuration = totalDuration;
        entity.isFinished = true;
        entity.updatedAt = updatedAt;
        entity.isDeleted = false;
        entity.dirty = true;
        // A new row is inserted; an existing one is updated in place.
        if (isNew) {
            database.watchHistoryDao().saveWatchHistory(entity);
            return;
        }
        database.watchHistoryDao().updateWatchHistory(entity);
    }

    /**
     * Creates the series progress row as watched, or updates an existing row's season, episode and
     * watched flag; the date is set either way.
     */
    public static void saveSeriesProgress(AppDatabase database, long userId, long playlistId, SerieEntity serie, int lastSeason, int lastEpisode, Date date) {
        SerieProgressEntity serieProgress = database.serieProgressDao().findProgress(serie.providerId, userId, playlistId);
        if (serieProgress == null) {
            serieProgress = new SerieProgressEntity(userId, playlistId, serie.providerId, lastSeason, lastEpisode, true);
        } else {
            serieProgress.setLastSeasonWatched(lastSeason);
            serieProgress.setLastEpisodeWatched(lastEpisode);
            serieProgress.setWatched(true);
        }
        serieProgress.setLastWatchedDate(date);
        database.serieProgressDao().saveProgress(serieProgress);
    }

    /**
     * Without premium the premium-only choices of the settings (new-content badge and window, VOD
     * focus zoom, always-external VOD, history switch) go back to their defaults. Grants nothing.
     */
    public static void resetPremiumPreferences(Context context) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        context.getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .remove("vod_new_content_badge_enabled").remove("vod_new_content_window_hours")
                .remove("vod_focus_animation_mode").remove("pref_external_player_always_open_vod")
                .remove("history_disabled").apply();
    }

}
