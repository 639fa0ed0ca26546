package app.epg3;

import android.content.Context;
import android.content.Intent;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.SerieProgressEntity;

import java.util.Date;

/**
 * Saves episode playback progress.
 */
public final class TimestampedEpisodeProgressSaver implements Runnable
{

	public final Context context;

	public final VideoPlayerActivity activity;

	public final long progress, duration;
	public final long userId, playlistId;
	public final long updatedAt;
	public final String episodeId, serieId;
	public final int season, episode;
	public final boolean watched;

	public TimestampedEpisodeProgressSaver(
			VideoPlayerActivity activity, Context context,
			long userId, long playlistId, String episodeId,
			long updatedAt, long progress, long duration, boolean watched,
			String serieId, int season, int episode)
	{
		this.activity = activity;
		this.context = context;
		this.userId = userId;
		this.playlistId = playlistId;
		this.episodeId = episodeId;
		this.updatedAt = updatedAt;
		this.progress = progress;
		this.duration = duration;
		this.watched = watched;
		this.serieId = serieId;
		this.season = season;
		this.episode = episode;
	}

	/**
	 * All work, including database errors, runs inside one catch-all, so a failed save ends
	 * silently. Later steps such as sync and the broadcast are then skipped.
	 */
	@Override
	public void run()
	{
		VideoPlayerActivity activity = this.activity;
		Context ctx = this.context;
		final long uid = userId;
		final long pid = playlistId;
		final String epsId = episodeId;
		final long progressVal = progress;
		final long durationVal = duration;
		final boolean isWatched = watched;
		final String seriesId = serieId;

		try
		{
			AppDatabase db = AppDatabase.getInstance(ctx);
			// Lire la progression existante en base
			EpisodeProgressEntity existing = db.episodeProgressDao().findProgress(uid, pid, epsId);

			// Vérifier le timestamp updatedAt pour ignorer les progressions plus anciennes
			long timestamp = updatedAt;

			// Stale writes are dropped with no sync and no broadcast. With a stored updatedAt of
			// 1000, an incoming 999 is skipped, but 1000 or more is written.
			if (existing != null && existing.updatedAt > timestamp) {
				return;
			}

			// Créer l'objet avec toutes les données et mettre à jour en base de données
			EpisodeProgressEntity progress = new EpisodeProgressEntity(uid, pid, epsId, progressVal, durationVal, isWatched);
			// The date and updatedAt come from the caller's timestamp, not the current clock.
			progress.setLastWatchedDate(new Date(timestamp));
			progress.updatedAt = timestamp;

			db.episodeProgressDao().updateProgress(progress);

			// Marquer l'épisode comme vu
			if (isWatched) {
				// Only ever sets the flag to true. An unwatched save never clears it.
				db.episodeDao().updateWatched(isWatched, epsId, uid, pid);
			}

			// Notifier la synchronisation de fin de lecture
			app.sync3.SyncManager.getInstance(activity.getApplicationContext())
					.requestSync(uid, pid, app.sync3.SyncScope.PLAYBACK_END, false);
			app.watchnext.TvHomeSync.requestSync(activity.getApplicationContext(), "vod_progress_end", false, false);

			// Si épisode marqué comme vu, aussi mettre à jour SerieProgressEntity
			if (isWatched) {
				try {
					// Null or non-numeric ids throw NumberFormatException and skip only the series
					// update. Zero and negative ids skip it too.
					int serieIdInt = Integer.parseInt(seriesId);
					if (serieIdInt > 0) {
						SerieProgressEntity serieProgress = db.serieProgressDao().findProgress(serieIdInt, uid, pid);

						if (serieProgress == null) {
							// La progression de série n'existe pas encore - créer avec l'épisode en cours
							serieProgress = new SerieProgressEntity(uid, pid, serieIdInt, season, episode, false);
						} else {
							// La progression de série existe - mettre à jour avec l'épisode en cours
							serieProgress.setLastSeasonWatched(season);
							serieProgress.setLastEpisodeWatched(episode);
							// Only an existing series row gets its date set here.
							serieProgress.setLastWatchedDate(new Date(timestamp));
						}

						db.serieProgressDao().saveProgress(serieProgress);
					}
				} catch (NumberFormatException e) {
					// Ignorer si serieId invalide
				}
			}

			// Envoyer le broadcast pour notifier l'interface
			Intent intent = new Intent("episode_progress_updated");
			intent.putExtra("episodeId", epsId);
			intent.putExtra("progress", progressVal);
			intent.putExtra("duration", durationVal);
			intent.putExtra("isWatched", isWatched);
			intent.putExtra("userId", uid);
			intent.putExtra("playlistId", pid);
			intent.putExtra("updatedAt", timestamp);
			// The broadcast is sent last, after all database writes, and only if none of them
			// threw.
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
		}
		catch (Exception ignored) {
		}

	}
}
