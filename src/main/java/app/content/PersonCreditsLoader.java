/*
 * Builds the list of local library films and series that appear in a TMDB person's cast credits.
 * get() fetches movie and TV credits through fetchCredits. It keeps one entry per TMDB id with its
 * latest release time and caches that index per person and language. It then queries the database
 * in chunks for each group, drops items whose group is marked hidden and attaches a release
 * timestamp to each. Last, it sorts the results and unwraps them. The cache and the database both
 * come from the shared ContentMatcher.
 */
package app.content;

import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import app.core.DateParser;
import app.ratings.ChannelInfo;
import app.ratings.FeatureFlags;
import app.ui.ContentType;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the library's films and TV shows that appear in a TMDB person's credits.
 *
 * Fetch strategy:
 *   - One TMDB call each to {@code /person/{id}/movie_credits} and {@code /person/{id}/tv_credits}
 *   - Match against the local library via {@link ContentMatcher}
 */
public final class PersonCreditsLoader implements Supplier<Object> {
	/**
	 * Supplies the database and LruCache through its database and matcher fields, and answers
	 * anyInDatabase for the group list.
	 */
	public final ContentMatcher repository;
	public final String personId;
	public final String language;
	/**
	 * Raw list whose elements are cast to Long; null and non-positive entries are skipped wherever
	 * it is iterated.
	 */
	public final List groupIds;
	/**
	 * Passed as the first scope argument to every film and series DAO query and to the visibility
	 * lookup; when it is not positive, no visibility filtering happens.
	 */
	public final long groupId;

	public PersonCreditsLoader(ContentMatcher repository, String personId, String language, List groupIds, long groupId) {
		this.repository = repository;
		this.personId = personId;
		this.language = language;
		this.groupIds = groupIds;
		this.groupId = groupId;
	}

	@Override
	public Object get() {
		AppDatabase database = (AppDatabase) repository.database;
		// With the flag off, nothing is fetched or queried and the caller gets an immutable empty
		// list.
		if (!FeatureFlags.isEnabled()) {
			return Collections.emptyList();
		}

		LruCache cache = (LruCache) repository.matcher;
		// Null and blank languages share one cache key, e.g. person "287" with " en-US " gives
		// "credits=287|lang=en-US", and null gives "credits=287|lang=".
		String normalizedLanguage = language == null ? "" : language.trim();
		String cacheKey = "credits=" + personId + "|lang=" + normalizedLanguage;

		// On a cache hit both network calls are skipped and the stored UrlIndex is reused as is.
		UrlIndex urlIndex = (UrlIndex) ContentMatcher.getFresh(cache, cacheKey, 1_800_000L);
		if (urlIndex == null) {
			List<ChannelInfo> movieCredits = fetchCredits("movie_credits", "title", "release_date");
			List<ChannelInfo> tvCredits = fetchCredits("tv_credits", "name", "first_air_date");

			HashMap entitiesByKey = new HashMap();
			HashMap entitiesById = new HashMap();
			LinkedHashMap entriesByKey = new LinkedHashMap();
			LinkedHashMap entriesById = new LinkedHashMap();

			// Movie credits
			if (movieCredits != null) {
				Iterator iterator = movieCredits.iterator();
				while (iterator.hasNext()) {
					ChannelInfo item = (ChannelInfo) iterator.next();
					if (item == null) continue;
					if (item.id <= 0) continue;
					String key = String.valueOf(item.id);
					long timestamp = DateParser.parseMillis(item.releaseDate);
					// A missing id reads as 0; the first credit for an id is always stored in
					// entitiesByKey, even when its timestamp is not positive.
					long currentTimestamp = (Long) (entitiesByKey.containsKey(key) ? entitiesByKey.get(key) : 0L);
					if (!entitiesByKey.containsKey(key) || timestamp > currentTimestamp) {
						entitiesByKey.put(key, timestamp);
					}
					// currentTimestamp is the maximum read before this credit's update, so ties
					// replace the stored item: timestamps 100 then 100 keep the second credit,
					// while 100 then 50 keep the first item and the time 100.
					if (!entriesByKey.containsKey(key) || timestamp >= currentTimestamp) {
						entriesByKey.put(key, item);
					}
				}
			}

			// TV credits
			if (tvCredits != null) {
				Iterator iterator = tvCredits.iterator();
				while (iterator.hasNext()) {
					ChannelInfo item = (ChannelInfo) iterator.next();
					if (item == null) continue;
					if (item.id <= 0) continue;
					String key = String.valueOf(item.id);
					long timestamp = DateParser.parseMillis(item.releaseDate);
					// Same merge as the movie loop, keyed by the TV show's TMDB id.
					long currentTimestamp = (Long) (entitiesById.containsKey(key) ? entitiesById.get(key) : 0L);
					if (!entitiesById.containsKey(key) || timestamp > currentTimestamp) {
						entitiesById.put(key, timestamp);
					}
					if (!entriesById.containsKey(key) || timestamp >= currentTimestamp) {
						entriesById.put(key, item);
					}
				}
			}

			urlIndex = new UrlIndex(entitiesByKey, entitiesById, entriesByKey, entriesById);
			// A null list means the request or parsing failed, so that result is not cached and
			// the next call retries. Empty lists, such as those returned without credentials, are
			// cached.
			if (movieCredits != null && tvCredits != null) {
				ContentMatcher.putCached(cache, cacheKey, urlIndex);
			}
		}

		Map<String, Long> cachedMovieCredits = urlIndex.entitiesByKey;
		Map<String, Long> cachedTvCredits = urlIndex.entitiesById;
		// Returns early only when neither credit map has ids and the repository reports nothing in
		// the database for these groups.
		if (cachedMovieCredits.isEmpty() && cachedTvCredits.isEmpty() && !repository.anyInDatabase(groupIds)) {
			return Collections.emptyList();
		}

		List<FilmEntity> matchedMovies = Collections.emptyList();
		ArrayList movieKeys = new ArrayList(cachedMovieCredits.keySet());
		// Results from each positive group are appended without merging, so a title found in two
		// groups appears twice. For 2,000 keys, each group issues three queries covering 0–899,
		// 900–1799 and 1800–1999.
		if (!movieKeys.isEmpty() && !groupIds.isEmpty()) {
			ArrayList results = new ArrayList();
			for (Object rawId : groupIds) {
				if (rawId == null) continue;
				long gid = (Long) rawId;
				if (gid > 0L) {
					// Query in chunks of 900 keys.
					for (int start = 0; start < movieKeys.size(); start += 900) {
						List chunk = movieKeys.subList(start, Math.min(start + 900, movieKeys.size()));
						results.addAll(database.filmDao().findByTmdbIdsInPlaylist(chunk, groupId, gid));
					}
				}
			}
			matchedMovies = results;
		}

		List<SerieEntity> matchedTv = Collections.emptyList();
		ArrayList tvKeys = new ArrayList(cachedTvCredits.keySet());
		// Same per-group chunked lookup for series, using the TV credit ids.
		if (!tvKeys.isEmpty() && !groupIds.isEmpty()) {
			ArrayList results = new ArrayList();
			for (Object rawId : groupIds) {
				if (rawId == null) continue;
				long gid = (Long) rawId;
				if (gid > 0L) {
					// Query in chunks of 900 keys.
					for (int start = 0; start < tvKeys.size(); start += 900) {
						List chunk = tvKeys.subList(start, Math.min(start + 900, tvKeys.size()));
						results.addAll(database.serieDao().findByIds(chunk, groupId, gid));
					}
				}
			}
			matchedTv = results;
		}

		Map<Long, Boolean> visibleGroupIDs;
		// The visibility map is built only when both groupId and the group list are usable;
		// otherwise it stays empty and no item is filtered.
		if (groupId > 0L && !groupIds.isEmpty()) {
			GroupDao groupDao = database.groupDao();
			LinkedHashMap<Long, Boolean> manualVisibility = database.groupVisibilityDao().findVisibilityByUser(groupId);
			HashMap visibilityIDs = new HashMap();
			// De-duplicating first means each group's visible chain is queried once even if the id
			// repeats in groupIds.
			HashSet dedupedIDs = new HashSet();
			for (Object gid : groupIds) {
				if (gid != null && (Long) gid > 0L) {
					dedupedIDs.add((Long) gid);
				}
			}
			Iterator iterator = dedupedIDs.iterator();
			while (iterator.hasNext()) {
				Long gid = (Long) iterator.next();
				ArrayList visibleGroups = groupDao.getVisibleGroups(gid);
				if (visibleGroups.isEmpty()) continue;
				Iterator chainIterator = visibleGroups.iterator();
				while (chainIterator.hasNext()) {
					GroupEntity outerValue = (GroupEntity) chainIterator.next();
					if (outerValue == null) continue;
					Boolean manualVisibleValue = manualVisibility.get(outerValue.getId());
					// A manual setting for the user wins over the group's own isVisible flag.
					visibilityIDs.put(outerValue.getId(), manualVisibleValue != null ? manualVisibleValue.booleanValue() : outerValue.isVisible());
				}
			}
			if (!manualVisibility.isEmpty()) {
				Iterator entryIterator = manualVisibility.entrySet().iterator();
				while (entryIterator.hasNext()) {
					Map.Entry entry = (Map.Entry) entryIterator.next();
					// Manual settings for groups not reached through any chain are added too;
					// putIfAbsent leaves the values resolved above untouched.
					visibilityIDs.putIfAbsent((Long) entry.getKey(), (Boolean) entry.getValue());
				}
			}
			visibleGroupIDs = visibilityIDs;
		} else {
			visibleGroupIDs = Collections.emptyMap();
		}

		// Drop items whose group is explicitly hidden.
		List<FilmEntity> visibleMovies;
		if (matchedMovies != null && !matchedMovies.isEmpty()) {
			if (visibleGroupIDs.isEmpty()) {
				visibleMovies = new ArrayList<>(matchedMovies);
			} else {
				ArrayList filtered = new ArrayList();
				for (FilmEntity movie : matchedMovies) {
					if (movie == null) continue;
					Long movieGroupId = movie.fileSize;
					// An item is dropped only when its fileSize group id is positive and maps to
					// false; unknown groups and missing ids stay visible.
					if (movieGroupId != null && movieGroupId > 0L) {
						Boolean visible = visibleGroupIDs.get(movieGroupId);
						if (visible != null && !visible) continue;
					}
					filtered.add(movie);
				}
				visibleMovies = filtered;
			}
		} else {
			visibleMovies = Collections.emptyList();
		}

		List<SerieEntity> visibleTv;
		if (matchedTv != null && !matchedTv.isEmpty()) {
			if (visibleGroupIDs.isEmpty()) {
				visibleTv = new ArrayList<>(matchedTv);
			} else {
				ArrayList filtered = new ArrayList();
				for (SerieEntity tv : matchedTv) {
					if (tv == null) continue;
					Long tvGroupId = tv.updatedAt;
					// Series use updatedAt as the group id, with the same
					// keep-unless-explicitly-hidden rule as films.
					if (tvGroupId != null && tvGroupId > 0L) {
						Boolean visible = visibleGroupIDs.get(tvGroupId);
						if (visible != null && !visible) continue;
					}
					filtered.add(tv);
				}
				visibleTv = filtered;
			}
		} else {
			visibleTv = Collections.emptyList();
		}

		ArrayList timestamped = new ArrayList();
		for (FilmEntity item : visibleMovies) {
			// The film's normalized trailerUrl is looked up in the movie credit map; when there is
			// no match or the credit time is not positive, the film's own writer field is parsed
			// instead.
			String key = ContentMatcher.normalizeValue(item != null ? item.trailerUrl : null);
			long releaseTimestamp = key != null
					&& cachedMovieCredits.containsKey(key)
					? cachedMovieCredits.get(key) : 0L;
			if (releaseTimestamp <= 0L && item != null) {
				releaseTimestamp = DateParser.parseMillis(item.writer);
			}
			timestamped.add(new TimestampedEntry(item, releaseTimestamp));
		}

		for (SerieEntity item : visibleTv) {
			// Series follow the same rule, matching on externalId and falling back to parsing
			// tagline.
			String key = ContentMatcher.normalizeValue(item != null ? item.externalId : null);
			long releaseTimestamp = key != null
					&& cachedTvCredits.containsKey(key)
					? cachedTvCredits.get(key) : 0L;
			if (releaseTimestamp <= 0L && item != null) {
				releaseTimestamp = DateParser.parseMillis(item.tagline);
			}
			timestamped.add(new TimestampedEntry(item, releaseTimestamp));
		}

		if (repository.anyInDatabase(groupIds)) {
			HashSet trailerUrls = new HashSet();
			for (FilmEntity item : visibleMovies) {
				String key = ContentMatcher.normalizeValue(item != null ? item.trailerUrl : null);
				if (key != null) trailerUrls.add(key);
			}
			HashSet externalIds = new HashSet();
			for (SerieEntity item : visibleTv) {
				String key = ContentMatcher.normalizeValue(item != null ? item.externalId : null);
				if (key != null) externalIds.add(key);
			}
			// Only a one-element list with a non-null entry gives a group id here, e.g. [7] gives
			// 7 while [7, 9] or [] give 0.
			long singleGroupID = groupIds.size() == 1 && groupIds.get(0) != null
					? (Long) groupIds.get(0) : 0L;
			// buildEntries gets the same timestamped list before sorting, together with the stored
			// credit items and the keys already matched locally.
			ContentMatcher.buildEntries(
					timestamped, urlIndex.entriesByKey, cachedMovieCredits,
					trailerUrls, ContentType.MOVIE, groupId, singleGroupID);
			ContentMatcher.buildEntries(
					timestamped, urlIndex.entriesById, cachedTvCredits,
					externalIds, ContentType.TV, groupId, singleGroupID);
		}

		// Ordering is left entirely to this comparator; the loop below only unwraps each entry's
		// value and drops null values.
		Collections.sort(timestamped, new androidx.media3.datasource.cache.DispatchingOrderComparator(16));

		ArrayList result = new ArrayList();
		Iterator iterator = timestamped.iterator();
		while (iterator.hasNext()) {
			TimestampedEntry item = (TimestampedEntry) iterator.next();
			if (item.value != null) {
				result.add(item.value);
			}
		}
		return result;
	}

	/**
	 * Fetches the cast list of a person's movie_credits or tv_credits from TMDB.
	 * Returns the entries as ChannelInfo items, an empty list when no credentials
	 * are available or the response is unsuccessful, or null when the request throws
	 * or the body cannot be parsed.
	 */
	private List<ChannelInfo> fetchCredits(String endpoint, String titleField, String dateField) {
		// In proxy mode no key is read and no key is sent; otherwise a missing key yields an empty
		// list without any request.
		boolean tmdbProxy = FeatureFlags.usesProxy();
		String apiKey = tmdbProxy ? "" : FeatureFlags.getApiKey("");
		if (!tmdbProxy && TextUtils.isEmpty(apiKey)) return Collections.emptyList();

		String id = personId.trim();
		// A trimmed id that is not all digits also yields an empty list, e.g. " 287 " passes while
		// "abc" or "" do not.
		if (!id.matches("\\d+")) return Collections.emptyList();

		// A 32-character hex key goes in the query string; any other key is sent as a bearer token.
		boolean apiKeyMode = !tmdbProxy && apiKey.matches("(?i)[a-f0-9]{32}");
		Uri.Builder uri = Uri.parse(FeatureFlags.baseUrl + "/person/" + id + "/" + endpoint).buildUpon();
		if (apiKeyMode) uri.appendQueryParameter("api_key", apiKey);
		if (language != null && !TextUtils.isEmpty(language.trim())) uri.appendQueryParameter("language", language.trim());

		okhttp3.Request.Builder request = new okhttp3.Request.Builder();
		request.url(uri.build().toString());
		request.get();
		request.header("Accept", "application/json");
		if (!tmdbProxy && !apiKeyMode) {
			// The prefix check ignores case, so "bearer xyz" is sent as is, while "xyz" becomes
			// "Bearer xyz".
			request.header("Authorization", apiKey.regionMatches(true, 0, "Bearer ", 0, 7) ? apiKey : "Bearer ".concat(apiKey));
		}

		try {
			okhttp3.OkHttpClient client = FeatureFlags.httpClient;
			okhttp3.Request requestObj = request.build();
			okhttp3.Call okhttp = client.newCall(requestObj);
			// execute() runs the request synchronously on the calling thread; the inner finally
			// closes the response on every path, including a JSON parse failure.
			okhttp3.Response response = okhttp.execute();
			try {
				if (response.isSuccessful()) {
					okhttp3.ResponseBody body = response.body();
					if (body != null) {
						JSONObject json = new JSONObject(body.string());
						JSONArray cast = json.optJSONArray("cast");
						if (cast != null) {
							ArrayList list = new ArrayList();
							for (int index = 0; index < cast.length(); ++index) {
								JSONObject item = cast.optJSONObject(index);
								if (item == null) continue;
								int tmdbID = item.optInt("id", 0);
								// Cast entries that are not objects or have no positive id are
								// skipped, so every returned ChannelInfo has an id above zero.
								if (tmdbID <= 0) continue;
								String title = FeatureFlags.cleanString(item.optString(titleField, null));
								String releaseDate = FeatureFlags.cleanString(item.optString(dateField, null));
								String poster = FeatureFlags.imageUrl("w500", item.optString("poster_path", null));
								String backdrop = FeatureFlags.imageUrl("w1920", item.optString("backdrop_path", null));
								String overview = FeatureFlags.cleanString(item.optString("overview", null));
								double rating = item.optDouble("vote_average", 0.0);
								list.add(new ChannelInfo(rating, tmdbID, title, releaseDate, poster, backdrop, overview));
							}
							// Only a successful response with a body and a "cast" array returns a
							// list here. Other cases fall through to the empty list at the end.
							return list;
						}
					}
				}
			} finally {
				response.close();
			}
		} catch (IOException | JSONException ignored) {
			// Returning null rather than empty tells get() not to cache this result.
			return null;
		}
		return Collections.emptyList();
	}
}
