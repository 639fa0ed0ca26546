/*
 * Shows one film's details screen. onCreate reads the film, user id and playlist id from the
 * launching intent, binds the text, poster and backdrop, and then fills missing data. The gaps are
 * filled by a server API client, database tasks and TMDB-id lookups on a four-thread executor,
 * whose results return through small callback objects. bindFilm derives the display fields from
 * the entity plus any override strings, and bindFilmDetails, updateRatings and refreshActions turn
 * those fields into views. In-flight flags, last-requested ids, two sequence counters and a
 * one-shot sync flag stop repeated lifecycle callbacks from starting duplicate work. onResume and
 * onPause pair the registration of the sync-completed and progress broadcast receivers, and
 * changes to watched state are reported to the caller through setFilmResult.
 */
package com.albevo.wave_iptv;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.ResultRunnable;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.MultiTransformation;

import app.database.dao.DispatchRunnable;

import app.ui.ContentType;
import app.ui.DeferredAction;
import app.ui.ActionQueueHolder;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.trakt.ui.TraktWatchlistViewModel;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;

import app.callbacks2.ChildAttachListener;
import app.callbacks2.FocusButtonTask;

import app.focus.SwitchObserver;

import app.jalmevan.ResultMapper;

import ui.DialogUtils;

import app.content.TextLoader;

import androidx.appcompat.app.AlertDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;


import app.cache2.IgnoreErrorFunction;

import entitlement.TrialManager;

import app.epg3.ActivityTask;
import app.epg3.BooleanPair;
import app.epg3.MultiFunction;
import app.epg3.DetailsImageCallback;
import app.epg3.DetailsSupplier;
import app.epg3.FavoritesManager;
import app.epg3.FilmDetailsMenuListener;
import app.epg3.FilmDetailsCallback;
import app.epg3.FilmDetailsClickListener;
import app.epg3.FilmDetailsCompletionConsumer;
import app.epg3.FilmDetailsLongClickListener;
import app.epg3.FilmDetailsRunnable;
import app.epg3.FilmProgressConsumer;
import app.epg3.FilmProgressReceiver;
import app.epg3.FilmWatchedMarker;
import app.epg3.FilmProgressSupplier;
import app.epg3.TextTriple;
import app.epg3.WatchedDialogListener;
import app.epg3.WatchlistController;

import films.adapter.ActionAdapter;
import films.adapter.ActionItem;

import app.ratings.ServerConfig;
import app.ratings.FeatureFlags;
import app.ratings.InfoLoader;
import app.ratings.HostPort;
import app.ratings.RatingsFetcher;
import app.ratings.XtreamApiClient;

import app.core.AppUtils;
import app.core.CacheHolder;
import util.PlayerSettings;
import app.core.PlayerIntents;
import app.core.PlaylistUtils;
import app.core.TopCropTransformation;
import app.core.VignetteTransformation;
import app.core.SyncDaoImpl;

import com.bumptech.glide.request.RequestOptions;

import integration.IntegrationStore;

import stalker.StalkerUtils;


import account.SessionManager;

import app.theme2.ThemeHelper;

import trakt.sync.MediaIds;
import trakt.sync.TraktActionQueue;
import trakt.sync.TraktAuthState;
import trakt.sync.TraktSyncManager;
import trakt.sync.TraktSyncSettings;
import trakt.sync.TraktSyncUtils;

import app.core.StringUtils;
import androidx.core.content.ContextCompat;

public class FilmDetailsActivity extends BaseActivity {
	public static final int DEFAULT_STATE = 0;
	public ImageView titleLogo;
	/**
	 * Backdrop URL passed in the launching intent's "backdropUrl" extra; pickBackdropUrl uses it
	 * only as the last candidate.
	 */
	public String intentBackdropUrl;
	public View posterCard;
	/**
	 * TMDB id of the film, taken from the intent by extractTmdbId or, failing that, from
	 * film.trailerUrl; requestMissingData keys every TMDB lookup on it.
	 */
	public String tmdbId;
	public View gradientOverlay;
	public String titleLogoUrl;
	public TextView titleView;
	/**
	 * Backdrop URL accepted as a TMDB image. bindFilm and requestMissingData set it only when the
	 * candidate contains "image.tmdb.org/t/p/" and differs from the poster URL, and loadBackdrop
	 * switches to the full-width layout only for this exact URL.
	 */
	public String tmdbBackdropUrl;
	public TextView releaseDateView;
	/**
	 * The override strings are filled by lookups outside this file; in bindFilm any non-blank
	 * override wins over the matching entity field, and requestMissingData keeps asking for
	 * details while any of them is empty.
	 */
	public String ratingOverride;
	public TextView castView;
	public String summaryOverride;
	public TextView genresView;
	public String releaseDateOverride;
	public ViewGroup infoContainer;
	public String genresOverride;
	public AutoScrollTextView summaryView;
	public String directorOverride;
	public String castOverride;
	public TextView durationView;
	public String durationOverride;
	public MaterialButton favoriteButton;
	public ServerConfig externalRatings;
	public MaterialButton trailerButton;
	public MaterialButton playButton;
	public MaterialButton moreInfoButton;
	public RecyclerView actionsList;
	/**
	 * TMDB id of the last details request started, so the same id is not fetched twice even after
	 * the in-flight flag clears.
	 */
	public String lastDetailsTmdbId;
	public View ratingsRow;
	/**
	 * TMDB id of the last ratings request started; it works together with traktRequestInFlight in
	 * the same way lastDetailsTmdbId does for details.
	 */
	public String lastTraktTmdbId;
	public View tmdbRatingItem;
	public View imdbRatingItem;
	public View rottenRatingItem;
	public View metacriticRatingItem;
	public ActionAdapter actionsAdapter;
	public TextView tmdbRatingValue;
	public TrialManager playbackHelper;
	public TextView imdbRatingValue;
	public WatchlistController secondaryActionsController;
	public TextView rottenRatingValue;
	public TraktSyncManager syncManager;
	public TextView metacriticRatingValue;
	public TraktAuthState sessionState;
	public CircularProgressIndicator tmdbRatingGauge;
	public CircularProgressIndicator imdbRatingGauge;
	public TraktWatchlistViewModel watchlistViewModel;
	public CircularProgressIndicator rottenRatingGauge;
	/**
	 * Incremented for every watchlist lookup in notifyDataChanged, so each submitted task carries
	 * a number that differs from all earlier ones.
	 */
	public long watchlistRequestId;
	/** The Trakt sync settings that came back with the latest watchlist request. */
	public TraktSyncSettings watchlistState;
	public CircularProgressIndicator metacriticRatingGauge;
	/**
	 * Created in onCreate with four core threads and an unbounded queue; its DiscardPolicy
	 * silently drops tasks submitted after onDestroy has shut it down, instead of throwing.
	 */
	public ExecutorService executor;
	public Handler mainHandler;
	public String title;
	/**
	 * Incremented by refreshProgress, onPause, applyProgressFromIntent and markWatched, so any
	 * progress request whose captured id no longer equals this value is older than the latest
	 * state change.
	 */
	public long requestSequence;
	public String sourceId;
	/**
	 * Progress applied from a non-pending intent; applyProgressFromIntent uses its updatedAt to
	 * reject older pending updates, and markWatched clears it.
	 */
	public FilmProgressEntity pendingProgress;
	public String posterImageUrl;
	public String restoredFilmKey;
	public String backdropUrl;
	public String summaryText;
	/**
	 * Written from background threads by loadServerCredentials and read on the main thread, hence
	 * volatile; it holds URL, user name and password in first, second and third.
	 */
	public volatile TextTriple serverCredentials;
	public String rating;
	/**
	 * Set once a credential lookup has finished with any outcome, a Stalker playlist included;
	 * while false, getServerCredentials keeps asking scheduleSyncOnce to load.
	 */
	public volatile boolean serverResolved;
	public String genres;
	public String releaseDate;
	public String directors;
	public String castNames;
	public String duration;
	public String ratingLabel;
	public FilmEntity film;
	public AppDatabase database;
	public View loadingOverlay;
	/**
	 * Poster drawable shown so far, used by applyBackdrop as the placeholder when no shared bitmap
	 * is passed in.
	 */
	public BitmapDrawable posterDrawable;
	/**
	 * API client built lazily from server credentials and reused by requestMissingInfo,
	 * requestMissingData and fetchMetadata.
	 */
	public XtreamApiClient metadataClient;
	public ImageView posterImage;
	public ImageView backgroundImage;
	public String intentLogoUrl;
	public boolean autoScrollEnabled = false;
	public boolean childListenerAttached = false;
	public boolean favorite = false;
	/**
	 * Set by fetchMetadata before its request starts, so at most one VOD info request is made per
	 * activity through that method.
	 */
	public volatile boolean metadataRequested = false;
	/**
	 * True when TMDB is enabled and a TMDB id exists at creation; the detail rows stay hidden
	 * until bindPendingFilm clears this flag and does the full bind.
	 */
	public boolean compactLayout = false;
	/**
	 * Guards the TMDB details chain in requestMissingData; nothing in this class sets it back to
	 * false.
	 */
	public volatile boolean detailsRequestInFlight = false;
	/**
	 * Makes the no-TMDB-id lookup in requestMissingData, by series name or by server metadata,
	 * start at most once.
	 */
	public boolean lookupStarted = false;
	public boolean detailsResolved = false;
	public volatile boolean traktRequestInFlight = false;
	/**
	 * -1 means "not captured yet"; onCreate records the layout width once so setPosterLayout(true)
	 * can restore it after a collapse.
	 */
	public int posterDefaultWidth = -1;
	public int infoDefaultMarginStart = -1;
	public boolean onWatchlist = false;
	public boolean stateRestored = false;
	/**
	 * -1 marks a missing id; it is resolved in onCreate from the intent, then the session, then
	 * the film's own startTime field.
	 */
	public long userId = -1L;
	public long playlistId = -1L;
	/**
	 * Receives "film_progress_updated" broadcasts while the activity is resumed; onResume
	 * registers it and onPause unregisters it.
	 */
	public final FilmProgressReceiver progressReceiver = new FilmProgressReceiver(this, 0);
	/**
	 * Turned from false to true by scheduleSyncOnce, so the background credential load is queued
	 * at most once; nothing in this class resets it.
	 */
	public final AtomicBoolean syncScheduled = new AtomicBoolean(false);
	/**
	 * Receives the Trakt sync-completed broadcast, with the same registration pairing as
	 * progressReceiver.
	 */
	public final FilmProgressReceiver syncReceiver = new FilmProgressReceiver(this, 1);
	/**
	 * Holds the fallback posted in onCreate that ends the postponed enter transition;
	 * finishEnterTransitionOnce and onDestroy clear it.
	 */
	public final Handler transitionHandler = new Handler(Looper.getMainLooper());
	/**
	 * Lets finishEnterTransitionOnce call startPostponedEnterTransition only once; it is read and
	 * written on the main thread only.
	 */
	public boolean transitionStarted = false;

	/**
	 * Returns null instead of a client when any of the three values is empty or when the
	 * constructor throws, so callers need only a null check.
	 */
	public static XtreamApiClient createMetadataClient(
			String serverUrl, String username, String password) {
		if (TextUtils.isEmpty(serverUrl)
				|| TextUtils.isEmpty(username)
				|| TextUtils.isEmpty(password)) {
			return null;
		}
		try {
			return new XtreamApiClient(serverUrl, username, password);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Looks for the id in a fixed order: string extras "tmdb_id", "tmdbId" and "tmdb"; the same
	 * keys inside a "data" bundle as strings and then as ints; top-level int extras; and finally
	 * long extras. For example, an int extra tmdb_id=603 with no string extras gives "603".
	 * Numeric values of zero or below are skipped, and a value made only of whitespace ends as
	 * null.
	 */
	public static String extractTmdbId(Intent intent) {
		if (intent == null) {
			return null;
		}
		String value = intent.getStringExtra("tmdb_id");
		if (TextUtils.isEmpty(value)) {
			value = intent.getStringExtra("tmdbId");
		}
		if (TextUtils.isEmpty(value)) {
			value = intent.getStringExtra("tmdb");
		}
		if (TextUtils.isEmpty(value)) {
			Bundle extras = intent.getBundleExtra("data");
			if (extras != null) {
				value = extras.getString("tmdb_id");
				if (TextUtils.isEmpty(value)) {
					value = extras.getString("tmdbId");
				}
				if (TextUtils.isEmpty(value)) {
					value = extras.getString("tmdb");
				}
				if (TextUtils.isEmpty(value)) {
					int numeric = extras.getInt("tmdb_id", 0);
					if (numeric <= 0) {
						numeric = extras.getInt("tmdbId", 0);
					}
					if (numeric <= 0) {
						numeric = extras.getInt("tmdb", 0);
					}
					if (numeric > 0) {
						value = String.valueOf(numeric);
					}
				}
			}
		}
		// An extra stored as a long reads as the default 0 through getIntExtra, which is why the
		// long lookups below still run after the int lookups.
		if (TextUtils.isEmpty(value)) {
			int numeric = intent.getIntExtra("tmdb_id", 0);
			if (numeric <= 0) {
				numeric = intent.getIntExtra("tmdbId", 0);
			}
			if (numeric <= 0) {
				numeric = intent.getIntExtra("tmdb", 0);
			}
			if (numeric > 0) {
				value = String.valueOf(numeric);
			}
		}
		if (TextUtils.isEmpty(value)) {
			long longValue = intent.getLongExtra("tmdb_id", 0L);
			if (longValue <= 0L) {
				longValue = intent.getLongExtra("tmdbId", 0L);
			}
			if (longValue <= 0L) {
				longValue = intent.getLongExtra("tmdb", 0L);
			}
			if (longValue > 0L) {
				value = String.valueOf(longValue);
			}
		}
		if (!TextUtils.isEmpty(value)) {
			String trimmed = value.trim();
			return trimmed.isEmpty() ? null : trimmed;
		}
		return null;
	}

	public static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	/**
	 * Values that normalize to null or empty never match, even each other, so two missing URLs do
	 * not count as "the same image".
	 */
	public static boolean isSameValue(String left, String right) {
		String a = normalizeValue(left);
		String b = normalizeValue(right);
		return !TextUtils.isEmpty(a) && TextUtils.equals(a, b);
	}

	/**
	 * Strips JSON-style wrapping from API strings: ["a\/b"] becomes a/b. Empty input, and a result
	 * that is empty or the word null in any case, becomes null.
	 */
	public static String normalizeValue(String value) {
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		String cleaned =
				value.replace("\\/", "/")
						.replace("[", "")
						.replace("]", "")
						.replace("\"", "")
						.trim();
		if (cleaned.isEmpty() || "[]".equals(cleaned) || "null".equalsIgnoreCase(cleaned)) {
			return null;
		}
		return cleaned;
	}

	/**
	 * beginDelayedTransition must run before the visibility changes so that the 220 ms transition
	 * animates the swap between logo and text title; without infoContainer the swap happens at
	 * once.
	 */
	public static void toggleTitleLogo(FilmDetailsActivity activity, boolean showLogo) {
		if (activity.titleLogo == null || activity.titleView == null) {
			return;
		}
		if (activity.infoContainer != null) {
			TransitionSet transitionSet = new AutoTransition();
			transitionSet.setDuration(220L);
			transitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER);
			TransitionManager.beginDelayedTransition(activity.infoContainer, transitionSet);
		}
		if (showLogo) {
			activity.titleLogo.setVisibility(View.VISIBLE);
			activity.titleView.setVisibility(View.GONE);
			return;
		}
		activity.titleLogo.setVisibility(View.GONE);
		activity.titleView.setVisibility(View.VISIBLE);
		// Alpha is reset because the title view may have been faded out before it is shown again.
		activity.titleView.setAlpha(1f);
	}

	/**
	 * Splits raw on commas and adds at most max new names, skipping blanks and names already in
	 * seen, compared in lower case. With seen empty, directors "Ann, Bob" (max 2) and then cast
	 * "ann, Cid, Dee, Eve, Fay" (max 3) give Ann, Bob, Cid, Dee, Eve, because "ann" is already
	 * seen and the count stops at three new names.
	 */
	public static void addUniqueNames(
			ArrayList<String> list,
			HashSet<String> seen,
			String raw,
			int max) {
		if (isBlank(raw) || max <= 0) {
			return;
		}
		String text = raw.trim();
		if ("null".equalsIgnoreCase(text) || "[]".equals(text)) {
			return;
		}
		String[] parts = text.split(",");
		int added = 0;
		for (String part : parts) {
			String name = part.trim();
			if (name.isEmpty()) {
				continue;
			}
			String key = name.toLowerCase(Locale.US);
			if (seen.contains(key)) {
				continue;
			}
			list.add(name);
			seen.add(key);
			added++;
			if (added >= max) {
				return;
			}
		}
	}

	/**
	 * Images are cached on disk in every form, then cropped from the top and given a vignette;
	 * applyBackdrop builds both its main and its thumbnail request from these options.
	 */
	public static RequestOptions defaultRequestOptions() {
		RequestOptions diskOnly = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
		MultiTransformation transformation =
				new MultiTransformation(new TopCropTransformation(), new VignetteTransformation());
		return diskOnly.transform(transformation);
	}

	/**
	 * Turns one of the layout buttons into a list entry, copying its current label and enabled
	 * state. A null button, a button that is not visible or a button with an empty label gives
	 * null, so hiding a button removes its action from the list.
	 */
	public static ActionItem createActionItem(
			long id,
			MaterialButton button,
			int iconRes,
			boolean primary,
			boolean checked,
			boolean toggle) {
		if (button == null || button.getVisibility() != View.VISIBLE) {
			return null;
		}
		CharSequence text = button.getText();
		String label = text != null ? text.toString() : "";
		if (TextUtils.isEmpty(label)) {
			return null;
		}
		return new ActionItem(
				id,
				label,
				iconRes,
				button.isEnabled(),
				checked,
				primary,
				toggle);
	}

	/**
	 * Reports the film's state back to the caller: film.type as "filmId", the favorite flag, and
	 * film.favorite as "isWatched". It is called whenever that flag changes so the calling screen
	 * can update its list.
	 */
	public final void setFilmResult() {
		if (film == null) {
			return;
		}
		Intent result = new Intent();
		result.putExtra("filmId", film.type);
		result.putExtra("userId", userId);
		result.putExtra("playlistId", playlistId);
		result.putExtra("isFavorite", favorite);
		result.putExtra("isWatched", film.favorite);
		setResult(RESULT_OK, result);
	}

	/**
	 * Fills the detail rows from the fields set by bindFilm. A row is hidden when its value is
	 * empty; the release date and summary texts are handed to executor tasks instead of being set
	 * here.
	 */
	public final void bindFilmDetails() {
		System.currentTimeMillis();
		View releaseDateContainer =
				findViewById(com.albevo.wavetvplayer.R.id.releaseDateContainer);

		boolean hasDuration = duration != null && !duration.isEmpty();
		boolean hasReleaseDate = releaseDate != null && !releaseDate.isEmpty();

		// The release date container also holds the duration, so it stays visible while either
		// value exists.
		if (hasDuration || hasReleaseDate) {
			releaseDateContainer.setVisibility(View.VISIBLE);
			if (hasDuration) {
				durationView.setText(duration);
				durationView.setVisibility(View.VISIBLE);
			} else {
				durationView.setVisibility(View.GONE);
			}
			if (hasReleaseDate) {
				CompletableFuture.runAsync(new FilmDetailsRunnable(this, 1), executor);
			} else {
				releaseDateView.setVisibility(View.GONE);
			}
		} else {
			releaseDateContainer.setVisibility(View.GONE);
		}
		View genresContainer =
				findViewById(com.albevo.wavetvplayer.R.id.genresContainer);
		if (genres != null && !genres.isEmpty()) {
			genresView.setText(genres);
			genresContainer.setVisibility(View.VISIBLE);
		} else {
			genresContainer.setVisibility(View.GONE);
		}
		updateRatings();
		View castContainer =
				findViewById(com.albevo.wavetvplayer.R.id.castContainer);
		// Directors come first and cast second, sharing one seen set, so a name listed in both
		// appears once; at most five names are shown.
		ArrayList<String> credits = new ArrayList<>();
		HashSet<String> seen = new HashSet<>();
		addUniqueNames(credits, seen, directors, 2);
		addUniqueNames(credits, seen, castNames, 3);
		String creditText = credits.isEmpty() ? "" : TextUtils.join(", ", credits);
		if (!TextUtils.isEmpty(creditText)) {
			castView.setText(creditText);
			castView.setCompoundDrawablesWithIntrinsicBounds(
					com.albevo.wavetvplayer.R.drawable.ic_people, 0, 0, 0);
			castView.setCompoundDrawablePadding(16);
			castContainer.setVisibility(View.VISIBLE);
		} else {
			castView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			castContainer.setVisibility(View.GONE);
		}
		if (summaryText != null && !summaryText.isEmpty()) {
			CompletableFuture.runAsync(new FilmDetailsRunnable(this, 2), executor);
		} else if (summaryView != null) {
			summaryView.setVisibility(View.GONE);
		}
		System.currentTimeMillis();

		updateMoreInfoButton();
	}

	public final String getDisplayTitle() {
		if (film != null && !TextUtils.isEmpty(film.title)) {
			return film.title;
		}
		if (!TextUtils.isEmpty(title)) {
			return title;
		}
		return "";
	}

	/**
	 * Returns true whenever the long press is consumed, including the session-error case that only
	 * shows a toast.
	 */
	public final boolean showActionMenu() {
		if (film == null) {
			return false;
		}
		if (userId == -1L || playlistId == -1L) {
			PlaylistUtils.makeWaveToast(this, getString(
							com.albevo.wavetvplayer.R.string.toast_erreur_de_session), 0)
					.show();
			return true;
		}
		final boolean watched = isWatched();
		// WatchedDialogListener receives the position of the tapped row, so the order of this
		// array (toggle watched, external player, reset progress) must match what that listener
		// expects.
		CharSequence[] options =
				new CharSequence[] {
					getString(
							watched
									? com.albevo.wavetvplayer.R.string.trakt_action_mark_unwatched
									: com.albevo.wavetvplayer.R.string.trakt_action_mark_watched),
					getString(
							com.albevo.wavetvplayer.R.string.tv_my_wave_action_open_external_player),
					getString(
							com.albevo.wavetvplayer.R.string.action_reset_progress)
				};
		AlertDialog.Builder builder =
				DialogUtils
						.createBuilder(this)
						.setTitle(getDisplayTitle());
		builder.setItems(options, new WatchedDialogListener(this, watched));
		AlertDialog dialog = builder.create();
		DialogUtils.applyStyle(dialog, null);
		dialog.show();
		return true;
	}

	/**
	 * Treats "0" and "null" as missing, because some sources send those strings instead of leaving
	 * the id empty.
	 */
	public final boolean hasTmdbId() {
		return !isBlank(tmdbId)
				&& !"0".equals(tmdbId.trim())
				&& !"null".equalsIgnoreCase(tmdbId.trim());
	}

	public final boolean isSeries() {
		return film != null && StalkerUtils.isSeriesSource(film.sourceType);
	}

	public final boolean isWatched() {
		return film != null && film.favorite;
	}

	/**
	 * Needs an authorized sync manager, a connected Trakt account, media ids for the film and a valid
	 * user and playlist.
	 */
	public final boolean canSyncWatchlist() {
		if (!TraktSyncUtils.isTraktLoggedIn(this)
				|| syncManager == null
				|| !syncManager.isEnabled()) {
			return false;
		}
		if (watchlistState == null || !watchlistState.connected) {
			return false;
		}
		if ((film == null ? null : TraktSyncUtils.idsFromFilm(film)) == null) {
			return false;
		}
		return userId != -1L && playlistId != -1L;
	}

	/**
	 * The search intent is limited to one package and started only if that package resolves it;
	 * any exception counts as failure, so callers can fall back to something else.
	 */
	public final boolean launchSearch(String packageName, String query) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEARCH);
			intent.setPackage(packageName);
			intent.putExtra("query", query);
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
				return true;
			}
		} catch (Exception ignored) {
		}
		return false;
	}

	/**
	 * Does database work and must run off the main thread; getServerCredentials calls it directly
	 * only on a background thread. Playlist credentials from PlaylistUtils win over the playlist
	 * row's own fields. On success the value is published to serverCredentials and a UI-thread
	 * task is posted; an exception returns null and leaves serverResolved as it was.
	 */
	public final TextTriple loadServerCredentials() {
		if (playlistId == -1L) {
			return null;
		}
		try {
			AppDatabase db = database;
			if (db == null) {
				db = AppDatabase.getInstance(getApplicationContext());
			}
			PlaylistEntity playlist = db.playlistDao().findByKey(playlistId);
			// Stalker playlists have no credentials for this API, so the lookup is marked finished
			// with no result.
			if (AppUtils.isStalkerPlaylist(playlist)) {
				serverResolved = true;
				return null;
			}
			TextTriple config =
					PlaylistUtils.getPlaylistCredentials(getApplicationContext(), playlistId);
			if (config != null) {
				config = new TextTriple(config.first, config.second, config.third);
			} else if (playlist != null && !TextUtils.isEmpty(playlist.getServerUrl())
					&& !TextUtils.isEmpty(playlist.getUsername())
					&& !TextUtils.isEmpty(playlist.getPassword())) {
				config = new TextTriple(
						playlist.getServerUrl(),
						playlist.getUsername(),
						playlist.getPassword());
			}
			if (config != null) {
				serverCredentials = config;
				serverResolved = true;
				runOnUiThread(new ActivityTask(this, config, 11));
				return config;
			}
			serverCredentials = null;
			serverResolved = true;
		} catch (Exception ignored) {
		}
		return null;
	}

	/**
	 * Asks for server metadata when any listed entity field is blank or the duration is not
	 * positive. Series are skipped. A cached or newly built API client is preferred; without
	 * credentials, a database task is queued instead when a database and playlist exist.
	 */
	public final void requestMissingInfo() {
		if (film == null || isSeries()) {
			return;
		}
		FilmEntity current = film;
		boolean incomplete =
				current == null
						|| isBlank(current.imageUrl)
						|| isBlank(current.streamUrl)
						|| isBlank(current.tmdbId)
						|| isBlank(current.director)
						|| isBlank(current.cast)
						|| isBlank(current.writer)
						|| current.durationSeconds <= 0
						|| isBlank(current.imdbId)
						|| isBlank(current.releaseDate);
		if (!incomplete || metadataRequested) {
			return;
		}
		XtreamApiClient client = metadataClient;
		if (client == null) {
			TextTriple config = getServerCredentials();
			if (config != null) {
				client = createMetadataClient(config.first, config.second, config.third);
			}
			if (client != null) {
				metadataClient = client;
			}
		}
		if (client != null) {
			fetchMetadata(client);
			return;
		}
		if (database != null && playlistId != -1L) {
			executor.execute(new FilmDetailsRunnable(this, 0));
		}
	}

	/**
	 * Fills missing TMDB data. Without a TMDB id it starts a one-time lookup: by name and year for
	 * series, or by server metadata for films that lack a logo or backdrop. With an id, it
	 * requests ratings and details once per id. Every branch stops when the activity is finishing
	 * or TMDB is disabled.
	 */
	public final void requestMissingData() {
		if (film == null || isFinishing() || isDestroyed()) {
			return;
		}
		if (!FeatureFlags.isTmdbEnabled()) {
			return;
		}
		// A backdrop already stored on the entity is adopted when it is a TMDB image that differs
		// from the poster, so no backdrop request is needed for it.
		if (TextUtils.isEmpty(tmdbBackdropUrl)
				&& !TextUtils.isEmpty(film.subtitleUrl)
				&& film.subtitleUrl.contains("image.tmdb.org/t/p/")
				&& !isSameValue(film.subtitleUrl, pickImageUrl(film))) {
			tmdbBackdropUrl = film.subtitleUrl;
		}
		boolean needsLogo = titleLogo != null && TextUtils.isEmpty(titleLogoUrl);
		boolean needsBackdrop = TextUtils.isEmpty(tmdbBackdropUrl);
		boolean needsDetails =
				(isSeries() && !detailsResolved)
						|| TextUtils.isEmpty(ratingOverride)
						|| TextUtils.isEmpty(summaryOverride)
						|| TextUtils.isEmpty(releaseDateOverride)
						|| TextUtils.isEmpty(genresOverride)
						|| TextUtils.isEmpty(directorOverride)
						|| TextUtils.isEmpty(castOverride)
						|| TextUtils.isEmpty(durationOverride);
		// The entity's trailerUrl field holds the TMDB id in this code; the intent extras are
		// tried only after it.
		if (TextUtils.isEmpty(tmdbId)) {
			if (film != null && !TextUtils.isEmpty(film.trailerUrl)) {
				tmdbId = film.trailerUrl;
			}
		}
		if (TextUtils.isEmpty(tmdbId)) {
			tmdbId = extractTmdbId(getIntent());
		}
		if (TextUtils.isEmpty(tmdbId)) {
			if (isSeries() && !lookupStarted && (needsBackdrop || needsLogo || needsDetails)) {
				lookupStarted = true;
				FilmEntity localFilm = film;
				if (localFilm == null || !isSeries()) {
					return;
				}
				ExecutorService service = executor;
				if (service == null || service.isShutdown()) {
					return;
				}
				String name =
						!TextUtils.isEmpty(localFilm.title) ? localFilm.title : this.title;
				// The year is the entity's positive score; otherwise the text in the writer field
				// is passed as the year.
				Integer year = localFilm.score;
				String yearText =
						year != null && year > 0 ? String.valueOf(year) : localFilm.writer;
				executor.execute(new DispatchRunnable(25, this, name, yearText, localFilm));
			} else if ((needsBackdrop || needsLogo) && !lookupStarted) {
				lookupStarted = true;
				XtreamApiClient client = metadataClient;
				if (client == null) {
					TextTriple config = getServerCredentials();
					if (config != null) {
						client = createMetadataClient(
								config.first, config.second, config.third);
					}
					if (client != null) {
						metadataClient = client;
					}
				}
				if (client != null) {
					fetchMetadata(client);
					return;
				}
				if (database != null && playlistId != -1L) {
					executor.execute(new FilmDetailsRunnable(this, 20));
				}
			}
		} else {
			// A ratings request starts only when a proxy base URL is configured, no ratings
			// request is in flight, and this id differs from the last one requested.
			if (film != null
					&& !isFinishing()
					&& !isDestroyed()
					&& FeatureFlags.isTmdbEnabled()
					&& !TextUtils.isEmpty(RatingsFetcher.getProxyBaseUrl())
					&& !TextUtils.isEmpty(tmdbId)
					&& !traktRequestInFlight
					&& !TextUtils.equals(lastTraktTmdbId, tmdbId)) {
				String activeId = tmdbId;
				traktRequestInFlight = true;
				lastTraktTmdbId = tmdbId;
				boolean mediaIsSeries = isSeries();
				executor.execute(new ResultRunnable(this, activeId, mediaIsSeries, 10));
			}
			if ((needsLogo || needsBackdrop || needsDetails)
					&& !TextUtils.equals(lastDetailsTmdbId, tmdbId)) {
				String activeId = tmdbId;
				if (!detailsRequestInFlight) {
					detailsRequestInFlight = true;
					lastDetailsTmdbId = activeId;
					String language = Locale.getDefault().getLanguage();
					String fallbackLanguage = Locale.getDefault().getLanguage();
					// image languages: the device language first, then English and untagged
					String imageLanguages =
							!TextUtils.isEmpty(fallbackLanguage) && !"en".equalsIgnoreCase(fallbackLanguage)
									? StringUtils.concat(fallbackLanguage, ",en,null")
									: "en,null";
					String languageTag = Locale.getDefault().toLanguageTag();
					// thenAccept and whenComplete are not async variants, so they run on whichever
					// thread completes the stage, usually an executor thread. whenComplete runs
					// after both success and failure, and exceptionally turns a failure into a
					// normal completion before it.
					CompletableFuture.supplyAsync(
									new TextLoader(activeId, language, imageLanguages, languageTag),
									executor)
							.thenAccept(new FilmDetailsCallback(this, 2))
							.exceptionally(new MultiFunction(this, activeId, 0))
							.whenComplete(new FilmDetailsCompletionConsumer(this, 0));
				}
			}
		}
	}

	/**
	 * film.type, imdbId and sourceId are copied before going async so a later change to the film
	 * does not affect this request; the result is delivered on the main thread.
	 */
	public final void requestDetailsAsync() {
		if (film == null) {
			return;
		}
		final int filmId = film.type;
		final String filmImdb = film.imdbId;
		final String sourceValue = sourceId;
		CompletableFuture.supplyAsync(
				new DetailsSupplier(
						this, sourceValue, filmId, filmImdb, 0),
				executor)
				.thenAcceptAsync(
						new FilmDetailsCallback(this, 6),
						ContextCompat.getMainExecutor(this));
	}

	/**
	 * Queues the background credential load at most once. It does nothing for series, once
	 * credentials are resolved, or without a playlist id; compareAndSet keeps concurrent callers
	 * from submitting it twice.
	 */
	public final void scheduleSyncOnce() {
		if (isSeries() || serverResolved) {
			return;
		}
		if (playlistId == -1L) {
			return;
		}
		if (!syncScheduled.compareAndSet(false, true)) {
			return;
		}
		executor.execute(new FilmDetailsRunnable(this, 5));
	}

	/**
	 * Requires positive ids, which is stricter than the -1 checks elsewhere. The consumer gets the
	 * requestId captured here; any later change to requestSequence makes that id out of date.
	 */
	public final void refreshProgress() {
		if (film == null || userId <= 0L || playlistId <= 0L) {
			return;
		}
		final long userIdValue = userId;
		final long playlistIdValue = playlistId;
		final long requestId = ++requestSequence;
		final int filmId = film.type;
		CompletableFuture.supplyAsync(
				new FilmProgressSupplier(
						this, userIdValue, playlistIdValue, filmId, 0),
				executor)
				.whenComplete(
						new FilmProgressConsumer(
								this, requestId, userIdValue, playlistIdValue, filmId));
	}

	/**
	 * Passes the current film to the playback and watchlist helpers, then checks Trakt watchlist
	 * membership on executor under a fresh watchlistRequestId. The TMDB id comes from
	 * film.trailerUrl, trimmed to null.
	 */
	public final void notifyDataChanged() {
		if (playbackHelper != null) {
			playbackHelper.bindFilm(film);
		}
		if (secondaryActionsController != null) {
			secondaryActionsController.addToWatchlist(film);
		}
		if (syncManager != null && mainHandler != null && executor != null) {
			final long userIdValue = userId;
			final long sequence = ++watchlistRequestId;
			String normalizedTmdbId = film != null ? TraktSyncUtils.trimToNull(film.trailerUrl) : null;
			executor.execute(
					new androidx.media3.exoplayer.audio.TwoIdTaskRunnable(
							this, userIdValue, sequence, normalizedTmdbId, 8));
		}
	}

	/**
	 * Loads the poster image, not the background; a false argument makes it do nothing. With no
	 * poster URL the view is cleared and the postponed transition is released at once, so the
	 * screen does not wait for an image that never comes.
	 */
	public final void applyBackdrop(boolean immediate, BitmapDrawable sharedFallback) {
		if (!immediate) {
			return;
		}
		if (TextUtils.isEmpty(posterImageUrl)) {
			posterImage.setImageResource(android.R.color.transparent);
			posterDrawable = null;
			finishEnterTransitionOnce();
			return;
		}
		// Placeholder order: the bitmap handed over by the list screen, then the poster drawable
		// shown so far, then transparent.
		Drawable fallback =
				sharedFallback != null ? sharedFallback : posterDrawable;
		String targetUrl = posterImageUrl;
		RequestOptions options =
				defaultRequestOptions()
						.placeholder(fallback != null ? fallback : new ColorDrawable(Color.TRANSPARENT))
						.error(android.R.color.transparent)
						.priority(Priority.HIGH);
		// The thumbnail loads the same URL at IMMEDIATE priority without animation, so a cached
		// copy can appear before the HIGH-priority main request finishes.
		RequestBuilder thumb =
				com.bumptech.glide.Glide.with(this)
						.load(targetUrl)
						.apply(
								defaultRequestOptions()
										.dontAnimate()
										.priority(Priority.IMMEDIATE));
		com.bumptech.glide.Glide.with(this)
				.load(targetUrl)
				.apply(options)
				.thumbnail(thumb)
				.listener(new DetailsImageCallback(this, 0))
				.into(posterImage);
	}

	/**
	 * Rebuilds the action list from the buttons' current state. The id of the focused item is
	 * captured first and handed to the submit callback, so focus can follow the same action after
	 * the list is replaced.
	 */
	public final void refreshActions() {
		if (actionsAdapter == null
				|| actionsList == null
				|| isFinishing()) {
			return;
		}
		Long focusedId = null;
		if (actionsList != null && actionsList.hasFocus()) {
			View focused = actionsList.findFocus();
			if (focused != null) {
				View itemView = actionsList.findContainingItemView(focused);
				RecyclerView.ViewHolder holder =
						itemView == null
								? null
								: actionsList.getChildViewHolder(itemView);
				if (holder != null) {
					int position = holder.getBindingAdapterPosition();
					if (position != RecyclerView.NO_POSITION) {
						RecyclerView.Adapter adapter = actionsList.getAdapter();
						if (adapter instanceof ActionAdapter) {
							ActionAdapter actionAdapter = (ActionAdapter) adapter;
							ActionItem focusedItem = actionAdapter.getItem(position);
							if (focusedItem != null) {
								focusedId = focusedItem.id;
							}
						}
					}
				}
			}
		}
		ArrayList<ActionItem> items = new ArrayList<>();
		// Ids are fixed per action (100 play, 101 trailer, 102 favorite, 103 more info, 203
		// watchlist, 204 watched); updateFavoriteButton and markWatched find list items by these
		// numbers.
		ActionItem item =
				createActionItem(
						100L,
						playButton,
						com.albevo.wavetvplayer.R.drawable.ic_detail_play_outline,
						true,
						false,
						true);

		if (item != null) {
			items.add(item);
		}
		item =
				createActionItem(
						101L,
						trailerButton,
						com.albevo.wavetvplayer.R.drawable.ic_detail_trailer_outline,
						false,
						false,
						false);
		if (item != null) {
			items.add(item);
		}
		item =
				createActionItem(
						102L,
						favoriteButton,
						favorite
								? com.albevo.wavetvplayer.R.drawable.ic_star_filled
								: com.albevo.wavetvplayer.R.drawable.ic_star_empty,
						false,
						favorite,
						false);

		if (item != null) {
			items.add(item);
		}
		item =
				createActionItem(
						103L,
						moreInfoButton,
						com.albevo.wavetvplayer.R.drawable.ic_info_outline,
						false,
						false,
						false);
		if (item != null) {
			items.add(item);
		}
		if (playbackHelper != null) {
			playbackHelper.addActions(items);
		}
		if (secondaryActionsController != null) {
			secondaryActionsController.addMenuItem(items);
		}
		MediaIds ids = film != null ? TraktSyncUtils.idsFromFilm(film) : null;
		// The watchlist label depends on the view model: no model or still loading shows "sync
		// running"; a loaded model without error shows add or remove according to onWatchlist; an
		// error shows "sync failed".
		if (canSyncWatchlist() && ids != null) {
			boolean watchlistReady =
					watchlistViewModel != null
							&& !watchlistViewModel.isLoading()
							&& !watchlistViewModel.hasError();
			int labelRes =
					watchlistViewModel == null || watchlistViewModel.isLoading()
							? com.albevo.wavetvplayer.R.string.my_wave_sync_running
							: (watchlistReady
									? (onWatchlist
											? com.albevo.wavetvplayer.R.string.trakt_action_watchlist_remove
											: com.albevo.wavetvplayer.R.string.trakt_action_watchlist_add)
									: com.albevo.wavetvplayer.R.string.trakt_sync_failed);
			items.add(
					new ActionItem(
							203L,
							getString(labelRes),
							onWatchlist
									? com.albevo.wavetvplayer.R.drawable.ic_detail_watchlist_checked_outline
									: com.albevo.wavetvplayer.R.drawable.ic_detail_watchlist_add_outline,
							true,
							onWatchlist,
							false,
							false));
		}
		// The watched toggle needs only a film and valid ids, not a Trakt login; it reads
		// film.favorite through isWatched.
		if (hasFilmAndSession()) {
			items.add(
					new ActionItem(
							204L,
							getString(
									isWatched()
											? com.albevo.wavetvplayer.R.string.trakt_action_mark_unwatched
											: com.albevo.wavetvplayer.R.string.trakt_action_mark_watched),
							isWatched()
									? com.albevo.wavetvplayer.R.drawable.ic_trakt_watched_badge
									: com.albevo.wavetvplayer.R.drawable.ic_check_circle_outline,
							true,
							isWatched(),
							false,
							false));
		}

		boolean changed = !items.isEmpty();
		final Long finalFocusedId = focusedId;
		actionsAdapter.submitList(
				items,
				new ResultRunnable(this, changed, finalFocusedId, 9));
	}

	/**
	 * Without the action list, focus goes to the play button. Both paths post their work so it
	 * runs after the current layout pass.
	 */
	public final void focusActionItem(final long actionId) {
		if (actionsList == null) {
			MaterialButton target = playButton;
			if (target != null) {
				target.post(new FocusButtonTask(target, 1));
			}
			return;
		}
		actionsList.post(
				new androidx.media3.exoplayer.audio.SharedTaskRunnable(
						this, actionId, 6));
	}

	/**
	 * Each side is at least 1 so the values stay positive when used as Glide override sizes.
	 */
	public final Pair getScreenSize() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = Math.max(1, metrics.widthPixels);
		int height = Math.max(1, metrics.heightPixels);
		return new Pair<>(width, height);
	}

	/**
	 * Backdrop priority: the TMDB backdrop, then the entity's subtitleUrl field, then the intent's
	 * backdrop. Each candidate is skipped when it equals the poster URL, so poster art is never
	 * stretched as the backdrop; null means no backdrop.
	 */
	public final String pickBackdropUrl(FilmEntity entity) {
		String resolvedBackdrop = normalizeValue(tmdbBackdropUrl);
		if (!isBlank(resolvedBackdrop) && !isSameValue(resolvedBackdrop, pickImageUrl(entity))) {
			return resolvedBackdrop;
		}
		String filmBackdrop = normalizeValue(entity.subtitleUrl);
		if (!isBlank(filmBackdrop) && !isSameValue(filmBackdrop, pickImageUrl(entity))) {
			return filmBackdrop;
		}
		String optionalBackdrop = normalizeValue(intentBackdropUrl);
		if (!isBlank(optionalBackdrop) && !isSameValue(optionalBackdrop, pickImageUrl(entity))) {
			return optionalBackdrop;
		}
		return null;
	}

	/**
	 * Order of sources: series get null, then the cached value, then the intent's serverUrl,
	 * username and password extras. On the main thread the database load is only scheduled and
	 * null is returned, so main-thread callers must retry later. On a background thread the load
	 * runs at once.
	 */
	public final TextTriple getServerCredentials() {
		if (isSeries()) {
			return null;
		}
		// Credentials can be cached while the background load has not finished; scheduling it
		// again is harmless because scheduleSyncOnce submits the load only once.
		if (serverCredentials != null) {
			if (!serverResolved) {
				scheduleSyncOnce();
			}
			return serverCredentials;
		}
		TextTriple config = null;
		if (!isSeries()) {
			Intent intent = getIntent();
			String intentUrl = intent != null ? intent.getStringExtra("serverUrl") : null;
			String intentUser = intent != null ? intent.getStringExtra("username") : null;
			String intentPass = intent != null ? intent.getStringExtra("password") : null;
			if (!TextUtils.isEmpty(intentUrl) && !TextUtils.isEmpty(intentUser) && !TextUtils.isEmpty(intentPass)) {
				config = new TextTriple(intentUrl, intentUser, intentPass);
			}
		}
		if (config != null) {
			serverCredentials = config;
			scheduleSyncOnce();
			return serverCredentials;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			scheduleSyncOnce(); // load credentials off the UI thread
			return null;
		}
		return loadServerCredentials();
	}

	/**
	 * The poster URL comes from the entity's releaseDate field, else from the intent's "logoUrl"
	 * extra.
	 */
	public final String pickImageUrl(FilmEntity entity) {
		String icon = normalizeValue(entity.releaseDate);
		if (!isBlank(icon)) {
			return icon;
		}
		String logo = normalizeValue(intentLogoUrl);
		if (!isBlank(logo)) {
			return logo;
		}
		return null;
	}

	/**
	 * The 360 ms delay is used when a list item has just been animated in place, so the animation
	 * can play before submitList rebinds the items.
	 */
	public final void scheduleActionsRefresh(boolean delayed) {
		if (delayed && actionsList != null) {
			actionsList.postDelayed(
					new FilmDetailsRunnable(this, 4),
					360L);
			return;
		}
		refreshActions();
	}

	/**
	 * True gives the full-opacity backdrop with the dark gradient; false dims the image to 60% and
	 * uses the lighter overlay. The AMOLED theme always uses its own scrim.
	 */
	public final void applyBackgroundScrim(boolean compact) {
		if (backgroundImage != null) {
			backgroundImage.setAlpha(compact ? 1f : 0.6f);
		}
		if (gradientOverlay != null) {
			boolean isAmoled = ThemeHelper.isAmoledEnabled(this);
			if (isAmoled) {
				gradientOverlay.setBackgroundResource(
						com.albevo.wavetvplayer.R.drawable.amoled_artwork_scrim);
			} else {
				gradientOverlay.setBackgroundResource(
						compact
								? com.albevo.wavetvplayer.R.drawable.dark_gradient_overlay
								: com.albevo.wavetvplayer.R.drawable.gradient_background_overlay);
			}
		}
	}

	/**
	 * True restores the poster card and info margin to the values captured in onCreate; false
	 * hides the card and collapses it to 1 px with no start margin. A captured width of zero or
	 * below, such as a layout constant, is not reapplied.
	 */
	public final void setPosterLayout(boolean compact) {
		if (posterCard != null) {
			posterCard.setVisibility(compact ? View.VISIBLE : View.INVISIBLE);
			ViewGroup.LayoutParams layoutParams = posterCard.getLayoutParams();
			if (layoutParams != null) {
				if (compact) {
					if (posterDefaultWidth > 0) {
						layoutParams.width = posterDefaultWidth;
					}
				} else {
					layoutParams.width = 1;
				}
				posterCard.setLayoutParams(layoutParams);
			}
		}
		if (infoContainer != null) {
			ViewGroup.LayoutParams infoParams =
					infoContainer.getLayoutParams();
			if (infoParams instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) infoParams;
				if (compact) {
					if (infoDefaultMarginStart >= 0) {
						margins.setMarginStart(infoDefaultMarginStart);
					}
				} else {
					margins.setMarginStart(0);
				}
				infoContainer.setLayoutParams(margins);
			}
		}
	}

	/**
	 * Finishes the deferred bind for the compact start. The flag is cleared first, so the full
	 * bind, backdrop load and metadata request run at most once.
	 */
	public final void bindPendingFilm() {
		if (!compactLayout || film == null || isFinishing() || isDestroyed()) {
			return;
		}
		compactLayout = false;

		bindFilm(film);
		bindFilmDetails();

		if (!TextUtils.isEmpty(backdropUrl)) {
			loadBackdrop(backdropUrl);
		}
		requestMissingInfo();
	}

	/**
	 * metadataRequested is set before the request starts so a second call cannot start a
	 * duplicate. Failures go through IgnoreErrorFunction, and the completion consumer runs after
	 * success or failure alike.
	 */
	public final void fetchMetadata(final XtreamApiClient client) {
		if (film == null || metadataRequested) {
			return;
		}
		metadataRequested = true;
		metadataClient = client;
		client.getVodInfo(film.type)
				.thenAccept(new FilmDetailsCallback(this, 3))
				.exceptionally(new IgnoreErrorFunction(8))
				.whenComplete(new FilmDetailsCompletionConsumer(this, 1));
	}

	/**
	 * Whichever comes first ends the postponed enter transition: a loaded poster, this method
	 * called from onCreate, or the fallback posted there. Removing the handler callbacks then
	 * drops that fallback.
	 */
	public final void finishEnterTransitionOnce() {
		if (!transitionStarted) {
			transitionStarted = true;
			startPostponedEnterTransition();
			transitionHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * The button's text and icon are the source that createActionItem copies. When asked, the
	 * matching list item (id 102) is animated; if it is not bound, the button itself is animated.
	 * The list refresh is delayed only when a list item was animated.
	 */
	public final void updateFavoriteButton(boolean animate) {
		if (favoriteButton == null) {
			return;
		}
		favoriteButton.setText(getString(favorite
				? com.albevo.wavetvplayer.R.string.btn_retirer_des_favoris
				: com.albevo.wavetvplayer.R.string.btn_ajouter_aux_favoris));
		favoriteButton.setIconResource(favorite
				? com.albevo.wavetvplayer.R.drawable.ic_star_filled
				: com.albevo.wavetvplayer.R.drawable.ic_star_empty);
		boolean animated = false;
		if (animate) {
			boolean isFavorite = favorite;
			if (actionsList != null) {
				RecyclerView.Adapter adapter = actionsList.getAdapter();
				if (adapter instanceof ActionAdapter) {
					ActionAdapter actionAdapter = (ActionAdapter) adapter;
					for (int i = 0; i < actionAdapter.getItemCount(); i++) {
						ActionItem item = actionAdapter.getItem(i);
						if (item != null && item.id == 102L) {
							RecyclerView.ViewHolder holder = actionsList.findViewHolderForAdapterPosition(i);
							if (holder != null && holder.itemView instanceof MaterialButton) {
								AppUtils.animateButtonPress((MaterialButton) holder.itemView, isFavorite);
								animated = true;
								break;
							}
						}
					}
				}
			}
		}
		if (!animated && animate) {
			AppUtils.animateButtonPress(favoriteButton, favorite);
		}
		scheduleActionsRefresh(animated);
	}

	/**
	 * Visibility decides whether createActionItem includes the more-info action, so the list is
	 * rebuilt right after.
	 */
	public final void updateMoreInfoButton() {
		if (moreInfoButton == null) {
			return;
		}
		boolean show = FeatureFlags.isTmdbEnabled() && hasTmdbId();
		moreInfoButton.setVisibility(show ? View.VISIBLE : View.GONE);
		refreshActions();
	}

	/**
	 * The TMDB gauge uses the parsed rating string; the other three use the primary, secondary and
	 * tertiary scores of externalRatings. The whole row is hidden unless at least one item ended
	 * up visible.
	 */
	public final void updateRatings() {
		bindRatingItem(
				tmdbRatingItem,
				tmdbRatingGauge,
				tmdbRatingValue,
				RatingsFetcher.parseRating(rating));
		ServerConfig external = externalRatings;
		bindRatingItem(
				imdbRatingItem,
				imdbRatingGauge,
				imdbRatingValue,
				external != null ? external.primary : null);
		bindRatingItem(
				rottenRatingItem,
				rottenRatingGauge,
				rottenRatingValue,
				external != null ? external.secondary : null);
		bindRatingItem(
				metacriticRatingItem,
				metacriticRatingGauge,
				metacriticRatingValue,
				external != null ? external.tertiary : null);
		if (ratingsRow == null) {
			return;
		}
		boolean anyVisible =
				(tmdbRatingItem != null && tmdbRatingItem.getVisibility() == View.VISIBLE)
						|| (imdbRatingItem != null
								&& imdbRatingItem.getVisibility() == View.VISIBLE)
						|| (rottenRatingItem != null
								&& rottenRatingItem.getVisibility() == View.VISIBLE)
						|| (metacriticRatingItem != null
								&& metacriticRatingItem.getVisibility() == View.VISIBLE);
		ratingsRow.setVisibility(anyVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Copies display values from the entity, with each non-blank override winning: summary from
	 * imageUrl, rating from posterUrl, genres from director, release date from writer, directors
	 * from streamUrl, cast from tmdbId, duration from cast. It returns whether the poster and
	 * backdrop URLs changed, for example true/false when only the poster URL differs from before.
	 */
	public final BooleanPair bindFilm(FilmEntity film) {
		String previousPosterUrl = posterImageUrl;
		String previousBackdropUrl = backdropUrl;
		if (TextUtils.isEmpty(tmdbBackdropUrl)) {
			String candidate =
					!TextUtils.isEmpty(film.subtitleUrl) ? film.subtitleUrl : intentBackdropUrl;
			if (!TextUtils.isEmpty(candidate)
					&& candidate.contains("image.tmdb.org/t/p/")
					&& !isSameValue(candidate, pickImageUrl(film))) {
				tmdbBackdropUrl = candidate;
			}
		}
		title = film.title;
		sourceId = film.sourceType;
		summaryText =
				!isBlank(summaryOverride) ? summaryOverride : film.imageUrl;
		rating = !isBlank(ratingOverride) ? ratingOverride : film.posterUrl;
		genres = !isBlank(genresOverride) ? genresOverride : film.director;
		releaseDate =
				!isBlank(releaseDateOverride) ? releaseDateOverride : film.writer;
		directors =
				!isBlank(directorOverride) ? directorOverride : film.streamUrl;
		castNames =
				!isBlank(castOverride) ? castOverride : film.tmdbId;
		duration = !isBlank(durationOverride) ? durationOverride : film.cast;
		this.ratingLabel = film.ratingLabel;
		if (titleView != null) {
			titleView.setText(title);
			titleView.setSelected(true);
		}
		posterImageUrl = pickImageUrl(film);
		backdropUrl = pickBackdropUrl(film);
		boolean posterChanged =
				!TextUtils.equals(previousPosterUrl, posterImageUrl);
		boolean backdropChanged =
				!TextUtils.equals(previousBackdropUrl, backdropUrl);
		return new BooleanPair(posterChanged, backdropChanged);
	}

	/**
	 * The percentage is progress divided by the stored duration; for 1,800,000 of 7,200,000 ms
	 * that is 25, shown as the resume label with " (25%)". At 100 or more the watch label is used
	 * with the percentage added. With no progress there is no percentage and the plain watch label
	 * shows.
	 */
	public final void updateProgressButton(FilmProgressEntity progress) {
		try {
			if (playButton == null) {
				return;
			}
			int percentage = 0;
			if (progress != null && progress.getProgress() > 0L) {
				long progressMs = progress.getProgress();
				long durationMs = progress.getDuration();
				if (durationMs > 0L) {
					percentage = (int) (progressMs * 100L / durationMs);
				} else if (film != null
						&& film.cast != null
						&& !film.cast.isEmpty()) {
					try {
						// duration text is "h:mm" or "h:mm:ss"
						String[] timeParts = film.cast.split(":");
						// For "1:45" this gives 1×3,600,000 + 45×60,000 = 6,300,000 ms; an
						// unparseable value or a zero result falls back to a nominal 10%.
						long durationFromFilm =
								Long.parseLong(timeParts[0]) * 3600000L
										+ Long.parseLong(timeParts[1]) * 60000L
										+ (timeParts.length > 2 ? Long.parseLong(timeParts[2]) * 1000L : 0L);
						if (durationFromFilm > 0L) {
							percentage = (int) (progressMs * 100L / durationFromFilm);
						} else {
							percentage = 10;
						}
					} catch (Exception ignored) {
						percentage = 10;
					}
				} else {
					percentage = 10;
				}
			}
			String text;
			if (percentage > 0 && percentage < 100) {
				text = getString(com.albevo.wavetvplayer.R.string.resume);
			} else {
				text = getString(com.albevo.wavetvplayer.R.string.watch);
			}
			if (percentage > 0) {
				text = text + " (" + percentage + "%)";
			}
			playButton.setText(text);
			// The watched flag from the progress record replaces film.favorite, and the caller's
			// result is rewritten only when it actually changed.
			boolean isWatchedValue =
					progress != null
							? progress.isWatched()
							: (film != null && film.favorite);
			if (film != null) {
				boolean previous = film.favorite;
				film.favorite = isWatchedValue;
				if (previous != isWatchedValue) {
					setFilmResult();
				}
			}
			refreshActions();
		} catch (Exception e) {
			if (playButton != null) {
				playButton.setText(com.albevo.wavetvplayer.R.string.watch);
			}
			refreshActions();
		}
	}

	/**
	 * Applies the user's text size setting; the last argument selects the size style, with 1 for
	 * the title, 3 for body text and 4 for rating values.
	 */
	@Override
	public final void onStartHook() {
		int state = AppUtils.getTextSizeId(this);
		AppUtils.applyScaledTextSize(titleView, state, 1);
		AppUtils.applyScaledTextSize(releaseDateView, state, 3);
		AppUtils.applyScaledTextSize(durationView, state, 3);
		AppUtils.applyScaledTextSize(genresView, state, 3);
		AppUtils.applyScaledTextSize(castView, state, 3);
		AppUtils.applyScaledTextSize(summaryView, state, 3);
		AppUtils.applyScaledTextSize(tmdbRatingValue, state, 4);
		AppUtils.applyScaledTextSize(imdbRatingValue, state, 4);
		AppUtils.applyScaledTextSize(rottenRatingValue, state, 4);
		AppUtils.applyScaledTextSize(metacriticRatingValue, state, 4);
	}

	/**
	 * Finds a video id, then tries the saved trailer player, a single installed player or a
	 * chooser. With no id it searches by title. A toast appears when neither an id nor a title is
	 * available, or when any launch throws.
	 */
	public final void openTrailer(String trailer) {
		System.currentTimeMillis();
		boolean launched = true;
		String videoId;
		if (trailer != null && !trailer.isEmpty()) {
			try {
				// "…watch?v=abc&t=10" gives "abc"; "…youtu.be/abc" gives "abc"; any other string
				// is used as the id as it is. A parse failure leaves no id, so the title search is
				// used.
				if (trailer.contains("v=")) {
					videoId = trailer.split("v=")[1];
					int ampersand = videoId.indexOf('&');
					if (ampersand != -1) {
						videoId = videoId.substring(0, ampersand);
					}
				} else if (trailer.contains("youtu.be/")) {
					videoId = trailer.split("youtu.be/")[1];
				} else {
					videoId = trailer;
				}
				System.currentTimeMillis();
			} catch (Exception e) {
				System.currentTimeMillis();
				videoId = null;
			}
		} else {
			videoId = null;
		}
		try {
			Uri webUri;
			Uri appUri;
			String searchQuery;
			if (!TextUtils.isEmpty(videoId)) {
				webUri = Uri.parse("https://www.youtube.com/watch?v=" + videoId);
				appUri = Uri.parse("vnd.youtube:" + videoId);
				searchQuery = null;
			} else if (!TextUtils.isEmpty(title)) {
				String suffix = getString(com.albevo.wavetvplayer.R.string.search_trailer);
				searchQuery = title + " " + suffix;
				webUri = Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(searchQuery));
				appUri = null;
			} else {
				webUri = null;
				appUri = null;
				searchQuery = null;
			}
			if (webUri == null) {
				PlaylistUtils.makeWaveToast(this,
						getString(com.albevo.wavetvplayer.R.string.toast_trailer_not_available), 0).show();
				return;
			}
			ComponentName preferred =
					PlayerIntents.loadSavedPlayer(this, "pref_trailer_player_package", "pref_trailer_player_activity");
			// The saved player is tried with the web URI, then the app URI. A search runs only
			// when no id was found, since searchQuery is null otherwise.
			if (preferred != null) {
				boolean started = PlayerIntents.launchPlayer(this, preferred, webUri, null);
				if (!started && appUri != null) {
					started = PlayerIntents.launchPlayer(this, preferred, appUri, null);
				}
				if ((!started && searchQuery != null)
						? launchSearch(preferred.getPackageName(), searchQuery)
						: started) {
					return;
				}
				// the saved player no longer works: forget it and fall back to the chooser
				PlayerIntents.clearTrailerPlayer(this);
				PlaylistUtils.makeWaveToast(this,
						getString(com.albevo.wavetvplayer.R.string.toast_external_player_unavailable), 0).show();
			}
			// No matching player opens the web URI with a plain view intent; one player is
			// launched directly with the same web, app and search fallbacks; several show a
			// chooser that carries all three values.
			ArrayList players = PlayerIntents.findYoutubePlayers(this);
			if (players.isEmpty()) {
				startActivity(new Intent(Intent.ACTION_VIEW, webUri));
			} else if (players.size() == 1) {
				ResolveInfo player = (ResolveInfo) players.get(0);
				boolean started = PlayerIntents.launchResolved(this, player, webUri, null);
				if (!started && appUri != null) {
					launched = PlayerIntents.launchResolved(this, player, appUri, null);
				} else {
					launched = started;
				}
				if (!launched && searchQuery != null && player.activityInfo != null) {
					launchSearch(player.activityInfo.packageName, searchQuery);
				}
			} else {
				StringUtils.showAppChooser(this, players, null, false,
						new PlayerSettings(this, webUri, appUri, searchQuery, 25),
						com.albevo.wavetvplayer.R.string.chooser_title_open_with);
			}
		} catch (Exception e) {
			PlaylistUtils.makeWaveToast(this,
					getString(com.albevo.wavetvplayer.R.string.toast_video_player_not_available), 0).show();
		}
	}

	/**
	 * Request 1001 returns from playback. The Trakt history push happens only when the returned
	 * progress was accepted, it says watched, and sync and history are both enabled for this user.
	 * Progress and helpers are refreshed either way.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001) {
			if (film == null || userId == -1L || playlistId == -1L) {
				return;
			}
			final int filmId = film.type;
			final long userIdValue = userId;
			final long playlistIdValue = playlistId;
			final MediaIds ids = TraktSyncUtils.idsFromFilm(film);
			final boolean watched =
					applyProgressFromIntent(data, false)
							&& data.getBooleanExtra("isWatched", false)
							&& !IntegrationStore.isSyncPaused(this, userIdValue)
							&& !IntegrationStore.isHistoryDisabled(this, userIdValue);
			refreshProgress();
			notifyDataChanged();
			if (watched && ids != null && syncManager != null) {
				CompletableFuture.runAsync(
						new DeferredAction(
								this,
								userIdValue,
								playlistIdValue,
								ids,
								filmId, 3),
						executor);
			}
		}
	}

	/**
	 * Order matters: the enter transition is postponed and its fallback posted before anything
	 * else, and the window feature is requested before setContentView, which Android requires. The
	 * intent is then validated, finishing with a toast on bad data. Next come the immediate bind
	 * and the background requests for missing data.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		postponeEnterTransition();
		transitionHandler.postDelayed(new FilmDetailsRunnable(this, 6), 0L);
		getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		getWindow().setEnterTransition(new Fade().setDuration(300L));
		getWindow().setExitTransition(new Fade().setDuration(300L));
		super.onCreate(savedInstanceState);
		System.currentTimeMillis();
		setContentView(com.albevo.wavetvplayer.R.layout.film_details_screen);

		// The loading overlay sits on top of the content until the first bind is done, then it is
		// removed further down.
		ViewGroup contentRoot = findViewById(android.R.id.content);
		loadingOverlay =
				LayoutInflater.from(this)
						.inflate(
								com.albevo.wavetvplayer.R.layout.loading_screen_simple,
								contentRoot,
								false);
		contentRoot.addView(loadingOverlay);
		View[] views = new View[4];
		new Handler(Looper.getMainLooper()).post(new ActivityTask(this, views, 9));
		executor = new ThreadPoolExecutor(4, 4, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), new ThreadPoolExecutor.DiscardPolicy());
		mainHandler = new Handler(Looper.getMainLooper());
		database = AppDatabase.getInstance(this);
		syncManager = new TraktSyncManager(getApplicationContext());
		posterImage = findViewById(com.albevo.wavetvplayer.R.id.ivFilmPoster);
		backgroundImage = findViewById(com.albevo.wavetvplayer.R.id.ivBackgroundPoster);
		titleLogo = findViewById(com.albevo.wavetvplayer.R.id.ivFilmTitleLogo);
		posterCard = findViewById(com.albevo.wavetvplayer.R.id.posterCard);
		gradientOverlay = findViewById(com.albevo.wavetvplayer.R.id.gradientOverlay);
		titleView = findViewById(com.albevo.wavetvplayer.R.id.tvFilmTitle);
		infoContainer = findViewById(com.albevo.wavetvplayer.R.id.filmInfoContainer);
		releaseDateView = findViewById(com.albevo.wavetvplayer.R.id.tvReleaseDate);
		genresView = findViewById(com.albevo.wavetvplayer.R.id.tvGenres);
		castView = findViewById(com.albevo.wavetvplayer.R.id.tvCast);
		summaryView = findViewById(com.albevo.wavetvplayer.R.id.tvSummary);
		if (summaryView != null) {
			summaryView.setPreserveAutoScrollOnLayout(true);
		}
		durationView = findViewById(com.albevo.wavetvplayer.R.id.tvFilmDuration);
		ratingsRow = findViewById(com.albevo.wavetvplayer.R.id.ratingsRow);
		tmdbRatingItem = findViewById(com.albevo.wavetvplayer.R.id.tmdbRatingItem);
		imdbRatingItem = findViewById(com.albevo.wavetvplayer.R.id.imdbRatingItem);
		rottenRatingItem = findViewById(com.albevo.wavetvplayer.R.id.rottenRatingItem);
		metacriticRatingItem = findViewById(com.albevo.wavetvplayer.R.id.metacriticRatingItem);
		tmdbRatingValue = findViewById(com.albevo.wavetvplayer.R.id.tvFilmNoteValue);
		imdbRatingValue = findViewById(com.albevo.wavetvplayer.R.id.tvImdbRatingValue);
		rottenRatingValue = findViewById(com.albevo.wavetvplayer.R.id.tvRottenRatingValue);
		metacriticRatingValue = findViewById(com.albevo.wavetvplayer.R.id.tvMetacriticRatingValue);
		tmdbRatingGauge = findViewById(com.albevo.wavetvplayer.R.id.tmdbRatingGauge);
		imdbRatingGauge = findViewById(com.albevo.wavetvplayer.R.id.imdbRatingGauge);
		rottenRatingGauge = findViewById(com.albevo.wavetvplayer.R.id.rottenRatingGauge);
		metacriticRatingGauge = findViewById(com.albevo.wavetvplayer.R.id.metacriticRatingGauge);
		favoriteButton = findViewById(com.albevo.wavetvplayer.R.id.btnFavorite);
		trailerButton = findViewById(com.albevo.wavetvplayer.R.id.btnWatchTrailer);
		playButton = findViewById(com.albevo.wavetvplayer.R.id.btnWatchMovie);
		moreInfoButton = findViewById(com.albevo.wavetvplayer.R.id.btnMoreInfo);
		actionsList = findViewById(com.albevo.wavetvplayer.R.id.rvFilmTraktActions);
		if (titleLogo != null) {
			titleLogo.setVisibility(View.GONE);
			titleLogo.setImageDrawable(null);
		}
		if (titleView != null) {
			titleView.setVisibility(View.VISIBLE);
		}
		// The default poster width and info margin are captured once, before setPosterLayout
		// changes them, so later collapses can be undone.
		if (posterCard != null && posterDefaultWidth < 0) {
			ViewGroup.LayoutParams params = posterCard.getLayoutParams();
			if (params != null) {
				posterDefaultWidth = params.width;
			}
		}
		if (infoContainer != null && infoDefaultMarginStart < 0) {
			ViewGroup.LayoutParams params = infoContainer.getLayoutParams();
			if (params instanceof ViewGroup.MarginLayoutParams) {
				infoDefaultMarginStart = ((ViewGroup.MarginLayoutParams) params).getMarginStart();
			}
		}
		setPosterLayout(true);
		applyBackgroundScrim(false);
		if (summaryView != null) {
			summaryView.setFocusable(true);
			summaryView.setFocusableInTouchMode(true);
			summaryView.setClickable(true);
			summaryView.setOnClickListener(new FilmDetailsClickListener(this, 0));
		}
		playButton.setOnClickListener(new FilmDetailsClickListener(this, 1));
		playButton.setOnLongClickListener(new FilmDetailsLongClickListener(this, 0));
		trailerButton.setOnClickListener(new FilmDetailsClickListener(this, 2));
		favoriteButton.setOnClickListener(new FilmDetailsClickListener(this, 3));
		if (moreInfoButton != null) {
			moreInfoButton.setOnClickListener(new FilmDetailsClickListener(this, 4));
		}
		if (actionsList != null) {
			StickyLinearLayoutManager layoutManager =
					new StickyLinearLayoutManager(RecyclerView.HORIZONTAL);
			layoutManager.setStickyCount(1);
			layoutManager.setAnchorFraction(0.28f);
			actionsList.setLayoutManager(layoutManager);
			actionsList.setHasFixedSize(false);
			actionsList.setItemAnimator(null);
			actionsAdapter =
					new ActionAdapter(
							new FilmDetailsMenuListener(this),
							new FilmDetailsMenuListener(this));
			actionsList.setAdapter(actionsAdapter);
			playbackHelper =
					new TrialManager(
							this,
							this,
							new FilmDetailsRunnable(this, 4));
			secondaryActionsController =
					new WatchlistController(
							this,
							this,
							new FilmDetailsRunnable(this, 4),
							true);
			// Uses the same "androidx.lifecycle.ViewModelProvider.DefaultKey:" + class name key
			// that ViewModelProvider.get(Class) builds, so the instance is the one any default
			// lookup of this view model returns.
			ViewModelStore viewModelStore = getViewModelStore();
			ViewModelProvider.Factory viewModelFactory = getDefaultViewModelProviderFactory();
			CreationExtras creationExtras = getDefaultViewModelCreationExtras();
			ViewModelProvider resolver =
					new ViewModelProvider(viewModelStore, viewModelFactory, creationExtras);
			KClass kotlinClass = JvmClassMappingKt.getKotlinClass(TraktWatchlistViewModel.class);
			String qualifiedName = kotlinClass.getQualifiedName();
			if (qualifiedName == null) {
				com.google.protobuf.ThrowHelper.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
				return;
			}
			watchlistViewModel =
					(TraktWatchlistViewModel) resolver.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), TraktWatchlistViewModel.class);
			watchlistViewModel.state.observe(this, new SwitchObserver(this, 6));
			// The key listener goes on children as they attach and on any already attached, so
			// each action button gets it exactly once per attach.
			if (!childListenerAttached) {
				RecyclerView list = actionsList;
				if (list != null) {
					childListenerAttached = true;
					ActionQueueHolder keyListener = new ActionQueueHolder(this, 26);
					list.addOnChildAttachStateChangeListener(
							new ChildAttachListener(keyListener, 3));
					for (int i = 0; i < actionsList.getChildCount(); i++) {
						View child = actionsList.getChildAt(i);
						if (child != null) {
							child.setOnKeyListener(keyListener);
						}
					}
				}
			}
			refreshActions();
		}
		updateMoreInfoButton();
		focusActionItem(100L);

		Intent intent = getIntent();
		if (intent != null) {
			intent.getAction();
			intent.getIntExtra("filmId", -999);
			intent.getLongExtra("userId", -999L);
			intent.getLongExtra("playlistId", -999L);
			intent.hasExtra("selected_film");
		}
		if (intent == null) {
			PlaylistUtils.makeWaveToast(this, getString(
							com.albevo.wavetvplayer.R.string.toast_error_loading_details_null_intent),
							0)
					.show();
			finish();
			return;
		}
		int filmId = intent.getIntExtra("filmId", -1);
		SessionManager sessionManager = SessionManager.getInstance(this);
		// Ids come from the intent, then the active session; the film's startTime and endTime
		// fields replace them when they are not -1.
		userId = intent.getLongExtra("userId", -1L);
		playlistId = intent.getLongExtra("playlistId", -1L);
		if (userId == -1L) {
			userId = sessionManager.getActiveUserId();
		}
		if (playlistId == -1L) {
			playlistId = sessionManager.getActivePlaylistId();
		}
		film = (FilmEntity) intent.getParcelableExtra("selected_film");
		if (film != null) {
			filmId = film.type;
			if (film.startTime != -1L) {
				userId = film.startTime;
			}
			if (film.endTime != -1L) {
				playlistId = film.endTime;
			}
		}
		if (filmId == -1 || userId == -1L || playlistId == -1L) {
			PlaylistUtils.makeWaveToast(this, getString(
							com.albevo.wavetvplayer.R.string.toast_error_loading_details_invalid_data),
							0)
					.show();
			finish();
			return;
		}
		scheduleSyncOnce();
		intentBackdropUrl = intent.getStringExtra("backdropUrl");
		intentLogoUrl = intent.getStringExtra("logoUrl");
		tmdbId = extractTmdbId(intent);
		if (!hasTmdbId() && film != null && !TextUtils.isEmpty(film.trailerUrl)) {
			tmdbId = film.trailerUrl.trim();
		}
		// Compact mode defers the detail rows until TMDB data can replace them; the containers are
		// hidden after the first bind below.
		compactLayout = FeatureFlags.isTmdbEnabled() && hasTmdbId();
		if (film == null) {
			PlaylistUtils.makeWaveToast(this, getString(
							com.albevo.wavetvplayer.R.string.toast_error_loading_movie_details),
							1)
					.show();
			finish();
			return;
		}
		// a poster bitmap handed over by the list screen is reused while the image loads
		CacheHolder cache = CacheHolder.INSTANCE;
		Bitmap prefetched;
		// The entry is removed under the cache lock, so only one screen can take it; the key looks
		// like "3:7:42" for user, playlist and film id. The bitmap is copied so this screen's
		// drawable stays valid even if the cached original is later recycled; an out-of-memory
		// error just skips the shortcut.
		synchronized (cache.cache) {
			prefetched = (Bitmap) cache.cache.remove(userId + ":" + playlistId + ":" + film.type);
		}
		Bitmap safeBitmap = null;
		if (prefetched != null && !prefetched.isRecycled()) {
			try {
				safeBitmap = prefetched.copy(Bitmap.Config.ARGB_8888, false);
			} catch (RuntimeException | OutOfMemoryError ignored) {
				safeBitmap = null;
			}
		}
		if (safeBitmap != null && safeBitmap.isRecycled()) {
			safeBitmap = null;
		}
		BitmapDrawable prefetchedDrawable;
		if (safeBitmap != null) {
			prefetchedDrawable = new BitmapDrawable(getResources(), safeBitmap);
			posterDrawable = prefetchedDrawable;
			posterImage.setImageDrawable(prefetchedDrawable);
			finishEnterTransitionOnce();
		} else {
			posterDrawable = null;
			prefetchedDrawable = null;
		}
		String immediateGenres = film.director;
		String immediateReleaseDate = film.writer;
		String immediateDirector = film.streamUrl;
		String immediateDuration = film.cast;
		String immediateCast = film.tmdbId;
		int immediateFilmId = film.type;
		bindFilm(film);
		bindFilmDetails();
		notifyDataChanged();
		if (compactLayout) {
			View releaseDateContainer = findViewById(
					com.albevo.wavetvplayer.R.id.releaseDateContainer);
			if (releaseDateContainer != null) {
				releaseDateContainer.setVisibility(View.GONE);
			}
			View genresContainer = findViewById(
					com.albevo.wavetvplayer.R.id.genresContainer);
			if (genresContainer != null) {
				genresContainer.setVisibility(View.GONE);
			}
			View ratingsContainer = findViewById(
					com.albevo.wavetvplayer.R.id.ratingsRow);
			if (ratingsContainer != null) {
				ratingsContainer.setVisibility(View.GONE);
			}
			View directorContainer = findViewById(
					com.albevo.wavetvplayer.R.id.directorContainer);
			if (directorContainer != null) {
				directorContainer.setVisibility(View.GONE);
			}
			View castContainer = findViewById(
					com.albevo.wavetvplayer.R.id.castContainer);
			if (castContainer != null) {
				castContainer.setVisibility(View.GONE);
			}
			if (summaryView != null) {
				summaryView.setVisibility(View.GONE);
			}
		}
		// In compact mode only the TMDB backdrop is loaded now; other backdrops wait for
		// bindPendingFilm.
		if (!TextUtils.isEmpty(backdropUrl)) {
			boolean shouldLoadBackdrop =
					!compactLayout
							|| (!TextUtils.isEmpty(backdropUrl)
							&& !TextUtils.isEmpty(tmdbBackdropUrl)
							&& TextUtils.equals(backdropUrl, tmdbBackdropUrl));
			if (shouldLoadBackdrop) {
				loadBackdrop(backdropUrl);
			}
		}
		// The transition is released here without waiting for the poster request, so the screen
		// never stays blank on a slow network.
		finishEnterTransitionOnce();
		applyBackdrop(true, prefetchedDrawable);
		if (loadingOverlay != null) {
			ViewGroup parent = (ViewGroup) loadingOverlay.getParent();
			if (parent != null) {
				parent.removeView(loadingOverlay);
			}
			loadingOverlay = null;
		}
		if (!compactLayout) {
			requestMissingInfo();
		}
		requestMissingData();
		// Loads extra info for the film id captured before any rebind; the result is handled on
		// the main thread, and ResultMapper handles a failure.
		CompletableFuture.supplyAsync(
				new InfoLoader(
						this,
						immediateFilmId,
						2),
				executor)
				.thenAcceptAsync(
						new FilmDetailsCallback(this, 5),
						ContextCompat.getMainExecutor(this))
				.exceptionally(new ResultMapper(this, 9));
		System.currentTimeMillis();
	}

	/**
	 * shutdown lets queued tasks finish; tasks submitted afterwards are discarded by the
	 * executor's DiscardPolicy.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		transitionHandler.removeCallbacksAndMessages(null);
		if (executor != null) {
			executor.shutdown();
		}
	}

	/**
	 * The back handling in BaseActivity gets a runnable to run; when it consumes the key, the
	 * default handling is skipped.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (handleBackPress(
				keyCode,
				event,
				new FilmDetailsRunnable(this, 17))) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Bumping requestSequence makes any progress request still running out of date before the
	 * receivers stop; an IllegalArgumentException from unregistering is ignored.
	 */
	@Override
	public final void onPause() {
		requestSequence++;
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
		} catch (IllegalArgumentException ignored) {
		}
		super.onPause();
	}

	/**
	 * Registers both receivers, which onPause unregisters. It then refreshes watchlist, favorite
	 * and progress state, which may have changed while another screen was on top.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		if (watchlistViewModel != null) {
			watchlistViewModel.refresh();
		}
		IntentFilter syncFilter =
				new IntentFilter("com.albevo.wave_iptv.trakt.ACTION_SYNC_COMPLETED");
		LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, syncFilter);
		IntentFilter progressFilter = new IntentFilter("film_progress_updated");
		LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, progressFilter);
		notifyDataChanged();
		if (film != null && userId != -1L && playlistId != -1L) {
			FavoritesManager.getOrCreate(this)
					.queryChannelStatus(
							userId,
							playlistId,
							film.type,
							new FilmDetailsCallback(this, 0));
		}
		refreshProgress();
		if (summaryView != null) {
			// With auto-scroll on, scrolling starts after layout; otherwise the summary is reset
			// to the top and a follow-up task is posted.
			if (autoScrollEnabled) {
				summaryView.startWhenLaidOut();
			} else {
				summaryView.scrollTo(0, 0);
				summaryView.post(new FilmDetailsRunnable(this, 3));
			}
		}
	}

	/**
	 * Images are released only when the activity is really finishing, so a screen that is merely
	 * stopped keeps its loaded images.
	 */
	@Override
	public final void onStop() {
		super.onStop();
		if (isFinishing()) {
			if (backgroundImage != null) {
				com.bumptech.glide.Glide.with(this).clear(backgroundImage);
				backgroundImage.setImageDrawable(null);
			}
			if (titleLogo != null) {
				com.bumptech.glide.Glide.with(this).clear(titleLogo);
				titleLogo.setImageDrawable(null);
			}
			if (posterImage != null) {
				com.bumptech.glide.Glide.with(this).clear(posterImage);
				posterImage.setImageDrawable(null);
			}
		}
	}

	/**
	 * Animates the bound list button with the given id to the enabled or disabled text and icon.
	 * It returns false when the list, adapter or a bound MaterialButton for that id is missing,
	 * for example when the item is scrolled off screen.
	 */
	public final boolean updateActionState(
			long actionId,
			boolean enabled,
			int titleWhenEnabled,
			int titleWhenDisabled,
			int iconEnabled,
			int iconDisabled) {
		if (actionsList == null) {
			return false;
		}
		RecyclerView.Adapter adapter = actionsList.getAdapter();
		if (!(adapter instanceof ActionAdapter)) {
			return false;
		}
		ActionAdapter actionAdapter = (ActionAdapter) adapter;
		for (int i = 0; i < actionAdapter.getItemCount(); i++) {
			ActionItem item = actionAdapter.getItem(i);
			if (item == null || item.id != actionId) {
				continue;
			}
			RecyclerView.ViewHolder holder = actionsList.findViewHolderForAdapterPosition(i);
			if (holder == null || !(holder.itemView instanceof MaterialButton)) {
				continue;
			}
			MaterialButton button = (MaterialButton) holder.itemView;
			AppUtils.animateButtonText(
					button,
					enabled,
					titleWhenEnabled,
					titleWhenDisabled,
					iconEnabled,
					iconDisabled);
			return true;
		}
		return false;
	}

	/**
	 * Only the exact TMDB backdrop gets the full-width layout: the poster collapses, the strong
	 * scrim applies, and the image loads at screen size with a top crop. Any other URL goes to the
	 * poster layout with a vignette.
	 */
	public final void loadBackdrop(String url) {
		if (TextUtils.isEmpty(url) || backgroundImage == null) {
			return;
		}
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(tmdbBackdropUrl) && TextUtils.equals(url, tmdbBackdropUrl)) {
			setPosterLayout(false);
			applyBackgroundScrim(true);
			Pair size = getScreenSize();
			RequestBuilder request = com.bumptech.glide.Glide.with(this).load(url);
			RequestOptions options =
					new RequestOptions()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.override((Integer) size.first, (Integer) size.second)
							.set(DownsampleStrategy.OPTION, DownsampleStrategy.DEFAULT)
							.transform(new TopCropTransformation())
							.priority(Priority.HIGH);
			request.apply(options).into(backgroundImage);
			return;
		}
		loadFallbackBackdrop(url);
	}

	/**
	 * Accepts progress only when both progress and duration are present and the film, user and
	 * playlist ids match the active session. Progress must be at least 0 and duration above 0. A
	 * pending update older than the last accepted one is dropped. Progress is capped at the
	 * duration: 7,300,000 of 7,200,000 ms is stored as 7,200,000.
	 */
	public final boolean applyProgressFromIntent(
			Intent intent, boolean fromPending) {
		if (intent == null || film == null || isFinishing() || isDestroyed()) {
			return false;
		}
		if (!intent.hasExtra("progress") || !intent.hasExtra("duration")) {
			return false;
		}
		int filmId = intent.getIntExtra("filmId", -1);
		if (filmId != film.type) {
			return false;
		}
		long intentUserId = intent.getLongExtra("userId", -1L);
		long intentPlaylistId = intent.getLongExtra("playlistId", -1L);
		if (intentUserId != userId || intentPlaylistId != playlistId) {
			return false;
		}
		long currentUserId = SessionManager.getInstance(this).getActiveUserId();
		if (currentUserId != userId) {
			return false;
		}
		long duration = intent.getLongExtra("duration", 0L);
		long progress = intent.getLongExtra("progress", -1L);
		long updatedAt = intent.getLongExtra("updatedAt", 0L);
		if (progress < 0L || duration <= 0L) {
			return false;
		}
		if (fromPending
				&& pendingProgress != null
				&& updatedAt > 0L
				&& updatedAt < pendingProgress.updatedAt) {
			return false;
		}
		boolean isWatched = intent.getBooleanExtra("isWatched", false);
		FilmProgressEntity updated =
				new FilmProgressEntity(
						userId,
						playlistId,
						film.type,
						Math.min(progress, duration),
						duration,
						isWatched);
		if (updatedAt > 0L) {
			updated.updatedAt = updatedAt;
		}
		// The bump makes any progress request already in flight out of date, so it cannot
		// overwrite this newer value.
		requestSequence++;
		// A direct update is kept as the reference for later pending updates; a pending update
		// that was applied clears it.
		pendingProgress = fromPending ? null : updated;
		film.addedTime = updated.getProgress();
		film.updatedTime = duration;
		updateProgressButton(updated);
		return true;
	}

	/**
	 * Updates the local watched flag and its list item, then saves the change in the database on
	 * executor. A Trakt history entry is queued when sync is possible; it gets the current time in
	 * ISO UTC form only when marking watched. A toast confirms the change.
	 */
	public final void markWatched(
			boolean watched, boolean syncRemote) {
		if (!hasFilmAndSession()) {
			return;
		}
		if (film != null) {
			film.favorite = watched;
		}
		// When the list item was animated in place, the list rebuild is delayed so the animation
		// can play.
		scheduleActionsRefresh(updateActionState(
				204L,
				watched,
				com.albevo.wavetvplayer.R.string.trakt_action_mark_watched,
				com.albevo.wavetvplayer.R.string.trakt_action_mark_unwatched,
				com.albevo.wavetvplayer.R.drawable.ic_check_circle_outline,
				com.albevo.wavetvplayer.R.drawable.ic_trakt_watched_badge));
		if (film != null && userId != -1L && playlistId != -1L) {
			// Clearing the pending progress and bumping the sequence stop older progress results
			// from undoing this change.
			pendingProgress = null;
			requestSequence++;
			final int filmId = film.type;
			final long userIdValue = userId;
			final long playlistIdValue = playlistId;
			final long fallbackDuration = film.updatedTime;
			final SyncDaoImpl callback =
					com.bumptech.glide.e_2.d(
							userIdValue, this, syncRemote);
			final FilmEntity filmSnapshot = film;
			executor.execute(
					new FilmWatchedMarker(
							this,
							userIdValue,
							playlistIdValue,
							filmId,
							fallbackDuration,
							watched,
							callback,
							filmSnapshot));
		}
		MediaIds ids =
				film == null
						? null
						: TraktSyncUtils.idsFromFilm(film);
		if (canSyncWatchlist() && ids != null) {
			TraktActionQueue queue = syncManager.localCache;
			queue.enqueueHistory(
					userId,
					playlistId,
					ContentType.MOVIE,
					ids,
					watched,
					watched
							? TraktSyncUtils.formatIsoUtc(System.currentTimeMillis())
							: null,
					true,
					null,
					null,
					film.type);
		}
		String message =
				watched
						? getString(
								com.albevo.wavetvplayer.R.string.toast_item_marked_as_watched,
								getDisplayTitle())
						: getString(
								com.albevo.wavetvplayer.R.string.toast_item_unmarked_as_watched,
								getDisplayTitle());
		PlaylistUtils.makeWaveToast(this, message, 0).show();
	}

	/**
	 * Restores the poster layout and the dimmed scrim before loading, so a screen that showed a
	 * TMDB backdrop switches back; an empty URL only changes the layout.
	 */
	public final void loadFallbackBackdrop(String url) {
		setPosterLayout(true);
		applyBackgroundScrim(false);
		if (url != null && !url.isEmpty()) {
			Pair size = getScreenSize();
			RequestOptions options =
					new RequestOptions()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.override((Integer) size.first, (Integer) size.second)
							.set(DownsampleStrategy.OPTION, DownsampleStrategy.DEFAULT)
							.transform(
									new MultiTransformation(new TopCropTransformation(), new VignetteTransformation()));
			com.bumptech.glide.Glide.with(this).load(url).apply(options).into(backgroundImage);
		}
	}

	/**
	 * port holds a 0–100 score and host the text shown. A missing rating or a score of zero or
	 * below hides the item. Colors: 85 and up excellent, 70 to 84 good, 50 to 69 ok, below 50 bad,
	 * so 72 gets the good color and 100% fills the gauge.
	 */
	public final void bindRatingItem(
			View root,
			CircularProgressIndicator gauge,
			TextView valueView,
			HostPort rating) {
		if (root == null || gauge == null || valueView == null) {
			return;
		}
		if (rating == null || rating.port <= 0) {
			root.setVisibility(View.GONE);
			return;
		}
		root.setVisibility(View.VISIBLE);
		valueView.setText(rating.host);
		gauge.setTrackColor(
				ThemeHelper.resolveColorResource(
						com.albevo.wavetvplayer.R.color.rating_track,
						this));
		int color;
		if (rating.port >= 85) {
			color = ThemeHelper.resolveColorResource(com.albevo.wavetvplayer.R.color.rating_excellent, this);
		} else if (rating.port >= 70) {
			color = ThemeHelper.resolveColorResource(com.albevo.wavetvplayer.R.color.rating_good, this);
		} else if (rating.port >= 50) {
			color = ThemeHelper.resolveColorResource(com.albevo.wavetvplayer.R.color.rating_ok, this);
		} else {
			color = ThemeHelper.resolveColorResource(com.albevo.wavetvplayer.R.color.rating_bad, this);
		}
		gauge.setIndicatorColor(color);
		gauge.setProgress(rating.port);
	}

	public final boolean hasFilmAndSession() {
		return film != null && userId != -1L && playlistId != -1L;
	}
}
