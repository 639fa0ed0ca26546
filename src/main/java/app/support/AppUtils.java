/*
 * A grab-bag of static helpers used across the player. They cover Dolby Vision codec checks,
 * Guava-style string formatting and integer parsing, and SQL building for paged film and series
 * lists under a parental filter. Others handle lifecycle-aware PIN dialogs, catalog loading with
 * futures, WorkManager spec updates, Simkl history checks, PrivaVia JSON enrichment, cursor column
 * lookup, drawable loading and date math. The only mutable shared state is the volatile
 * resourcesCompatEnabled flag; getDrawableCompat clears it and never sets it back. Several helpers
 * are pairs: buildMediaQuery feeds loadFilteredMedia, hasDolbyVisionCodec backs
 * isDolbyVisionFormat, findColumnIndex backs getColumnIndexOrThrow, packBytes backs bytesToInt,
 * and putIfNotEmpty backs enrichWithPrivaVia.
 */
package app.support;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.transition.TransitionValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EdgeEffect;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.transition.FadeAndShortSlide;
import androidx.leanback.widget.GeneralHelpers;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.media3.common.Format;
import androidx.media3.common.VideoFrameProcessingException;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkSpec;

import androidx.appcompat.app.AlertDialog;

import app.dao.SyncApiException;
import app.dao.ContentLoader;
import app.dao.MediaRef;
import app.dao.ObjectFactory;
import app.dao.SyncManager;
import app.epg3.CallbackDispatcher;
import app.groups.ParentalFilter;
import app.history.ChannelSyncManager;
import app.privavia.sync.ListOptions;
import app.privavia.sync.ListRecord;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.MediaId;
import app.onboarding.callbacks.LatencyCache;
import app.sports.DialogControlsWiringListener;
import app.sports.DismissHandler;
import app.sports.NamedItem;
import app.sports.SportsCenterSettings;
import app.sports.SportsPreferences;
import app.ui.ContentType;
import app.ui.StreamKey;
import app.ui2.BackupChoiceCallback;
import app.ui2.ButtonActionCallback;
import app.ui2.CancelCallback;
import app.ui2.DialogCancelListener;
import app.ui2.DialogDismissListener;
import ui.DialogUtils;
import app.ui2.LifecycleDialogDismisser;
import app.ui2.MultiChoiceClickListener;
import app.ui2.PositiveButtonShowListener;
import app.ui2.SourceEditCallback;
import androidx.work.impl.Processor;
import androidx.work.Configuration;
import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;

import actions.SectionBuilder;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.primitives.Ints;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.Uninterruptibles;
import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaBindingEntity;
import com.albevo.wave_iptv.simkl.persistence.SimklAction;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;
import com.albevo.wave_iptv.simkl.persistence.SimklRecord;
import com.albevo.wavetvplayer.R;


import digest.Digest;





import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;


import org.json.JSONException;
import org.json.JSONObject;



import account.SessionManager;

import paging.PageCallback;


import org.threeten.bp.Clock;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import v4.JsonUtil;

import version.AppVersion;


import workupdate.UpdateWorkRunnable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.view.ContextThemeWrapper;

/**
 * Abstract, yet every member is static; both public constructors do nothing, and the int argument
 * of the second is ignored.
 */
public abstract class AppUtils {
    /**
     * Starts true. getDrawableCompat sets it to false after loadThemedDrawable throws
     * NoClassDefFoundError, and nothing sets it back. From then on, every call goes straight to
     * Resources.getDrawable. volatile makes the switch visible to other threads.
     */
    public static volatile boolean resourcesCompatEnabled = true;

    public AppUtils() {}

    public AppUtils(int i) {}

    /**
     * A null format gives false. Otherwise the result is true only when the MIME type is
     * video/dolby-vision and one codecs entry is dvhe.07 or dvh1.07, either bare or followed by a
     * dot and more, for example "dvhe.07.06".
     */
    public static boolean isDolbyVisionFormat(@Nullable Format format) {
        if (format == null) {
            return false;
        }
        // 07 represents the Dolby Vision profile 7.
        return hasDolbyVisionCodec(format.sampleMimeType, format.codecs, "07");
    }

    /**
     * Replaces each "%s" in the template with the next argument, in order; a null template becomes
     * the text "null". Arguments left over after the last placeholder are appended in brackets,
     * and placeholders left over stay as "%s". Example: ("x %s", 1, 2, 3) gives "x 1 [2, 3]", and
     * ("a %s b %s", 1) gives "a 1 b %s". Each element of the passed array is overwritten in place
     * with its string form.
     */
    public static String lenientFormat(
            @Nullable final String next, @Nullable Object... previous) {
        String templateStr = String.valueOf(next);
        for (int index = 0; index < previous.length; index++) {
            Object obj = previous[index];
            String str;
            // A toString that throws does not abort the whole message; only that one argument is
            // replaced by a marker.
            try {
                if (obj == null) {
                    str = "null";
                } else {
                    str = obj.toString();
                }
            } catch (Exception e) {
                // The marker is built from the class name and identity hash rather than toString,
                // so the failing method is not called a second time.
                String identityString =
                        previous[index].getClass().getName()
                                + '@'
                                + Integer.toHexString(System.identityHashCode(previous[index]));
                Logger.getLogger("com.google.common.base.Strings")
                        .log(Level.WARNING, "Exception during lenientFormat for ".concat(identityString), e);
                str = com.google.android.recaptcha.internal.MiscUtils.builderOf("<", identityString, " threw ")
                        .append(e.getClass().getName()).append(">").toString();
            }
            previous[index] = str;
        }
        // The capacity is only a sizing hint: the template length plus 16 characters for each
        // argument.
        StringBuilder builder = new StringBuilder(templateStr.length() + (previous.length * 16));
        int templateStart = 0;
        int argIndex = 0;
        for (; argIndex < previous.length; argIndex++) {
            // The search runs over the template only, never over the builder. Argument text that
            // itself contains "%s" is therefore never substituted again.
            int placeholderStart = templateStr.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(templateStr, templateStart, placeholderStart);
            builder.append(previous[argIndex]);
            templateStart = placeholderStart + 2;
        }
        // Copies the rest of the template after the last used placeholder, including any "%s" that
        // had no argument.
        builder.append(templateStr, templateStart, templateStr.length());
        if (argIndex < previous.length) {
            builder.append(" [");
            builder.append(previous[argIndex]);
            for (int i = argIndex + 1; i < previous.length; i++) {
                builder.append(", ");
                builder.append(previous[i]);
            }
            builder.append(']');
        }
        return builder.toString();
    }

    /**
     * With a theme, the context is wrapped in a ContextThemeWrapper carrying that theme and the
     * theme's resource configuration, and theme attributes in the drawable resolve against it.
     * With a null theme the context is used unchanged. applyOverrideConfiguration must run before
     * anything reads the wrapper's resources, which is why it comes right after construction.
     */
    @SuppressLint({"RestrictedApi"})
    public static Drawable loadThemedDrawable(Context context, int id, Resources.Theme theme) {
        if (theme != null) {
            ContextThemeWrapper themedContext = new ContextThemeWrapper(context, theme);
            themedContext.applyOverrideConfiguration(theme.getResources().getConfiguration());
            context = themedContext;
        }
        return app.epg3.AppUtils.loadDrawable(context, id);
    }

    /**
     * Fetches one page of at most 20 rows, then hands the list to parentalFilter.filterAllowed.
     * isSeries chooses both the table inside the query and the DAO that runs it. The offset is
     * passed through unchanged, and buildMediaQuery clamps it to at least 0.
     */
    @NonNull
    public static ArrayList loadFilteredMedia(
            @NonNull AppDatabase db,
            @NonNull ParentalFilter parentalFilter,
            boolean isSeries,
            long userId,
            long playlistId,
            long groupId,
            boolean applyCustomSort,
            @NonNull PageCallback sortOption,
            int offset) {
        ChannelSyncManager query = AppUtils.buildMediaQuery(
                parentalFilter, isSeries, userId, playlistId, groupId, applyCustomSort,
                sortOption, 20, offset, false);
        ArrayList result = new ArrayList();
        if (isSeries) {
            result.addAll(db.seriesDao().findByFilter(query));
        } else {
            result.addAll(db.filmDao().findMatching(query));
        }
        return parentalFilter.filterAllowed(result);
    }

    /**
     * EdgeEffect.getDistance exists only from API 31; on older releases this reports 0.
     */
    @SuppressLint({"NewApi", "BanUncheckedReflection"})
    public static float getEdgeDistance(EdgeEffect effect) {
        if (Build.VERSION.SDK_INT >= 31) {
            return effect.getDistance();
        }
        return 0.0f;
    }

    /**
     * From API 31 onPullDistance returns how much of deltaDistance the effect actually consumed.
     * On older releases onPull is used, and the full deltaDistance is reported as consumed.
     */
    @SuppressLint({"NewApi"})
    public static float pullEdgeEffect(
            EdgeEffect effect,
            float deltaDistance,
            float displacement) {
        if (Build.VERSION.SDK_INT >= 31) {
            return effect.onPullDistance(deltaDistance, displacement);
        }
        effect.onPull(deltaDistance, displacement);
        return deltaDistance;
    }

    /**
     * Builds a new MediaId with the same type, TMDB and IMDb ids, playlist and content id, but
     * with null for the fourth and fifth constructor arguments. indexOfKey compares list bindings
     * against this copy instead of the id it was given.
     */
    public static MediaId copyMediaKey(MediaId mediaId) {
        return new MediaId(
                mediaId.mediaType,
                mediaId.tmdbId,
                mediaId.imdbId,
                null,
                null,
                mediaId.playlistId,
                mediaId.contentId);
    }

    /**
     * Returns the SQL text together with its bind arguments, in placeholder order. Example: films,
     * no custom sort, not countOnly, limit 20, offset 40 gives "SELECT media.* FROM films media
     * WHERE media.groupId = ? AND media.userId = ? AND media.playlistId = ? AND <parental> ORDER
     * BY <sort> LIMIT ? OFFSET ?" with args [groupId, userId, playlistId, 20, 40].
     */
    @NonNull
    public static ChannelSyncManager buildMediaQuery(
            @NonNull ParentalFilter parentalFilter,
            boolean isSeries,
            long userId,
            long playlistId,
            long groupId,
            boolean applyCustomSort,
            @NonNull PageCallback sortOption,
            int effectiveLimit,
            int offset,
            boolean countOnly) {
        String contentType = isSeries ? "SERIE" : "VOD";
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(countOnly ? "COUNT(*)" : "media.*").append(" FROM ");
        sql.append(isSeries ? "series" : "films").append(" media");
        // In this branch the rows are selected through custom_group_entries. The group comes from
        // entry.groupId, and the playlistId argument is not bound. UPPER makes the stored
        // contentType match "SERIE" or "VOD" in any letter case.
        if (applyCustomSort) {
            sql.append(" INNER JOIN custom_group_entries entry")
                    .append(" ON entry.contentId = media.id")
                    .append(" AND entry.userId = media.userId")
                    .append(" AND entry.playlistId = media.playlistId")
                    .append(" WHERE entry.groupId = ? AND entry.userId = ?")
                    .append(" AND UPPER(entry.contentType) = ?");
            args.add(groupId);
            args.add(userId);
            args.add(contentType);
        } else {
            sql.append(" WHERE media.groupId = ? AND media.userId = ?")
                    .append(" AND media.playlistId = ?");
            args.add(groupId);
            args.add(userId);
            args.add(playlistId);
        }
        // The parental clause is appended as plain text with no bind arguments. It must not
        // contain "?" placeholders, or the later LIMIT and OFFSET values would bind to the wrong
        // positions.
        sql.append(" AND ").append(parentalFilter.buildSql("media", contentType));
        // A count query gets no ORDER BY and no LIMIT, so its only bind arguments are the three
        // from the WHERE clause.
        if (!countOnly) {
            // For series, NULLIF turns an empty nomSerie into NULL, so COALESCE falls through to
            // nom and then to ''.
            String titleExpression = isSeries
                    ? "COALESCE(NULLIF(media.nomSerie, ''), media.nom, '')"
                    : "COALESCE(media.nom, '')";
            // Custom groups sort by the entry's addedAt when it is positive, otherwise by the
            // entry id. Without custom sort, null is passed to buildOrderBy.
            String customExpression = applyCustomSort
                    ? "CASE WHEN entry.addedAt > 0 THEN entry.addedAt ELSE entry.id END"
                    : null;
            sql.append(" ORDER BY ")
                    .append(sortOption.buildOrderBy("media", titleExpression, customExpression));
            // Adds entry.id descending as a final sort key, so rows that tie on the chosen order
            // are still ordered by it.
            if (applyCustomSort) {
                sql.append(", entry.id DESC");
            }
            sql.append(" LIMIT ? OFFSET ?");
            // The limit is raised to at least 1 and the offset to at least 0. For example, limit 0
            // and offset -5 become 1 and 0.
            args.add(Math.max(1, effectiveLimit));
            args.add(Math.max(0, offset));
        }
        return new ChannelSyncManager(sql.toString(), args.toArray());
    }

    /**
     * Picks the item named like the configured default sport, ignoring case. If there is none, it
     * picks the item named "Soccer", then the first item. An empty list gives null. Example: with
     * default "Tennis" and items [Basketball, soccer], the result is "soccer".
     */
    @Nullable
    public static NamedItem findCategory(@NonNull List<? extends NamedItem> items, @NonNull SportsCenterSettings sportsCenterSettings) {
        NamedItem match = null;
        for (NamedItem item : items) {
            if (StringsKt.equals(item.name, sportsCenterSettings.getDefaultSportName(), true)) {
                match = item;
                break;
            }
        }
        if (match == null) {
            NamedItem soccer = null;
            for (NamedItem item : items) {
                if (StringsKt.equals(item.name, "Soccer", true)) {
                    soccer = item;
                    break;
                }
            }
            if (soccer == null) {
                return (NamedItem) CollectionsKt.firstOrNull(items);
            }
            return soccer;
        }
        return match;
    }

    /**
     * Any code outside SportsPreferences.LOOKAHEAD_OPTIONS falls back to 72.
     */
    public static int validOrDefaultCode(int code) {
        if (SportsPreferences.LOOKAHEAD_OPTIONS.contains(code)) {
            return code;
        }
        return 72;
    }

    /**
     * Saturates instead of wrapping. Example: 3000000000L gives Integer.MAX_VALUE, while a plain
     * cast would give -1294967296.
     */
    public static int clampToInt(long value) {
        if (value > 2147483647L) {
            return Integer.MAX_VALUE;
        }
        if (value < -2147483648L) {
            return Integer.MIN_VALUE;
        }
        return (int) value;
    }

    /**
     * Does nothing if the activity is finishing or destroyed, or if the owner is below RESUMED.
     * The owner's lifecycle is cast to LifecycleRegistry, so any other Lifecycle type throws
     * ClassCastException. The PIN entered is handled by PositiveButtonShowListener, which receives
     * userId and both result callbacks.
     */
    public static void showPinConfirmDialog(
            @NonNull LifecycleOwner owner,
            @NonNull FragmentActivity activity,
            long userId,
            @NonNull String title,
            @NonNull String message,
            @NonNull String positiveButtonText,
            @NonNull BackupChoiceCallback onPinSuccess,
            @NonNull CancelCallback onCancel,
            @NonNull SourceEditCallback onPinFailure) {
        if (activity.isFinishing()) {
            return;
        }
        if (activity.isDestroyed()) {
            return;
        }
        // Only show the dialog while the owner is at least resumed.
        if (((LifecycleRegistry) owner.getLifecycle()).getCurrentState().compareTo(Lifecycle.State.RESUMED) < 0) {
            return;
        }
        // A one-element array acts as a mutable flag. The same array is handed to the cancel
        // listeners, the positive-button listener and the lifecycle dismisser created below.
        boolean[] dismissed = {false};
        // Records which view had focus before the dialog opened, falling back to a search from the
        // window's decor view. Any failure during that search leaves null. The result is handed to
        // the dismiss listener.
        View prevFocus = activity.getCurrentFocus();
        if (prevFocus == null) {
            try {
                prevFocus = activity.getWindow() != null
                        ? activity.getWindow().getDecorView().findFocus()
                        : null;
            } catch (Exception e) {
                prevFocus = null;
            }
        }
        View prevFocusFinal = prevFocus;
        ContextThemeWrapper themedContext = DialogUtils.createThemedDialog(0, activity);
        View views = LayoutInflater.from(themedContext).inflate(R.layout.dialog_group_pin_confirmation, null);
        TextView textView = views.findViewById(R.id.tvPinMessage);
        EditText editText = views.findViewById(R.id.editTextPin);
        textView.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext)
                .setTitle(title)
                .setView(views)
                .setNegativeButton(R.string.text_annuler, new MultiChoiceClickListener(dismissed, onCancel, 0));
        // The positive button gets no click listener here; onShowButtonClick goes to
        // DialogUtils.setupDialog instead.
        builder.setPositiveButton(positiveButtonText, null);
        PositiveButtonShowListener onShowButtonClick = new PositiveButtonShowListener(editText, activity, userId, owner, dismissed, onPinSuccess, onPinFailure);
        AlertDialog alertDialog = builder.create();
        DialogUtils.setupDialog(alertDialog, onShowButtonClick);
        alertDialog.setOnCancelListener(new DialogCancelListener(dismissed, onCancel, 0));
        // The observer is added to the owner's lifecycle, and the same instance is passed to the
        // dismiss listener together with owner.
        LifecycleDialogDismisser lifecycleDismisser = new LifecycleDialogDismisser(dismissed, alertDialog);
        owner.getLifecycle().addObserver(lifecycleDismisser);
        DialogUtils.setDismissCallback(alertDialog, new DialogDismissListener(owner, lifecycleDismisser, editText, activity, prevFocusFinal));
        alertDialog.show();
        // Focus is requested once the dialog is showing, so the PIN field is in a displayed
        // window.
        editText.requestFocus();
    }

    /**
     * Same structure as showPinConfirmDialog, with two PIN fields and mode value 1 where that
     * method passes 0. It has no activity-state or lifecycle checks before showing.
     */
    public static void showCreatePinDialog(
            @NonNull FragmentActivity activity,
            @NonNull String title,
            @NonNull String message,
            @NonNull String positiveButtonText,
            @NonNull ButtonActionCallback listener,
            @NonNull CancelCallback onCancelListener) {
        boolean[] isDialogDismissing = {false};
        View focusedChild = activity.getCurrentFocus();
        if (focusedChild == null) {
            try {
                focusedChild = activity.getWindow() != null
                        ? activity.getWindow().getDecorView().findFocus()
                        : null;
            } catch (Exception e) {
                focusedChild = null;
            }
        }
        View prevFocus = focusedChild;
        ContextThemeWrapper context = DialogUtils.createThemedDialog(0, activity);
        View newPinDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_create_parental_pin, null);
        TextView messageView = newPinDialogView.findViewById(R.id.tvCreatePinMessage);
        EditText newPinEditText = newPinDialogView.findViewById(R.id.editTextCreatePin);
        EditText confirmPinEditText = newPinDialogView.findViewById(R.id.editTextConfirmPin);
        messageView.setText(message);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(newPinDialogView)
                .setNegativeButton(R.string.text_annuler, new MultiChoiceClickListener(isDialogDismissing, onCancelListener, 1));
        alertBuilder.setPositiveButton(positiveButtonText, null);
        DialogControlsWiringListener dialogLogic = new DialogControlsWiringListener(newPinEditText, confirmPinEditText, activity, isDialogDismissing, listener, 1);
        AlertDialog setPinDialog = alertBuilder.create();
        DialogUtils.setupDialog(setPinDialog, dialogLogic);
        setPinDialog.setOnCancelListener(new DialogCancelListener(isDialogDismissing, onCancelListener, 1));
        DialogUtils.setDismissCallback(setPinDialog, new DismissHandler(newPinEditText, confirmPinEditText, activity, prevFocus));
        setPinDialog.show();
        newPinEditText.requestFocus();
    }

    /**
     * Returns silently when the session lookup throws SyncApiException. Both loads run on the same
     * executor, and SectionBuilder runs only after both finish; a failure in either goes to the
     * exceptionally handler.
     */
    public static void loadCatalogAsync(
            @NonNull Fragment fragment,
            @NonNull ContentType collectionType,
            @Nullable String forceRefresh) {
        SyncManager dao = SyncManager.getInstance(fragment.requireContext());
        StreamKey session;
        try {
            // Lets the catch clause compile; the lookup may throw this without declaring it.
            if (false) {
                throw (SyncApiException) null;
            }
            session = dao.sessionById(SessionManager.getInstance(fragment.requireContext()).getActiveUserId());
        } catch (SyncApiException apiException2) {
            return;
        }
        // lockMap is cast to ExecutorService, so it must be one, or this throws
        // ClassCastException.
        ExecutorService executor = (ExecutorService) dao.lockMap;
        long ownerId = session.ownerId;
        // The combined future is not kept or returned; the result is seen only through
        // SectionBuilder and the exceptionally handler.
        dao.runForSession(executor, ownerId, new CallbackDispatcher(dao, collectionType, 18))
                .thenCombine(dao.runForSession(executor, ownerId, new ContentLoader(dao, 3)),
                        new SectionBuilder(fragment, session, collectionType, forceRefresh, dao))
                .exceptionally(new ObjectFactory(10));
    }

    /**
     * The zone is read once, when the clock is created; a later change to the device zone does not
     * affect the returned clock.
     */
    public static Clock createDefaultScope() {
        return Clock.system(ZoneId.systemDefault());
    }

    /**
     * Each element must be a Number and is unboxed with intValue; a null element throws
     * NullPointerException.
     */
    public static int[] toIntArray(@NonNull final Collection collection) {
        return Ints.toArray(collection);
    }

    /**
     * The MIME type is compared ignoring case, and codecs is lowercased with Locale.US and split
     * on commas and whitespace. Example: "hvc1.2.4, DVHE.07.06" splits into "hvc1.2.4" and
     * "dvhe.07.06", and the second matches level "07". "dvhe.070" does not match, because the
     * level must be followed by the end of the entry or a dot. level is not lowercased, so it must
     * be passed in lowercase.
     */
    public static boolean hasDolbyVisionCodec(@Nullable String mimeType, @Nullable String codecs, String level) {
        if ("video/dolby-vision".equalsIgnoreCase(mimeType) && codecs != null) {
            for (String codec : codecs.toLowerCase(Locale.US).split("[,\\s]+")) {
                if (codec.equals("dvhe.".concat(level)) || codec.startsWith("dvhe." + level + ".")
                        || codec.equals("dvh1.".concat(level)) || codec.startsWith("dvh1." + level + ".")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The getClass() calls fail fast on a null future or executor. Only LifecycleRegistry.INSTANCE is used
     * unwrapped; any other executor is wrapped together with output.
     */
    public static ListenableFuture transformListenable(final ListenableFuture future, final Function function, final Executor executor) {
        return Futures.transform(future, function, executor);
    }

    /**
     * Accepts an optional leading '-' followed by ASCII decimal digits only. It returns null for
     * an empty string, a lone '-', a '+', any other character, long overflow, or a value outside
     * the int range. Example: "-2147483648" gives Integer.MIN_VALUE; "2147483648" parses as a long
     * but fails the final int check and gives null.
     */
    public static Integer parseIntOrNull(final String str) {
        // Fails fast with NullPointerException on a null string.
        str.getClass();
        Long num;
        parse: {
            if (!str.isEmpty()) {
                int startIndex = 0;
                if (str.charAt(0) == '-') {
                    startIndex = 1;
                }
                if (startIndex != str.length()) {
                    int index = startIndex + 1;
                    char charAt = str.charAt(startIndex);
                    byte digit;
                    // Characters at or above U+0080 count as non-digits, so other scripts' digits
                    // that Character.digit would accept are rejected. Radix 36 maps letters to 10
                    // and up, and the check below rejects them.
                    if (charAt < '\u0080') {
                        digit = (byte) Character.digit(charAt, 36);
                    } else {
                        digit = -1;
                    }
                    if (digit >= 0 && digit < 10) {
                        // Accumulates negatively so that Long.MIN_VALUE can be parsed.
                        long accumulator = -digit;
                        long radix = 10;
                        long limit = Long.MIN_VALUE / radix;
                        while (true) {
                            if (index >= str.length()) {
                                // For negative input, the negatively accumulated value is already
                                // the answer.
                                if (startIndex != 0) {
                                    num = accumulator;
                                    break parse;
                                }
                                // A positive input whose magnitude reaches Long.MIN_VALUE cannot
                                // be negated, so "9223372036854775808" is rejected.
                                if (accumulator == Long.MIN_VALUE) {
                                    break;
                                }
                                num = -accumulator;
                                break parse;
                            }
                            int nextIndex = index + 1;
                            char nextChar = str.charAt(index);
                            byte nextDigit;
                            if (nextChar < '\u0080') {
                                nextDigit = (byte) Character.digit(nextChar, 36);
                            } else {
                                nextDigit = -1;
                            }
                            // accumulator below limit means multiplying by 10 would overflow, so
                            // parsing stops and the result is null.
                            if (nextDigit < 0 || nextDigit >= 10 || accumulator < limit) {
                                break;
                            }
                            long multiplied = accumulator * radix;
                            long digitValue = nextDigit;
                            // Rejects the case where subtracting the digit would drop below
                            // Long.MIN_VALUE.
                            if (multiplied < digitValue + Long.MIN_VALUE) {
                                break;
                            }
                            accumulator = multiplied - digitValue;
                            index = nextIndex;
                        }
                    }
                }
            }
            // Every break out of the loop or the checks ends here, giving null; each successful
            // path leaves with break parse instead.
            num = null;
        }
        // Keeps only values that survive the long-to-int narrowing unchanged.
        if (num != null && num.longValue() == num.intValue()) {
            return num.intValue();
        }
        return null;
    }

    /**
     * Updates a stored WorkSpec in place. If the old spec has already finished, nothing is done.
     * When the processor is not running the work, it is cancelled in every scheduler first, then
     * the database is updated in one transaction, and finally the schedulers are asked to schedule
     * again. When the work is enqueued in the processor, both cancel and reschedule are skipped,
     * and the flag is passed on to UpdateWorkRunnable.
     */
    public static final void updateWork(Processor processor, WorkDatabase database, Configuration configuration,
            List schedulers, WorkSpec newSpec, Set tags) {
        String workSpecId = newSpec.id;
        WorkSpec oldSpec = database.workSpecDao().getWorkSpec(workSpecId);
        if (oldSpec != null) {
            if (!oldSpec.state.isFinished()) {
                // The update may not change isPeriodic() between the old and new spec; the message
                // calls this the worker's type.
                if (oldSpec.isPeriodic() ^ newSpec.isPeriodic()) {
                    // Example: an old one-time spec and a new periodic spec give "Can't update
                    // OneTime Worker to Periodic Worker...".
                    throw new UnsupportedOperationException("Can't update " + (oldSpec.isPeriodic() ? "Periodic" : "OneTime")
                            + " Worker to " + (newSpec.isPeriodic() ? "Periodic" : "OneTime")
                            + " Worker. Update operation must preserve worker's type.");
                }
                boolean isEnqueued = processor.isEnqueued(workSpecId);
                if (!isEnqueued) {
                    for (Scheduler scheduler : (List<Scheduler>) schedulers) {
                        scheduler.cancel(workSpecId);
                    }
                }
                database.runInTransaction(new UpdateWorkRunnable(database, oldSpec, newSpec, schedulers, workSpecId, tags, isEnqueued));
                if (!isEnqueued) {
                    Schedulers.schedule(configuration, database, schedulers);
                }
            }
            return;
        }
        // An id with no stored spec is reported through ThrowHelper.throwIllegalArgument with a
        // message naming the id.
        ThrowHelper.throwIllegalArgument("Worker with " + workSpecId + " doesn't exist");
    }

    /**
     * Fails fast on a null provider set. The match is exact and case-sensitive on "thesportsdb".
     */
    public static boolean supportsTheSportsDb(SportsCenterSettings sportsCenterSettings) {
        Set<String> providers = sportsCenterSettings.getEnabledProviderIds();
        providers.getClass();
        return providers.contains("thesportsdb");
    }

    /**
     * Returns the block's result. Only ClassNotFoundException and NoSuchMethodException are turned
     * into false; other exceptions propagate, and a null Boolean fails on unboxing.
     */
    public static final boolean invokeSafely(@NonNull Function0<Boolean> block) {
        try {
            // Lets the catch clauses compile; the block may throw these without declaring them.
            if (false) {
                throw (ClassNotFoundException) null;
            }
            if (false) {
                throw (NoSuchMethodException) null;
            }
            return block.invoke().booleanValue();
        } catch (ClassNotFoundException e) {
            return false;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * A null callback fails at once with NullPointerException, before anything is registered on
     * the future.
     */
    public static void addFutureCallback(final ListenableFuture listenableFuture, final FutureCallback callback, final Executor executor) {
        callback.getClass();
        Futures.addCallback(listenableFuture, callback, executor);
    }

    /**
     * The returned list is a fixed-size view backed by the array: set writes through, and add or
     * remove is unsupported.
     */
    public static List asIntList(final int... function) {
        return Ints.asList(function);
    }

    /**
     * The cast must round-trip. Example: 2147483648L casts to -2147483648, which differs, so
     * IllegalArgumentException "Out of range: 2147483648" is thrown.
     */
    public static int checkedToInt(long value) {
        int result = (int) value;
        Preconditions.checkArgument(result == value, "Out of range: %s", value);
        return result;
    }

    /**
     * The upper bound is fixed at 1073741823 (2^30 - 1), and a min above it throws
     * IllegalArgumentException. Example: (5, 10) gives 10, and (2000000000, 0) gives 1073741823.
     */
    public static int clampToSafeRange(int value, int min) {
        Preconditions.checkArgument(min <= 1073741823,
                "min (%s) must be less than or equal to max (%s)",
                min,
                1073741823);
        return Math.min(Math.max(value, min), 1073741823);
    }

    /**
     * Checks three sources in order and returns true on the first hit. First, an "imports" record
     * whose "at" is at least since. Next, an action whose title is "watched", or whose "at" is at
     * least since. Last, an "intents" record of kind "watched", or with "at" at least since. A
     * missing "at" reads as 0 and so counts only when since is 0 or less. Malformed payload JSON
     * throws JSONException.
     */
    public static boolean hasHistoryEntry(SimklDao simklDao, StreamKey player, MediaRef ref, long since) throws JSONException {
        String key = "history:".concat(ref.fullKey());
        SimklRecord imported = simklDao.findRecord(player.ownerId, player.source, "imports", player.position, key);
        if (imported == null || new JSONObject(imported.payloadJson).optLong("at") < since) {
            long ownerId = player.ownerId;
            String source = player.source;
            SimklAction action = simklDao.findAction(ownerId, player.position, source, key);
            // && binds tighter than ||, so the fallback runs when there is no action, or when the
            // action is not "watched" and is older than since.
            if (action == null || !"watched".equals(action.title) && new JSONObject(action.payloadJson).optLong("at") < since) {
                SimklRecord intents = simklDao.findRecord(player.ownerId, player.source, "intents", player.position, key);
                if (intents != null) {
                    JSONObject json = new JSONObject(intents.payloadJson);
                    if ("watched".equals(json.optString("kind")) || json.optLong("at") >= since) {
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Positions the view at the slide's start and returns an animator that moves both translations
     * along a straight path to the end. If the target view carries a transitionPosition tag, the
     * start is taken from it. Example: position 100, tag[0] 130 and translationX 10 give startX 40
     * and startLeft round(40 - 10) + 100 = 130.
     */
    public static ObjectAnimator createSlideAnimator(
            View view, TransitionValues transitionValues, int position, int runtimeTransitionKey,
            float startX, float startY, float endX, float endY,
            TimeInterpolator interpolator, FadeAndShortSlide slide
    ) {
        float translationX = view.getTranslationX();
        float translationY = view.getTranslationY();
        int[] tag = (int[]) transitionValues.view.getTag(R.id.transitionPosition);
        if (tag != null) {
            startX = (tag[0] - position) + translationX;
            startY = (tag[1] - runtimeTransitionKey) + translationY;
        }
        int startLeft = Math.round(startX - translationX) + position;
        int startTop = Math.round(startY - translationY) + runtimeTransitionKey;
        view.setTranslationX(startX);
        view.setTranslationY(startY);
        // When start and end coincide there is nothing to animate. null is returned, and the view
        // has already been moved to that point.
        if (startX == endX && startY == endY) {
            return null;
        }
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, View.TRANSLATION_Y, path);
        // One listener is registered on the transition and on the animator for both end and pause
        // events. It receives the computed start position and the translation the view had before
        // this call.
        androidx.leanback.transition.TransitionPositionListener positionListener = new androidx.leanback.transition.TransitionPositionListener(view, transitionValues.view,
                startLeft, startTop, translationX, translationY);
        slide.addListener(positionListener);
        animator.addListener(positionListener);
        animator.addPauseListener(positionListener);
        animator.setInterpolator(interpolator);
        return animator;
    }

    /**
     * The order matters: isAdded is checked before requireContext, which throws when the fragment
     * is detached, and the view null check comes before getViewLifecycleOwner, which throws when
     * there is no view.
     */
    public static boolean isFragmentReady(@NonNull Fragment fragment, @NonNull SyncManager dao, StreamKey session) {
        return fragment.isAdded() && fragment.getView() != null && GeneralHelpers.Companion.isActiveAccount(fragment.requireContext(), fragment.getViewLifecycleOwner(), dao, session);
    }

    /**
     * Looks up a binding by the key's own key(), then by "<mediaType>:imdb:<imdbId>". A binding
     * whose TMDB or IMDb id conflicts with a non-empty id on the key is dropped. Example: key tmdb
     * "603" against binding tmdb "604" means the binding is ignored, and the key's own playlist
     * and content ids are used. The tmdbId and imdbId strings are used directly, so they must not
     * be null.
     */
    public static void enrichWithPrivaVia(
            @NonNull PrivaViaRepository repository,
            @NonNull LatencyCache fireTvSettings,
            @NonNull ListOptions fireTvNavConfig,
            @NonNull JSONObject mediaJson,
            @NonNull HashMap<String, PrivaViaBindingEntity> map) throws JSONException {
        MediaId key = fireTvNavConfig.binding;
        String str = fireTvNavConfig.label;
        PrivaViaBindingEntity bindingEntity = map.get(key.key());
        if (bindingEntity == null && !key.imdbId.isEmpty()) {
            bindingEntity = map.get(key.mediaType + ":imdb:" + key.imdbId);
        }
        if (bindingEntity != null) {
            String str2 = key.tmdbId;
            String str3 = key.imdbId;
            if ((!str2.isEmpty() && !bindingEntity.tmdbId.isEmpty() && !key.tmdbId.equals(bindingEntity.tmdbId))
                    || (!str3.isEmpty() && !bindingEntity.imdbId.isEmpty() && !str3.equals(bindingEntity.imdbId))) {
                bindingEntity = null;
            }
        }
        long playlistIdLong = bindingEntity == null ? key.playlistId : bindingEntity.playlistId;
        long contentId = bindingEntity == null ? key.contentId : bindingEntity.contentId;
        if (mediaJson.optString("title").isEmpty() && !str.isEmpty()) {
            mediaJson.put("title", str);
        }
        // The content id must fit in an int because of the casts below; an out-of-range id skips
        // the database lookup, and so do non-positive ids.
        if (playlistIdLong <= 0 || contentId <= 0 || contentId > 2147483647L) {
            return;
        }
        Context context = repository.context;
        // Any mediaType other than "movie" is looked up as a series. If the entity is missing, the
        // method returns before ids and the _wave keys are written.
        if ("movie".equals(key.mediaType)) {
            FilmEntity filmEntity = AppDatabase.getDatabase(context).filmDao().findFilm((int) contentId, fireTvSettings.maxSize, playlistIdLong);
            if (filmEntity == null) {
                return;
            }
            // Each field is filled only when the JSON lacks it, so values already present always
            // win.
            putIfNotEmpty(mediaJson, "title", filmEntity.title);
            putIfNotEmpty(mediaJson, "poster", filmEntity.releaseDate);
            putIfNotEmpty(mediaJson, "backdrop", filmEntity.subtitleUrl);
            putIfNotEmpty(mediaJson, "overview", filmEntity.imageUrl);
            putIfNotEmpty(mediaJson, "release_date", filmEntity.writer);
        } else {
            SerieEntity serieEntity = AppDatabase.getDatabase(context).seriesDao().findSerie((int) contentId, fireTvSettings.maxSize, playlistIdLong);
            if (serieEntity == null) {
                return;
            }
            putIfNotEmpty(mediaJson, "title", serieEntity.title);
            putIfNotEmpty(mediaJson, "poster", serieEntity.posterUrl);
            putIfNotEmpty(mediaJson, "backdrop", serieEntity.director);
            putIfNotEmpty(mediaJson, "overview", serieEntity.genre);
            putIfNotEmpty(mediaJson, "release_date", serieEntity.tagline);
        }
        if (bindingEntity != null) {
            JSONObject idsJson = mediaJson.optJSONObject("ids");
            if (idsJson == null) {
                idsJson = new JSONObject();
            }
            if (!bindingEntity.tmdbId.isEmpty()) {
                idsJson.put("tmdb", bindingEntity.tmdbId);
            }
            if (!bindingEntity.imdbId.isEmpty()) {
                idsJson.put("imdb", bindingEntity.imdbId);
            }
            mediaJson.put("ids", idsJson);
        }
        // These two keys are always overwritten, unlike the fields above, and they hold the ids
        // actually used for the lookup.
        mediaJson.put("_wave_playlist", playlistIdLong).put("_wave_content", contentId);
    }

    /**
     * optString returns "" for a missing key, so a missing key counts as empty. A non-empty
     * existing value is never replaced, and a null or empty new value is never written.
     */
    public static void putIfNotEmpty(@NonNull JSONObject mediaJson, @NonNull String key, String valueStr) throws JSONException {
        if (mediaJson.optString(key).isEmpty() && valueStr != null && !valueStr.isEmpty()) {
            mediaJson.put(key, valueStr);
        }
    }

    /**
     * Keeps the items whose name matches any visible sport name, ignoring case, in list order. An
     * empty visible set, or a filter that matches nothing, returns the original list unchanged.
     */
    @NonNull
    public static List filterByCategories(@NonNull List<? extends NamedItem> list, @NonNull SportsCenterSettings sportsCenterSettings) {
        Set<String> set = sportsCenterSettings.getVisibleSportNames();
        if (set.isEmpty()) {
            return list;
        }
        List filtered = new ArrayList();
        for (NamedItem item : list) {
            if (set.isEmpty()) {
                continue;
            }
            for (String category : set) {
                if (StringsKt.equals(category, item.name, true)) {
                    filtered.add(item);
                    break;
                }
            }
        }
        return !filtered.isEmpty() ? filtered : list;
    }

    /**
     * Linear scan returning the first index whose non-null binding matches; -1 when none do. A
     * fresh copy of the key is built for each comparison.
     */
    public static int indexOfKey(@NonNull ArrayList<ListRecord> arrayList, MediaId mediaId) {
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).binding != null && JsonUtil.matches(arrayList.get(i).binding, copyMediaKey(mediaId))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the first four bytes as a big-endian int and ignores any bytes after them. Example:
     * {0x01, 0x02, 0x03, 0x04} gives 0x01020304; fewer than four bytes throws
     * IllegalArgumentException.
     */
    public static int bytesToInt(byte[] bytes) {
        Preconditions.checkArgument(bytes.length >= 4, "array too small: %s < %s", bytes.length, 4);
        return packBytes(bytes[0], bytes[1], bytes[2], bytes[3]);
    }

    public static int packBytes(byte b1, byte b2, byte b3, byte b4) {
        // b2 to b4 are masked with 0xff so their sign extension cannot fill the upper bits;
        // without the mask, (byte) 0xFF in b4 would become -1 and set all 32 bits. b1 needs no
        // mask because shifting left by 24 pushes its extension bits out.
        return b1 << 24 | (b2 & 0xff) << 16 | (b3 & 0xff) << 8 | b4 & 0xff;
    }

    // Futures.getChecked with VideoFrameProcessingException as the checked type, waiting up to 500 seconds.
    public static Object getWithTimeout(Future future) {
        try {
            return Futures.getChecked(future, VideoFrameProcessingException.class, 500000L, TimeUnit.MILLISECONDS);
        } catch (Throwable thrown) {
            // throwUnchecked rethrows the original throwable unwrapped, checked exceptions
            // included. The throw keyword here only satisfies the compiler, since that call never
            // returns.
            throw throwUnchecked(thrown);
        }
    }

    /**
     * Tries the plain name first, then the same name wrapped in backticks, for cursors whose
     * column labels keep the quotes. -1 means neither exists.
     */
    public static final int findColumnIndex(@NonNull String name, @NonNull Cursor cursor) {
        int idx = cursor.getColumnIndex(name);
        if (idx >= 0) {
            return idx;
        }
        int quotedIdx = cursor.getColumnIndex("`" + name + "`");
        if (quotedIdx >= 0) {
            return quotedIdx;
        }
        return -1;
    }

    public static final int getColumnIndexOrThrow(@NonNull String columnName, @NonNull Cursor cursor) {
        String columnsStr;
        int index = findColumnIndex(columnName, cursor);
        if (index >= 0) {
            return index;
        }
        // Listing the columns is only for the message; if it fails, "unknown" is shown instead.
        try {
            String[] columns = cursor.getColumnNames();
            columnsStr = String.join(", ", columns);
        } catch (Exception e) {
            columnsStr = "unknown";
        }
        ThrowHelper.throwIllegalArgument("column '" + columnName + "' does not exist. Available columns: " + columnsStr);
        // Reached only if throwIllegalArgument returns.
        return 0;
    }

    public static AppVersion createRequest(Digest digest) {
        // complete() is called before result() is read, and the value is wrapped as an AppVersion.
        digest.complete();
        String value = digest.result();
        return new AppVersion(value);
    }

    public static Object getCompleted(Future future) throws ExecutionException {
        // A future that is not done throws IllegalStateException rather than blocking. A failed
        // future throws ExecutionException, and a cancelled one throws CancellationException.
        Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
        return Uninterruptibles.getUninterruptibly(future);
    }

    /**
     * While the flag is on, this tries the themed loader first. NoClassDefFoundError turns the
     * flag off, and Resources.NotFoundException falls through to the plain resources lookup.
     * IllegalStateException is rethrown when both contexts share a package; otherwise the drawable
     * comes from ContextCompat without the theme.
     */
    public static Drawable getDrawableCompat(@NonNull Context context, @NonNull Context themeContext, int resId, Resources.Theme theme) {
        Drawable drawable;
        try {
            if (resourcesCompatEnabled) {
                drawable = loadThemedDrawable(themeContext, resId, theme);
                return drawable;
            }
        } catch (NoClassDefFoundError e) {
            resourcesCompatEnabled = false;
        } catch (IllegalStateException e) {
            if (!context.getPackageName().equals(themeContext.getPackageName())) {
                return ContextCompat.getDrawable(themeContext, resId);
            }
            throw e;
        } catch (Resources.NotFoundException e) {
        }
        // This fallback uses the given theme, or the theme of themeContext when none is given.
        Resources.Theme resolvedTheme = theme == null ? themeContext.getTheme() : theme;
        Resources resources = themeContext.getResources();
        return resources.getDrawable(resId, resolvedTheme);
    }

    // Returns the instant on the given date at the time of day that the given instant has in the zone.
    public static final long withDate(long epochMillis, LocalDate date, ZoneId zone) {
        Instant instant = Instant.ofEpochMilli(epochMillis);
        LocalTime timeOfDay = ZonedDateTime.ofInstant(instant, zone).toLocalTime();
        // A null preferred offset lets java.time choose: in an overlap it takes the earlier
        // offset, and in a gap it shifts forward by the gap's length. Example: 02:30 on a date
        // where clocks jump from 02:00 to 03:00 becomes 03:30.
        return ZonedDateTime.ofLocal(LocalDateTime.of(date, timeOfDay), zone, null).toInstant().toEpochMilli();
    }

    public static void hideKeyboard(View view) {
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE. The keyboard is hidden for
        // the window that holds the view.
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService("input_method");
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static ListenableFuture failedFuture(Exception exception) {
        // Fails fast on a null exception before creating the future.
        exception.getClass();
        return Futures.immediateFailedFuture(exception);
    }

    public static ListenableFuture immediateFuture(Object value) {
        // A null value is allowed and gives a future that completes with null.
        return Futures.immediateFuture(value);
    }

    /**
     * Searches the half-open range from start up to end, excluding end, and returns -1 when the
     * target is absent. Indexes outside the array throw ArrayIndexOutOfBoundsException.
     */
    public static int indexOf(int[] array, int target, int start, int end) {
        for (int i = start; i < end; i++) {
            if (array[i] == target) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Java erases the cast to T, so it does nothing at runtime; T is inferred as RuntimeException
     * at the call site, which lets checked exceptions pass the compiler and be thrown unchanged.
     */
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
