/*
 * Shared static helpers for the playback code, plus overridable view-drag callbacks. One group
 * packs small short matrices and cubes into byte arrays and back; the flatten, read and
 * random-fill methods walk elements in the same order, so their outputs line up. Another group
 * turns JSON list or history responses into deduplicated TmdbMovieMapper items. parseMediaItems
 * filters entries by content type, resolves the show and its external ids through pickShowObject
 * and getExternalId, and picks a season, episode and timestamp for each entry. The rest covers
 * ASCII case helpers, byte copying with argument checks, tracing, and key-event dispatch for older
 * platform versions, which caches its reflective lookups in static fields.
 */
package app.playback;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Trace;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.view.KeyEventDispatcher;
import androidx.leanback.transition.FadeAndShortSlide;
import androidx.leanback.widget.GeneralHelpers;
import androidx.recyclerview.widget.ThrowHelpers;

import app.ui.ContentType;
import app.ui.TmdbMovieMapper;
import org.bouncycastle.crypto.Digest;
import failures.Rethrower;
import kotlinx.coroutines.Deferred;
import crypto.AccountInfo;
import app.privavia.sync.MediaId;
import providers.InstanceFactory;
import providers.InstanceHolder;
import serialization.ClassCheckingObjectInputStream;
import util.TimestampUtils;
import viewcompat.UnhandledKeyEventManager;
import viewcompat.ViewKeyCompat;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.protobuf.ThrowHelper;
import com.albevo.wavetvplayer.R;

import java.io.ByteArrayInputStream;
import java.io.CharConversionException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import lastSession.ActionCodes;

public abstract class MediaUtils {
   /**
    * Trace tag read once by reflection in isTraceEnabled. It is meaningful only after
    * isTagEnabledMethod has been set.
    */
   public static long appTraceTag;
   /**
    * Cached reflective handle. While it is null, isTraceEnabled repeats the lookup on every call
    * until the lookup succeeds.
    */
   public static Method isTagEnabledMethod;
   public static volatile InstanceHolder instanceHolder;
   public static volatile InstanceFactory instanceFactory;
   /**
    * Set once the menu-key method lookup has been tried, whether or not it found the method, so a
    * missing method is not searched for again.
    */
   public static boolean menuMethodResolved;
   /**
    * Null before the lookup, and also when the action bar class has no such method.
    */
   public static Method onMenuKeyEventMethod;
   /**
    * Set once the dialog key-listener field lookup has been tried, even if it failed, so the
    * lookup runs at most once.
    */
   public static boolean onKeyListenerResolved;
   /**
    * Null before the lookup or when the field was not found. Otherwise it has already been made
    * accessible.
    */
   public static Field onKeyListenerField;

   /**
    * Packs a rectangular matrix column by column, so element (row, column) lands at column * rows
    * + row. Only the low 8 bits of each short survive the byte cast, so values are expected in
    * 0..255. For 2 rows and [[1,2],[3,4]] the result is {1,3,2,4}. Every row is assumed to be as
    * long as the first, and an empty outer array fails on matrix[0].
    */
   public static byte[] flattenShortMatrix(short[][] matrix) {
      int rows = matrix.length;
      short[] firstRow = matrix[0];
      int columns = firstRow.length;
      byte[] bytes = new byte[rows * columns];

      for(int column = 0; column < columns; ++column) {
         for(int row = 0; row < rows; ++row) {
            bytes[column * rows + row] = (byte)matrix[row][column];
         }
      }

      return bytes;
   }

   /**
    * Packs a cube in row, column, layer order with the layer varying fastest, so all layers of one
    * cell sit next to each other. With triangular set, cells below the diagonal (row > column) are
    * skipped. For 2 layers and a 2 by 2 face this keeps cells (0,0), (0,1) and (1,1), giving 2 * 2
    * * 3 / 2 = 6 bytes. readShortCube and randomShortCube walk the same order.
    */
   public static byte[] flattenShortCube(short[][][] cube, boolean triangular) {
      int layers = cube.length;
      short[][] firstLayer = cube[0];
      int rows = firstLayer.length;
      short[] firstRow = firstLayer[0];
      int columns = firstRow.length;
      byte[] bytes;
      // A triangular cube only stores the upper triangle (row <= column) of each layer.
      if (triangular) {
         bytes = new byte[layers * rows * (rows + 1) / 2];
      } else {
         bytes = new byte[layers * rows * columns];
      }

      int index = 0;
      for(int row = 0; row < rows; ++row) {
         for(int column = 0; column < columns; ++column) {
            for(int layer = 0; layer < layers; ++layer) {
               if (!triangular || row <= column) {
                  bytes[index] = (byte)cube[layer][row][column];
                  ++index;
               }
            }
         }
      }

      return bytes;
   }

   /**
    * Encodes a non-private key through GeneralHelpers.Companion.toKeyInfo and returns its encoded
    * bytes. Any exception during encoding yields null instead of propagating. Private keys are
    * passed to ThrowHelper.throwIllegalArgument rather than encoded.
    */
   public static byte[] extractPublicKeyBytes(AccountInfo key) {
      if (!key.isPrivate) {
         try {
            return GeneralHelpers.Companion.toKeyInfo(key).getEncoded();
         } catch (Exception e) {
            return null;
         }
      } else {
         ThrowHelper.throwIllegalArgument("private key found");
         return null;
      }
   }

   /**
    * Reports whether any element of the episodes array lacks a usable show id. Three kinds of
    * element count: one that is not an object, one whose show objects conflict in pickShowObject,
    * and one whose chosen show has neither a tmdb nor an imdb id. A missing or empty episodes
    * array gives false.
    */
   public static boolean hasEpisodesWithoutIds(JSONObject show) {
      JSONArray episodes = show.optJSONArray("episodes");
      if (episodes != null) {
         for(int i = 0; i < episodes.length(); ++i) {
            JSONObject entry = episodes.optJSONObject(i);
            JSONObject showObject;
            if (entry == null) {
               showObject = null;
            } else {
               showObject = pickShowObject(entry);
            }

            if (showObject == null || getExternalId(showObject, "tmdb").isEmpty() && getExternalId(showObject, "imdb").isEmpty()) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * From API 29 the platform answers directly. On earlier versions, the first call looks up the
    * app trace tag and the isTagEnabled method by reflection and caches them in the static fields.
    * A failure inside the invoked method is unwrapped: runtime exceptions are thrown as they are,
    * and other causes go to Rethrower.rethrow. Any lookup or access failure returns false.
    */
   public static boolean isTraceEnabled() {
      if (Build.VERSION.SDK_INT >= 29) {
         return Trace.isEnabled();
      } else {
         try {
            // The tag is stored before the method, so a non-null method also means appTraceTag
            // already holds the tag.
            if (isTagEnabledMethod == null) {
               Field tagField = Trace.class.getField("TRACE_TAG_APP");
               appTraceTag = ((Long)tagField.get((Object)null)).longValue();
               Class traceClass = Trace.class;
               Class[] parameterTypes = new Class[]{Long.TYPE};
               isTagEnabledMethod = traceClass.getMethod("isTagEnabled", parameterTypes);
            }

            Method method = isTagEnabledMethod;
            boolean enabled = (Boolean)method.invoke((Object)null, appTraceTag);
            return enabled;
         } catch (Exception e) {
            // InvocationTargetException wraps whatever isTagEnabled itself threw. Reflection
            // errors, such as a missing field, land in the other branch.
            if (e instanceof InvocationTargetException) {
               Throwable cause = e.getCause();
               if (cause instanceof RuntimeException) {
                  throw (RuntimeException)cause;
               }

               Rethrower.rethrow(cause);
               return false;
            } else {
               return false;
            }
         }
      }
   }

   /**
    * Checks that a non-negative index fits in the given number of bits, that is, index < 2^bits.
    * With bits 8, 255 passes and 256 fails. A negative index goes to
    * ThrowHelper.throwIllegalStateMessage.
    */
   public static boolean fitsInBits(int bits, long index) {
      if (index >= 0L) {
         return index < 1L << bits;
      }

      ThrowHelper.throwIllegalStateMessage("index must not be negative");
      return false;
   }

   /**
    * Plain range check on 'A' (65) through 'Z' (90). Letters outside ASCII never match.
    */
   public static boolean isUpperAsciiLetter(char c) {
      return c >= 65 && c <= 90;
   }

   /**
    * Inverse of flattenShortMatrix. It reads rows * columns bytes from offset in the same
    * column-major order and masks each with 255, so a stored byte of -56 comes back as 200. It
    * returns the number of bytes consumed, so callers can advance their offset. The matrix must
    * already be allocated with its final shape.
    */
   public static int readShortMatrix(short[][] matrix, byte[] bytes, int offset) {
      int rows = matrix.length;
      int columns = matrix[0].length;

      for(int column = 0; column < columns; ++column) {
         for(int row = 0; row < rows; ++row) {
            matrix[row][column] = (short)(bytes[column * rows + offset + row] & 255);
         }
      }

      return rows * columns;
   }

   /**
    * Inverse of flattenShortCube. It reads from offset in the same row, column, layer order and
    * skips below-diagonal cells when triangular is set. The return value counts only the bytes
    * actually read, so the caller can move on to the next field; for the 2-layer, 2 by 2
    * triangular case it is 6.
    */
   public static int readShortCube(short[][][] cube, byte[] bytes, int offset, boolean triangular) {
      int layers = cube.length;
      short[][] firstLayer = cube[0];
      int rows = firstLayer.length;
      int columns = firstLayer[0].length;
      int read = 0;

      for(int row = 0; row < rows; ++row) {
         for(int column = 0; column < columns; ++column) {
            for(int layer = 0; layer < layers; ++layer) {
               if (!triangular || row <= column) {
                  cube[layer][row][column] = (short)(bytes[read + offset] & 255);
                  ++read;
               }
            }
         }
      }

      return read;
   }

   /**
    * Returns the value of the first key that holds a JSON number, narrowed with intValue, so 2.9
    * becomes 2. Numeric strings such as "3" are not parsed and are skipped. A null object or no
    * match gives null, which callers treat as an unknown value.
    */
   public static Integer optFirstInt(JSONObject object, String... keys) {
      int i = 0;
      if (object != null) {
         int count = keys.length;

         while(i < count) {
            Object value = object.opt(keys[i]);
            if (value instanceof Number) {
               return ((Number)value).intValue();
            }

            ++i;
         }
      }

      return null;
   }

   /**
    * Chooses which show object describes the entry: the top-level show or the show nested in
    * episode. If both exist and carry different non-empty values for the same id (tmdb or imdb),
    * the entry is ambiguous and null is returned. Otherwise the top-level show wins when it has a
    * tmdb or imdb id. Failing that, the nested show is used, and the top-level one only when no
    * nested show exists. For example, a top-level show without ids and a nested show with tmdb 42
    * yield the nested show.
    */
   public static JSONObject pickShowObject(JSONObject entry) {
      JSONObject show = entry.optJSONObject("show");
      JSONObject episodeShow = entry.optJSONObject("episode");
      if (episodeShow == null) {
         episodeShow = null;
      } else {
         episodeShow = episodeShow.optJSONObject("show");
      }

      JSONObject result;
      if (show != null && episodeShow != null) {
         String[] idKeys = new String[]{"tmdb", "imdb"};

         // Both show objects must not disagree on any known id.
         for(int i = 0; i < 2; ++i) {
            String idKey = idKeys[i];
            String showId = getExternalId(show, idKey);
            String episodeShowId = getExternalId(episodeShow, idKey);
            if (!showId.isEmpty() && !episodeShowId.isEmpty() && !showId.equals(episodeShowId)) {
               return null;
            }
         }
      }

      if (show != null && (!getExternalId(show, "tmdb").isEmpty() || !getExternalId(show, "imdb").isEmpty())) {
         result = show;
      } else {
         result = episodeShow;
         if (episodeShow == null) {
            result = show;
         }
      }

      return result;
   }

   /**
    * Scans the arrays in the fixed key order and keeps only entries of the requested type. Rank
    * counts every entry that passes the type filter, starting at 1 across all arrays, so entries
    * dropped later still use up a rank. Items are deduplicated by MediaId.key(); a later entry
    * replaces an earlier one only if its timestamp is strictly greater, and the key keeps its
    * first position in the result.
    */
   public static ArrayList parseMediaItems(JSONObject response, ContentType type, boolean fromList, boolean useUpdatedAt) {
      LinkedHashMap itemsByKey = new LinkedHashMap();
      String[] arrayKeys;
      // The content type decides which arrays are read and in what order. Because rank counts
      // across all arrays, this order also fixes the ranks.
      if (type == ContentType.MOVIE) {
         arrayKeys = new String[]{"movies", "items", "results"};
      } else {
         arrayKeys = new String[]{"shows", "seasons", "episodes", "items", "results"};
      }

      int rank = 0;
      int keyCount = arrayKeys.length;

      for(int keyIndex = 0; keyIndex < keyCount; ++keyIndex) {
         String arrayKey = arrayKeys[keyIndex];
         JSONArray entries = response.optJSONArray(arrayKey);
         if (entries != null) {
            for(int i = 0; i < entries.length(); ++i) {
               JSONObject entry = entries.optJSONObject(i);
               if (entry != null) {
                  // The entry type comes from mediatype, falling back to type. An empty string
                  // means neither is set and does not by itself reject the entry.
                  String entryType = optFirstNonNullString(entry, "mediatype", "type");
                  JSONObject episode = entry.optJSONObject("episode");
                  boolean matchesType;
                  // A movie entry must carry no show, no episode with a show, and no show-like
                  // type label. For shows, anything not marked as a movie passes, including season
                  // and episode entries.
                  if (type == ContentType.MOVIE) {
                     matchesType = entry.optJSONObject("show") == null
                           && (episode == null || episode.optJSONObject("show") == null)
                           && !"show".equals(entryType) && !"tv".equals(entryType) && !"episode".equals(entryType);
                  } else {
                     matchesType = entry.optJSONObject("movie") == null && !"movie".equals(entryType);
                  }

                  if (matchesType) {
                     ++rank;
                     String mediaType;
                     if (type == ContentType.MOVIE) {
                        mediaType = "movie";
                     } else {
                        mediaType = "show";
                     }

                     String entryMediaType = optFirstNonNullString(entry, "mediatype", "type");
                     TmdbMovieMapper item;
                     boolean mismatched;
                     if (!"movie".equals(mediaType) || entry.optJSONObject("show") == null && !"show".equals(entryMediaType) && !"episode".equals(entryMediaType)) {
                        mismatched = "show".equals(mediaType) && (entry.optJSONObject("movie") != null || "movie".equals(entryMediaType));
                     } else {
                        mismatched = true;
                     }

                     if (mismatched) {
                        item = null;
                     } else {
                        JSONObject current = entry.optJSONObject("episode");
                        JSONObject media;
                        // Show entries resolve their show through pickShowObject, which returns
                        // null when the ids conflict. Movie entries use the nested movie object.
                        if ("show".equals(mediaType)) {
                           media = pickShowObject(entry);
                        } else {
                           media = entry.optJSONObject(mediaType);
                        }

                        // A null result while a show object is present means pickShowObject found
                        // conflicting ids, so the entry is dropped rather than read from its top
                        // level.
                        if ("show".equals(mediaType) && media == null
                              && (entry.optJSONObject("show") != null || current != null && current.optJSONObject("show") != null)) {
                           item = null;
                        } else {
                           boolean resolvedShow = "show".equals(mediaType) && media != null;
                           // An entry without a nested object is treated as the media object
                           // itself, as in flat result lists.
                           if (media == null) {
                              media = entry;
                           }

                           // An episode entry counts for a show only when an actual show object
                           // was found, so the episode's own fields never stand in for the show.
                           if ("show".equals(mediaType) && ("episodes".equals(arrayKey) || "episode".equals(entryMediaType)) && !resolvedShow) {
                              item = null;
                           } else {
                              String tmdbId = getExternalId(media, "tmdb");
                              String imdbId = getExternalId(media, "imdb");
                              // The episode to resume comes from next_episode on the entry first,
                              // then the entry's episode, then next_episode on the media object.
                              JSONObject nextEpisode = entry.optJSONObject("next_episode");
                              if (nextEpisode != null) {
                                 current = nextEpisode;
                              }

                              if (current == null) {
                                 current = media.optJSONObject("next_episode");
                              }

                              Integer season = optFirstInt(current, "season", "season_number");
                              Integer episodeNumber = optFirstInt(current, "number", "episode", "episode_number");
                              // When there is no episode object at all, season and episode are
                              // read from the show object and then from the entry, each field
                              // falling back on its own.
                              if (current == null && "show".equals(mediaType)) {
                                 Integer mediaSeason = optFirstInt(media, "season", "season_number");
                                 episodeNumber = optFirstInt(media, "episode", "episode_number");
                                 season = mediaSeason == null ? optFirstInt(entry, "season", "season_number") : mediaSeason;
                                 if (episodeNumber == null) {
                                    episodeNumber = optFirstInt(entry, "episode", "episode_number");
                                 }
                              }

                              long timestamp;
                              // Updated time is used when requested, and watchlist time for list
                              // responses. Otherwise a chain runs in which each later source is
                              // tried only while the result is still zero or negative.
                              if (useUpdatedAt) {
                                 timestamp = TimestampUtils.getUpdatedAt(entry);
                              } else if (fromList) {
                                 timestamp = app.mywave.MyWaveUtils.getWatchlistTimestamp(entry);
                              } else {
                                 timestamp = TimestampUtils.parseTimestamp(entry, "last_watched_at", "watched_at");
                                 if (timestamp <= 0L) {
                                    timestamp = TimestampUtils.parseTimestamp(current, "last_watched_at", "watched_at");
                                 }

                                 if (timestamp <= 0L) {
                                    timestamp = TimestampUtils.parseTimestamp(media, "last_watched_at", "watched_at");
                                 }

                                 if (timestamp <= 0L) {
                                    timestamp = TimestampUtils.getUpdatedAt(entry);
                                 }

                                 if (timestamp <= 0L) {
                                    timestamp = app.mywave.MyWaveUtils.getWatchlistTimestamp(entry);
                                 }
                              }

                              JSONArray seasons = entry.optJSONArray("seasons");
                              if (seasons == null) {
                                 seasons = media.optJSONArray("seasons");
                              }

                              // Without a known next episode, fall back to the most recently watched one.
                              if ("show".equals(mediaType) && seasons != null && (season == null || episodeNumber == null)) {
                                 // Starting at -1 lets an episode whose parsed time is zero still
                                 // be picked. Because the comparison uses >=, the episode visited
                                 // later wins on equal times.
                                 long latestWatched = -1L;

                                 for(int seasonIndex = 0; seasonIndex < seasons.length(); ++seasonIndex) {
                                    JSONObject seasonObject = seasons.optJSONObject(seasonIndex);
                                    if (seasonObject != null) {
                                       JSONArray seasonEpisodes = seasonObject.optJSONArray("episodes");
                                       if (seasonEpisodes != null) {
                                          for(int episodeIndex = 0; episodeIndex < seasonEpisodes.length(); ++episodeIndex) {
                                             JSONObject episodeObject = seasonEpisodes.optJSONObject(episodeIndex);
                                             if (episodeObject != null) {
                                                long watchedAt = TimestampUtils.parseTimestamp(episodeObject, "last_watched_at", "watched_at");
                                                if (watchedAt >= latestWatched) {
                                                   Integer seasonValue = optFirstInt(seasonObject, "number", "season");
                                                   Integer episodeValue = optFirstInt(episodeObject, "number", "episode");
                                                   // Only episodes with both numbers present update the
                                                   // choice, so an unnumbered episode never moves
                                                   // latestWatched.
                                                   if (seasonValue != null && episodeValue != null) {
                                                      episodeNumber = episodeValue;
                                                      season = seasonValue;
                                                      latestWatched = watchedAt;
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }

                                 // For history responses, the entry's timestamp is raised to its
                                 // latest watched episode when that episode is newer.
                                 if (!useUpdatedAt && !fromList) {
                                    timestamp = Math.max(timestamp, latestWatched);
                                 }
                              }

                              // An incomplete or invalid pair clears both numbers. Season 0 is
                              // accepted, but the episode must be at least 1, so season 1 episode
                              // 0 becomes no episode.
                              if (episodeNumber == null || season == null || season.intValue() < 0 || episodeNumber.intValue() <= 0) {
                                 season = null;
                                 episodeNumber = null;
                              }

                              // Movies never carry episode numbers, whatever the response
                              // contained.
                              if ("movie".equals(mediaType)) {
                                 season = null;
                                 episodeNumber = null;
                              }

                              try {
                                 long playlistId;
                                 // Playlist and content ids are read only for list responses. A
                                 // value of -1 marks them as absent.
                                 if (fromList) {
                                    playlistId = media.optLong("_wave_playlist", -1L);
                                 } else {
                                    playlistId = -1L;
                                 }

                                 long contentId = fromList ? media.optLong("_wave_content", -1L) : -1L;
                                 MediaId mediaId = new MediaId(mediaType, tmdbId, imdbId, season, episodeNumber, playlistId, contentId);
                                 double progress = 0.0D;
                                 // progress_at_update takes precedence over progress. A finite
                                 // value is clamped to 0..100, so 120 becomes 100 and -5 becomes
                                 // 0, while NaN or infinity leaves 0.
                                 double rawProgress = entry.optDouble("progress_at_update", entry.optDouble("progress", 0.0D));
                                 if (Double.isFinite(rawProgress)) {
                                    progress = Math.max(0.0D, Math.min(100.0D, rawProgress));
                                 }

                                 item = new TmdbMovieMapper(mediaId, media, progress, timestamp, rank);
                              } catch (IllegalArgumentException e) {
                                 item = null;
                              }
                           }
                        }
                     }

                     if (item != null) {
                        MediaId mediaId = item.source;
                        TmdbMovieMapper existing = (TmdbMovieMapper)itemsByKey.get(mediaId.key());
                        // put on an existing key replaces the value but keeps the key's original
                        // insertion position in the result.
                        if (existing == null || item.timestamp > existing.timestamp) {
                           itemsByKey.put(mediaId.key(), item);
                        }
                     }
                  }
               }
            }
         }
      }

      return new ArrayList(itemsByKey.values());
   }

   /**
    * Always throws; the message embeds the given endianness text between fixed words.
    */
   public static void throwUnsupportedEndianness(String endianness) throws CharConversionException {
      throw new CharConversionException(kotlin.collections.unsigned.CommonHelpers.concat("Unsupported UCS-4 endianness (", endianness, ") detected"));
   }

   // swapElements (called by nothing; ordering.SortEntry exists nowhere): MediaUtilsUnbuiltKinds.

   public static void rethrowFatal(Throwable throwable) {
      // Rethrows errors of the three listed kinds unchanged and returns normally for anything
      // else, so callers can go on to handle ordinary failures after calling it.
      if (throwable instanceof VirtualMachineError) {
         throw (VirtualMachineError)throwable;
      } else if (throwable instanceof ThreadDeath) {
         throw (ThreadDeath)throwable;
      } else if (throwable instanceof LinkageError) {
         throw (LinkageError)throwable;
      }
   }

   /**
    * Behaves like optFirstNonNullString with two differences: the object must be non-null, and a
    * literal "null" string is returned as it is. Strings and numbers are trimmed, empty results
    * are skipped, and "" means nothing matched.
    */
   public static String optFirstTrimmedString(JSONObject object, String[] keys) {
      int count = keys.length;

      for(int i = 0; i < count; ++i) {
         Object value = object.opt(keys[i]);
         if (value instanceof String || value instanceof Number) {
            String trimmed = value.toString().trim();
            if (!trimmed.isEmpty()) {
               return trimmed;
            }
         }
      }

      return "";
   }

   /**
    * Writes the low size bytes of value in big-endian order, filling the last array slot first.
    * For size 2 and 0x1234 the result is {0x12, 0x34}. Higher bytes are dropped, and sizes above 8
    * get leading zeros because the unsigned shift empties value.
    */
   public static byte[] longToBytes(int size, long value) {
      byte[] bytes = new byte[size];

      for(int i = size - 1; i >= 0; --i) {
         bytes[i] = (byte)((int)value);
         value >>>= 8;
      }

      return bytes;
   }

   /**
    * Resolves an image address in this order. First comes an absolute http or https value under
    * key or key + "_url". Next, a path under pathKey that starts with a slash is joined to a fixed
    * base and the size segment. Last comes the first usable element of the array under key.
    * Anything else gives null.
    */
   public static String resolveImageUrl(String key, String pathKey, String size, JSONObject object) {
      String url = optFirstNonNullString(object, key, key.concat("_url"));
      if (url.startsWith("https://")) {
         return url;
      } else if (url.startsWith("http://")) {
         return url;
      } else {
         url = optFirstNonNullString(object, pathKey);
         if (url.startsWith("/")) {
            url = kotlin.collections.unsigned.CommonHelpers.concat("https://image.tmdb.org/t/p/", size, url);
         } else {
            JSONArray images = object.optJSONArray(key);
            if (images != null) {
               int i = 0;
               int count = images.length();

               while(true) {
                  if (i >= count) {
                     return null;
                  }

                  JSONObject image = images.optJSONObject(i);
                  String candidate;
                  if (image == null) {
                     // Non-object elements are read as strings. Object elements are read by key,
                     // pathKey and url, and the first absolute or slash-prefixed candidate in
                     // array order wins.
                     candidate = images.optString(i, "");
                  } else {
                     candidate = optFirstNonNullString(image, key, pathKey, "url");
                  }

                  if (candidate.startsWith("https://")) {
                     return candidate;
                  }

                  if (candidate.startsWith("http://")) {
                     return candidate;
                  }

                  if (candidate.startsWith("/")) {
                     return kotlin.collections.unsigned.CommonHelpers.concat("https://image.tmdb.org/t/p/", size, candidate);
                  }

                  ++i;
               }
            }

            url = null;
         }

         return url;
      }
   }

   /**
    * Scans for the first uppercase ASCII letter and returns the original instance when there is
    * none, which avoids a copy. Otherwise it copies once and flips bit 32 on that letter and every
    * later uppercase letter, so 'A' (65) becomes 'a' (97). Characters before the first hit need no
    * change.
    */
   public static String toLowerCaseAscii(String text) {
      int length = text.length();

      for(int i = 0; i < length; ++i) {
         if (isUpperAsciiLetter(text.charAt(i))) {
            char[] chars = text.toCharArray();

            for(int j = i; j < length; ++j) {
               char c = chars[j];
               if (isUpperAsciiLetter(c)) {
                  chars[j] = (char)(c ^ 32);
               }
            }

            return String.valueOf(chars);
         }
      }

      return text;
   }

   /**
    * Bridges a coroutine Deferred to a ListenableFuture through CallbackToFutureAdapter. The
    * returned string is only the future's debug label.
    */
   public static com.google.common.util.concurrent.ListenableFuture asListenableFuture(Deferred job) {
      return androidx.concurrent.futures.CallbackToFutureAdapter.getFuture(completer -> {
         // The future follows the job: its value, its cancellation or its failure.
         job.invokeOnCompletion(cause -> {
            // getCompleted is read only on the success path, where cause is null and the job has a
            // result.
            if (cause == null) {
               completer.set(job.getCompleted());
            } else if (cause instanceof java.util.concurrent.CancellationException) {
               completer.setCancelled();
            } else {
               completer.setException(cause);
            }
            return kotlin.Unit.INSTANCE;
         });
         return "Deferred.asListenableFuture";
      });
   }

   /**
    * Mirror of toLowerCaseAscii for 'a' (97) through 'z' (122). It returns the original instance
    * when nothing changes.
    */
   public static String toUpperCaseAscii(String text) {
      int length = text.length();

      for(int i = 0; i < length; ++i) {
         char c = text.charAt(i);
         if (c >= 97 && c <= 122) {
            char[] chars = text.toCharArray();

            for(int j = i; j < length; ++j) {
               char current = chars[j];
               if (current >= 97 && current <= 122) {
                  chars[j] = (char)(current ^ 32);
               }
            }

            return String.valueOf(chars);
         }
      }

      return text;
   }

   /**
    * Long names are shortened rather than rejected, so the section is still recorded.
    */
   public static void beginTraceSection(String name) {
      String sectionName = name;
      // Trace section names are limited to 127 characters.
      if (name.length() > 127) {
         sectionName = name.substring(0, 127);
      }

      Trace.beginSection(sectionName);
   }

   /**
    * Inverse of longToBytes. It reads the first size bytes as an unsigned big-endian number, so
    * {0x12, 0x34} with size 2 gives 0x1234. Each byte is masked with 255 before it is combined, so
    * sign bits do not spread. A null array goes to ThrowHelpers.throwNullPointer.
    */
   public static long bytesToLong(int size, byte[] bytes) {
      long value = 0L;
      if (bytes != null) {
         for(int i = 0; i < size; ++i) {
            value = value << 8 | (long)(bytes[i] & 255);
         }

         return value;
      } else {
         ThrowHelpers.throwNullPointer("in == null");
         return 0L;
      }
   }

   /**
    * Feeds the int to the digest as four bytes, most significant first, so 0x01020304 adds 1, 2,
    * 3, 4.
    */
   public static void writeIntBigEndian(int value, Digest digest) {
      digest.update((byte)(value >>> 24));
      digest.update((byte)(value >>> 16));
      digest.update((byte)(value >>> 8));
      digest.update((byte)(value >>> 0));
   }

   /**
    * Throws IllegalArgumentException naming the value, for example "count (-3) must be >= 0". Zero
    * passes.
    */
   public static void checkNotNegative(long value, String name) {
      if (value < 0L) {
         StringBuilder message = new StringBuilder();
         message.append(name);
         message.append(" (");
         message.append(value);
         message.append(") must be >= 0");
         throw new IllegalArgumentException(message.toString());
      }
   }

   /**
    * The caller passes whether the value was exact; false throws ArithmeticException.
    */
   public static void checkRoundingNecessary(boolean exact) {
      if (!exact) {
         throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
      }
   }

   /**
    * Returns a new array with the same contents. A null array goes to
    * ThrowHelpers.throwNullPointer.
    */
   public static byte[] cloneBytes(byte[] bytes) {
      if (bytes != null) {
         byte[] copy = new byte[bytes.length];
         System.arraycopy(bytes, 0, copy, 0, bytes.length);
         return copy;
      } else {
         ThrowHelpers.throwNullPointer("in == null");
         return null;
      }
   }

   /**
    * Every row is checked for null before anything is copied, so no half-built copy is returned.
    * Each row is copied into a new array of its own length, so ragged matrices keep their shape.
    */
   public static byte[][] cloneByteMatrix(byte[][] matrix) {
      if (matrix != null) {
         int i;
         for(i = 0; i < matrix.length; ++i) {
            if (matrix[i] == null) {
               ThrowHelpers.throwNullPointer("in has null pointers");
               return null;
            }
         }

         byte[][] copy = new byte[matrix.length][];

         for(i = 0; i < matrix.length; ++i) {
            copy[i] = new byte[matrix[i].length];
            byte[] row = matrix[i];
            System.arraycopy(row, 0, copy[i], 0, row.length);
         }

         return copy;
      } else {
         ThrowHelpers.throwNullPointer("in has null pointers");
         return null;
      }
   }

   /**
    * Builds a new outer array and copies each row with the BouncyCastle Arrays.clone helper.
    */
   public static short[][] cloneShortMatrix(short[][] matrix) {
      short[][] copy = new short[matrix.length][];

      for(int i = 0; i < matrix.length; ++i) {
         copy[i] = org.bouncycastle.util.Arrays.clone(matrix[i]);
      }

      return copy;
   }

   /**
    * The outer arrays are allocated as layers by rows and each row is cloned, so every layer is
    * assumed to have as many rows as the first.
    */
   public static short[][][] cloneShortCube(short[][][] cube) {
      short[][] firstLayer = cube[0];
      int layers = cube.length;
      int rows = firstLayer.length;
      short[][][] copy = (short[][][])Array.newInstance(short[].class, new int[]{layers, rows});

      for(int layer = 0; layer < cube.length; ++layer) {
         for(int row = 0; row < cube[0].length; ++row) {
            copy[layer][row] = org.bouncycastle.util.Arrays.clone(cube[layer][row]);
         }
      }

      return copy;
   }

   /**
    * Copies source into destination at offset after three checks, in order: a null source, a
    * negative offset, and overflow past the end of the destination. For an 8-byte destination, 3
    * bytes at offset 5 fit exactly; at offset 6 the check fails and nothing is copied.
    */
   public static void copyInto(byte[] destination, int offset, byte[] source) {
      if (source != null) {
         if (offset >= 0) {
            if (source.length + offset <= destination.length) {
               for(int i = 0; i < source.length; ++i) {
                  destination[offset + i] = source[i];
               }

            } else {
               ThrowHelper.throwIllegalArgument("src length + offset must not be greater than size of destination");
            }
         } else {
            ThrowHelper.throwIllegalArgument("offset hast to be >= 0");
         }
      } else {
         ThrowHelpers.throwNullPointer("src == null");
      }
   }

   /**
    * Builds an animator that plays two animations together. One moves the widget's reveal property
    * to the given center and end radius. The other is the platform circular reveal clip, which
    * starts at the widget's current reveal radius, so the widget must already have RevealInfo set.
    */
   public static AnimatorSet createRevealAnimator(CircularRevealWidget widget, float centerX, float centerY, float endRadius) {
      ObjectAnimator revealAnimator = ObjectAnimator.ofObject(widget, CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL, CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL, new CircularRevealWidget.RevealInfo[]{new CircularRevealWidget.RevealInfo(centerX, centerY, endRadius)});
      CircularRevealWidget.RevealInfo revealInfo = widget.getRevealInfo();
      if (revealInfo != null) {
         Animator circularReveal = ViewAnimationUtils.createCircularReveal((View)widget, (int)centerX, (int)centerY, revealInfo.radius, endRadius);
         AnimatorSet animatorSet = new AnimatorSet();
         animatorSet.playTogether(new Animator[]{revealAnimator, circularReveal});
         return animatorSet;
      } else {
         ThrowHelper.throwIllegalStateMessage("Caller must set a non-null RevealInfo before calling this.");
         return null;
      }
   }

   /**
    * Reads one object through ClassCheckingObjectInputStream. It accepts the object only if no
    * bytes remain afterwards and it is an instance of expectedClass. Trailing data or a wrong
    * class goes to ThrowHelper.throwIomError with a message saying which check failed.
    */
   public static Object deserializeChecked(byte[] data, Class expectedClass) throws IOException, ClassNotFoundException {
      ObjectInputStream input = new ClassCheckingObjectInputStream(expectedClass, new ByteArrayInputStream(data));
      Object result = input.readObject();
      String error;
      if (input.available() == 0) {
         if (expectedClass.isInstance(result)) {
            return result;
         }

         error = "unexpected class found in ObjectInputStream";
      } else {
         error = "unexpected data found at end of ObjectInputStream";
      }

      ThrowHelper.throwIomError(error);
      return null;
   }

   /**
    * Before API 28 this routes a key event to the view that earlier captured its key code, using a
    * per-view UnhandledKeyEventManager kept in a view tag. From API 28 it returns false and leaves
    * the work to the platform.
    */
   public static boolean dispatchUnhandledKeyEvent(View view, KeyEvent event) {
      // Reading the shared static state makes sure both helper classes are initialized.
      WeakHashMap viewListeners = ViewKeyCompat.viewListeners;
      if (Build.VERSION.SDK_INT < 28) {
         ArrayList handlerViews = UnhandledKeyEventManager.handlerViews;
         UnhandledKeyEventManager manager = (UnhandledKeyEventManager)view.getTag(R.id.tag_unhandled_key_event_manager);
         Reference captured = null;
         if (manager == null) {
            manager = new UnhandledKeyEventManager();
            manager.viewsWithHandlers = null;
            manager.capturedKeys = null;
            manager.lastDispatchedEvent = null;
            view.setTag(R.id.tag_unhandled_key_event_manager, manager);
         }

         Reference lastEvent = manager.lastDispatchedEvent;
         // The weak reference to the last event turns a second call with the same event object
         // into a no-op returning false, so one event is not routed twice.
         if (lastEvent == null || lastEvent.get() != event) {
            manager.lastDispatchedEvent = new WeakReference<>(event);
            if (manager.capturedKeys == null) {
               manager.capturedKeys = new SparseArray<>();
            }

            SparseArray capturedKeys = manager.capturedKeys;
            // A key-up ends the capture: its entry is removed, so later events with that key code
            // are no longer routed.
            if (event.getAction() == KeyEvent.ACTION_UP) {
               int index = capturedKeys.indexOfKey(event.getKeyCode());
               if (index >= 0) {
                  captured = (WeakReference)capturedKeys.valueAt(index);
                  capturedKeys.removeAt(index);
               }
            }

            if (captured == null) {
               captured = (WeakReference)capturedKeys.get(event.getKeyCode());
            }

            if (captured != null) {
               View target = (View)captured.get();
               if (target != null && target.isAttachedToWindow()) {
                  UnhandledKeyEventManager.dispatchToListeners(target, event);
               }

               // Returns true whenever a capture was recorded, even if the captured view is gone
               // or detached and nothing was dispatched.
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Dispatches a key event the way the component's window would. From API 28 the component's own
    * super dispatch is used. Before that, activities and dialogs are handled by hand. Other
    * callbacks try the view's pre-hierarchy dispatch and then the component's super dispatch. A
    * null component returns false.
    */
   public static boolean dispatchKeyEventCompat(KeyEventDispatcher.Component component, View view, Window.Callback callback, KeyEvent event) {
      boolean handled = false;
      if (component != null) {
         if (Build.VERSION.SDK_INT >= 28) {
            return component.superDispatchKeyEvent(event);
         }

         // result starts as true, so an event consumed by the menu hook or by the window is
         // reported as handled.
         boolean result = true;
         if (callback instanceof Activity) {
            Activity activity = (Activity)callback;
            // onUserInteraction is called before any dispatch, as it would be for a normal key
            // event.
            activity.onUserInteraction();
            Window window = activity.getWindow();
            if (window.hasFeature(8)) {
               ActionBar actionBar = activity.getActionBar();
               if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && actionBar != null) {
                  // The reflective lookup runs at most once per process, and the flag is set even
                  // when the lookup fails.
                  if (!menuMethodResolved) {
                     try {
                        onMenuKeyEventMethod = actionBar.getClass().getMethod("onMenuKeyEvent", KeyEvent.class);
                     } catch (NoSuchMethodException e) {
                        // The action bar has no menu key hook; leave the method unset.
                     }

                     menuMethodResolved = true;
                  }

                  Method menuMethod = onMenuKeyEventMethod;
                  if (menuMethod != null) {
                     try {
                        Object menuResult = menuMethod.invoke(actionBar, event);
                        if (menuResult != null) {
                           handled = (Boolean)menuResult;
                        }
                     } catch (IllegalAccessException | InvocationTargetException e) {
                        // Treated as not handled.
                     }
                  }

                  if (handled) {
                     return result;
                  }
               }
            }

            // Handlers are tried in order: the window's view hierarchy, then the pre-hierarchy
            // dispatch on the decor view, then KeyEvent.dispatch with the activity as receiver.
            if (!window.superDispatchKeyEvent(event)) {
               View decorView = window.getDecorView();
               if (!KeyEventDispatcher.dispatchBeforeHierarchy(decorView, event)) {
                  result = event.dispatch(activity, decorView != null ? decorView.getKeyDispatcherState() : null, activity);
               }
            }

            return result;
         }

         if (callback instanceof Dialog) {
            Dialog dialog = (Dialog)callback;
            // The dialog's private key-listener field is looked up once and made accessible, but
            // its value is read fresh for each dialog.
            if (!onKeyListenerResolved) {
               try {
                  onKeyListenerField = Dialog.class.getDeclaredField("mOnKeyListener");
                  onKeyListenerField.setAccessible(true);
               } catch (NoSuchFieldException e) {
                  // The dialog has no key listener field; leave it unset.
               }

               onKeyListenerResolved = true;
            }

            Field listenerField = onKeyListenerField;
            DialogInterface.OnKeyListener listener;
            if (listenerField != null) {
               try {
                  listener = (DialogInterface.OnKeyListener)listenerField.get(dialog);
               } catch (IllegalAccessException e) {
                  listener = null;
               }
            } else {
               listener = null;
            }

            // The dialog's key listener gets the first chance. Only when it is absent or returns
            // false does the event reach the window and then the dialog itself.
            if (listener == null || !listener.onKey(dialog, event.getKeyCode(), event)) {
               Window window = dialog.getWindow();
               if (!window.superDispatchKeyEvent(event)) {
                  View decorView = window.getDecorView();
                  if (!KeyEventDispatcher.dispatchBeforeHierarchy(decorView, event)) {
                     result = event.dispatch(dialog, decorView != null ? decorView.getKeyDispatcherState() : null, dialog);
                  }
               }
            }

            return result;
         }

         if (view != null && KeyEventDispatcher.dispatchBeforeHierarchy(view, event) || component.superDispatchKeyEvent(event)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Looks up extra details under mediaType:tmdb:id, then under mediaType:imdb:id, so a movie with
    * tmdb id 42 is looked up as "movie:tmdb:42". Non-null detail fields overwrite the item's JSON
    * in a fresh copy, and ids the item lacked are filled in from the details. Without details, or
    * on any exception while merging, the original item is returned unchanged.
    */
   public static TmdbMovieMapper mergeWithDetails(TmdbMovieMapper item, HashMap detailsByKey) {
      MediaId mediaId = item.source;
      String mediaType = mediaId.mediaType;
      String tmdbId = mediaId.tmdbId;
      String imdbId = mediaId.imdbId;
      JSONObject details;
      if (mediaId.tmdbId.isEmpty()) {
         details = null;
      } else {
         details = (JSONObject)detailsByKey.get(mediaType + ":tmdb:" + tmdbId);
      }

      if (details == null && !imdbId.isEmpty()) {
         details = (JSONObject)detailsByKey.get(mediaType + ":imdb:" + imdbId);
      }

      if (details != null) {
         try {
            // The JSON is copied by round-tripping through toString, so the original item's object
            // is not modified.
            JSONObject merged = new JSONObject(item.json.toString());
            Iterator<String> keys = details.keys();

            while(keys.hasNext()) {
               String key = keys.next();
               // Explicit JSON nulls in the details are skipped, so they never erase existing
               // values.
               if (!details.isNull(key)) {
                  merged.put(key, details.get(key));
               }
            }

            String mergedTmdbId;
            if (tmdbId.isEmpty()) {
               mergedTmdbId = getExternalId(details, "tmdb");
            } else {
               mergedTmdbId = tmdbId;
            }

            String mergedImdbId;
            if (imdbId.isEmpty()) {
               mergedImdbId = getExternalId(details, "imdb");
            } else {
               mergedImdbId = imdbId;
            }

            MediaId mergedId = new MediaId(mediaId.mediaType, mergedTmdbId, mergedImdbId, mediaId.season, mediaId.episode, mediaId.playlistId, mediaId.contentId);
            return new TmdbMovieMapper(mergedId, merged, item.rating, item.timestamp, item.dbId);
         } catch (Exception e) {
            return item;
         }
      } else {
         return item;
      }
   }

   /**
    * Compares two strings ignoring only ASCII letter case; all other characters must match
    * exactly. The same instance returns true at once.
    */
   public static boolean equalsIgnoreAsciiCase(String first, String second) {
      int length = first.length();
      if (first != second) {
         if (length != second.length()) {
            return false;
         }

         for(int i = 0; i < length; ++i) {
            char firstChar = first.charAt(i);
            char secondChar = second.charAt(i);
            if (firstChar != secondChar) {
               // Only ASCII letters may differ, and only in case.
               char letterIndex = (char)((firstChar | 32) - 97);
               // OR-ing with 32 lowercases an ASCII letter, so 'A' and 'a' both give index 0. For
               // non-letters the subtraction either goes past 25 or wraps below zero, which is
               // large as an unsigned char. For example, '@' (64) gives 96 - 97, which wraps to
               // 65535 and fails.
               if (letterIndex >= 26 || letterIndex != (char)((secondChar | 32) - 97)) {
                  return false;
               }
            }
         }
      }

      return true;
   }

   /**
    * Looks for the id inside the ids object first, then under suffixed and bare forms of idKey on
    * the object itself. It returns "" when none holds a usable value. Values may be trimmed
    * strings or numbers, so a numeric id 603 comes back as "603".
    */
   public static String getExternalId(JSONObject object, String idKey) {
      JSONObject ids = object.optJSONObject("ids");
      String id;
      if (ids == null) {
         id = "";
      } else {
         id = optFirstNonNullString(ids, idKey);
      }

      String result = id;
      if (id.isEmpty()) {
         result = optFirstNonNullString(object, ActionCodes.concat(idKey, "_id"), ActionCodes.concat(idKey, "id"), idKey);
      }

      return result;
   }

   /**
    * Returns a new array holding length bytes starting at offset. A null source, a negative
    * offset, a negative length and a range past the end are rejected in that order. For a 10-byte
    * source, offset 7 with length 3 succeeds and length 4 fails. A length of 0 gives an empty
    * array.
    */
   public static byte[] copyRange(byte[] source, int offset, int length) {
      if (source != null) {
         String error;
         if (offset >= 0) {
            if (length >= 0) {
               if (offset + length <= source.length) {
                  byte[] copy = new byte[length];

                  for(int i = 0; i < length; ++i) {
                     copy[i] = source[offset + i];
                  }

                  return copy;
               }

               error = "offset + length must not be greater then size of source array";
            } else {
               error = "length hast to be >= 0";
            }
         } else {
            error = "offset hast to be >= 0";
         }

         ThrowHelper.throwIllegalArgument(error);
      } else {
         ThrowHelpers.throwNullPointer("src == null");
      }

      return null;
   }

   /**
    * Returns the first value under the keys that is a string or number and, once trimmed, is
    * neither empty nor the text "null". A null object or no match gives "". Callers treat "" as
    * absent, and this method never returns null.
    */
   public static String optFirstNonNullString(JSONObject object, String... keys) {
      int i = 0;
      if (object != null) {
         for(int count = keys.length; i < count; ++i) {
            Object value = object.opt(keys[i]);
            if (value instanceof String || value instanceof Number) {
               String trimmed = value.toString().trim();
               if (!trimmed.isEmpty() && !"null".equals(trimmed)) {
                  return trimmed;
               }
            }
         }
      }

      return "";
   }

   /**
    * Fills a new cube with random values in 0..255 in the same row, column, layer order as
    * flattenShortCube, so the cube packs back to the same byte sequence. Cells skipped in
    * triangular mode stay 0.
    */
   public static short[][][] randomShortCube(SecureRandom random, int layers, int rows, int columns, boolean triangular) {
      byte[] bytes;
      if (triangular) {
         bytes = new byte[layers * rows * (rows + 1) / 2];
      } else {
         bytes = new byte[layers * rows * columns];
      }

      random.nextBytes(bytes);
      short[][][] cube = (short[][][])Array.newInstance(Short.TYPE, new int[]{layers, rows, columns});
      int index = 0;

      for(int row = 0; row < rows; ++row) {
         for(int column = 0; column < columns; ++column) {
            for(int layer = 0; layer < layers; ++layer) {
               if (!triangular || row <= column) {
                  cube[layer][row][column] = (short)(bytes[index] & 255);
                  ++index;
               }
            }
         }
      }

      return cube;
   }

   /**
    * Places random values in 0..255 in the column-major order used by flattenShortMatrix and
    * readShortMatrix.
    */
   public static short[][] randomShortMatrix(SecureRandom random, int rows, int columns) {
      byte[] bytes = new byte[rows * columns];
      random.nextBytes(bytes);
      short[][] matrix = (short[][])Array.newInstance(Short.TYPE, new int[]{rows, columns});

      for(int column = 0; column < columns; ++column) {
         for(int row = 0; row < rows; ++row) {
            matrix[row][column] = (short)(bytes[column * rows + row] & 255);
         }
      }

      return matrix;
   }

   /**
    * Returns a new calendar for locale holding the same instant. A null calendar gives one set to
    * the current time.
    */
   public static Calendar copyCalendarWithLocale(Calendar calendar, Locale locale) {
      if (calendar == null) {
         return Calendar.getInstance(locale);
      } else {
         long timeInMillis = calendar.getTimeInMillis();
         calendar = Calendar.getInstance(locale);
         calendar.setTimeInMillis(timeInMillis);
         return calendar;
      }
   }

   /**
    * Default position hooks return the view's current translation unchanged; subclasses override
    * them to supply another value.
    */
   public float translationXFor(FadeAndShortSlide slide, ViewGroup sceneRoot, View view, int[] position) {
      return view.getTranslationX();
   }

   public float translationYFor(FadeAndShortSlide slide, ViewGroup sceneRoot, View view, int[] position) {
      return view.getTranslationY();
   }

   /**
    * Defaults of no delay and no fixed offset, which overrides may replace.
    */
   public int getSlideDelay(View view) {
      return 0;
   }

   public int getFixedOffset() {
      return 0;
   }

   /**
    * Empty default callbacks, so subclasses override only the events they need.
    */
   public void onEventOccurred(int first, int second) {
   }

   public void onStateChanged(int state) {
   }

   public void onViewReleased(View view, int value) {
   }

   /**
    * Every subclass must implement this and the other abstract methods below.
    */
   public abstract int clampViewPositionHorizontal(int position, View view);

   public abstract int clampViewPositionVertical(int position, View view);

   // onDragReleased (nothing extends this class; drag.DraggableItem exists nowhere): MediaUtilsUnbuiltKinds.

   public abstract void onDragStateChanged(int state);

   public abstract void onViewFlung(View view, float velocityX, float velocityY);

   public abstract void onViewPositionChanged(View view, int left, int top);

   public abstract boolean tryCaptureView(int pointerId, View view);
}
