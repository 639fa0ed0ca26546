package app.onboarding.callbacks;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;

import app.core.DateParser;
import app.core.StringUtils;
import app.ratings.RangeConsumer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class StreamImportCallback implements RangeConsumer {
    public final int kind;
    public final IntroPlaylistImportTask owner;
    /**
     * Passed to resolveGroup or parseSeriesEntry to map a category_id to its group.
     */
    public final HashMap categoryMap;
    /**
     * The pending batch not yet flushed. For kind 0 it holds FilmEntity objects; for other kinds
     * it holds whatever parseSeriesEntry adds.
     */
    public final ArrayList films;
    /**
     * Content hashes collected alongside the entities and flushed together with them.
     */
    public final ArrayList hashes;
    /**
     * Counts entries that could not be turned into an entity, across all pages.
     */
    public final AtomicInteger failCount;
    /**
     * Overwritten with totalFetched after each page rather than incremented.
     */
    public final AtomicInteger processed;

    public StreamImportCallback(IntroPlaylistImportTask importTask, HashMap hashMap, ArrayList arrayList, ArrayList arrayList2, AtomicInteger atomicInteger, AtomicInteger atomicInteger2, int n) {
        this.kind = n;
        this.owner = importTask;
        this.categoryMap = hashMap;
        this.films = arrayList;
        this.hashes = arrayList2;
        this.failCount = atomicInteger;
        this.processed = atomicInteger2;
    }

    @Override
    public final void accept(ArrayList streams, int startOffset, int totalFetched) {
        switch (this.kind) {
            case 0: {
                IntroPlaylistImportTask importTask = this.owner;
                HashMap hashMap = this.categoryMap;
                ArrayList arrayList = this.films;
                ArrayList arrayList2 = this.hashes;
                AtomicInteger atomicInteger = this.failCount;
                AtomicInteger atomicInteger2 = this.processed;
                // When the owner is cancelled, the whole page is dropped without counting,
                // flushing or posting progress.
                if (importTask.cancelled) return;
                int n = Math.max(0, totalFetched - streams.size());
                for (int i = 0; i < streams.size(); ++i) {
                    JSONObject jSONObject = (JSONObject)streams.get(i);
                    boolean bl = false;
                    entry: try {
                        // entries without an id or a name count as failures
                        if (!jSONObject.has("stream_id") || !jSONObject.has("name")) {
                            bl = true;
                            break entry;
                        }
                        // A non-integer stream_id throws here and is counted as a failure through
                        // the outer catch.
                        int n2 = jSONObject.getInt("stream_id");
                        String string = jSONObject.optString("category_id", "");
                        // The category lookup uses type VOD. If it finds nothing, the playlist's
                        // default VOD group is used. If that is also null, the film gets a null
                        // group id and sort order 9999.
                        GroupEntity groupEntity = importTask.resolveGroup(string, "VOD", hashMap);
                        if (groupEntity == null) {
                            groupEntity = importTask.getOrCreateDefaultGroup(importTask.playlistId, "VOD");
                        }
                        FilmEntity filmEntity = new FilmEntity();
                        filmEntity.type = n2;
                        filmEntity.startTime = importTask.userId;
                        filmEntity.endTime = importTask.playlistId;
                        filmEntity.fileSize = groupEntity != null ? Long.valueOf(groupEntity.getId()) : null;
                        filmEntity.title = jSONObject.optString("name", importTask.activity.getString(R.string.default_unknown_content));
                        filmEntity.imageUrl = "";
                        try {
                            // A failure to build the stream URL leaves an empty string instead of
                            // dropping the film.
                            filmEntity.originalTitle = importTask.client.vodStreamUrl(n2);
                        } catch (Exception exception) {
                            filmEntity.originalTitle = "";
                        }
                        filmEntity.releaseDate = jSONObject.optString("stream_icon", "");
                        filmEntity.posterUrl = jSONObject.optString("rating", "0");
                        filmEntity.description = string;
                        // last_modified is consulted only when added parses to 0.
                        n2 = DateParser.parseSeconds(jSONObject.optString("added", ""));
                        if (n2 == 0) {
                            n2 = DateParser.parseSeconds(jSONObject.optString("last_modified", ""));
                        }
                        filmEntity.episodeCount = n2;
                        filmEntity.studio = jSONObject.optString("container_extension", "");
                        n2 = groupEntity != null ? groupEntity.getOrder() : 9999;
                        filmEntity.watchProgress = n2;
                        try {
                            // Trailer lookup failures are ignored, so a film without a usable
                            // trailer is still imported.
                            String string2 = StringUtils.extractTrailerUrl(jSONObject);
                            if (!string2.isEmpty()) {
                                filmEntity.setTrailerUrl(string2);
                            }
                        } catch (Exception exception) {
                            // empty catch block
                        }
                        try {
                            if (jSONObject.has("movie_data")) {
                                jSONObject.getJSONObject("movie_data");
                            }
                        } catch (Exception exception) {
                            // empty catch block
                        }
                        // The film is added before its hash is computed, so a hash failure keeps
                        // the film but leaves it without a hash record.
                        arrayList.add(filmEntity);
                        try {
                            String string3 = StringUtils.computeContentHash(jSONObject, StringUtils.extractTrailerUrl(jSONObject));
                            ContentHashEntity contentHashEntity = new ContentHashEntity();
                            contentHashEntity.contentType = "film";
                            // The hash record uses the same stream_id that was stored in the
                            // film's type field, together with the user and playlist ids.
                            contentHashEntity.contentId = filmEntity.type;
                            contentHashEntity.userId = importTask.userId;
                            contentHashEntity.playlistId = importTask.playlistId;
                            contentHashEntity.hash = string3;
                            contentHashEntity.lastChecked = new Date();
                            arrayList2.add(contentHashEntity);
                        } catch (Exception exception) {
                            // empty catch block
                        }
                    } catch (Exception exception) {
                        bl = true;
                    }
                    if (bl) {
                        // Each entry adds at most one failure, whether it was skipped for missing
                        // fields or threw while being built.
                        atomicInteger.incrementAndGet();
                    }
                    // The batch is flushed once it reaches the activity's batchSize entries. A
                    // smaller tail stays in the list after the page.
                    if (arrayList.size() >= importTask.activity.batchSize) {
                        importTask.flushFilms(arrayList, arrayList2);
                    }
                }
                atomicInteger2.set(totalFetched);
                // The final argument passes this branch's kind on to ImportProgressTask: 0 here
                // and 1 in the series branch.
                importTask.activity.runOnUiThread(new ImportProgressTask(importTask, totalFetched, totalFetched, 0));
                return;
            }
            default: {
                IntroPlaylistImportTask importTask = this.owner;
                HashMap hashMap = this.categoryMap;
                ArrayList arrayList = this.films;
                ArrayList arrayList3 = this.hashes;
                AtomicInteger atomicInteger = this.failCount;
                AtomicInteger atomicInteger3 = this.processed;
                if (importTask.cancelled) return;
                int n = Math.max(0, totalFetched - streams.size());
                for (int i = 0; i < streams.size(); ++i) {
                    // parseSeriesEntry appends to the batch lists itself. Each false return is
                    // counted as one failure.
                    if (!importTask.parseSeriesEntry((JSONObject)streams.get(i), hashMap, arrayList, arrayList3)) {
                        atomicInteger.incrementAndGet();
                    }
                    // Series batches flush at the same batchSize threshold as films, through
                    // flushSeries.
                    if (arrayList.size() < importTask.activity.batchSize) continue;
                    importTask.flushSeries(arrayList, arrayList3);
                }
                atomicInteger3.set(totalFetched);
                importTask.activity.runOnUiThread(new ImportProgressTask(importTask, totalFetched, totalFetched, 1));
                return;
            }
        }
    }
}
