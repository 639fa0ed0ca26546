/*
 * Runs one deferred action or produces one value, chosen by kind, after casting payload to the
 * type that kind expects. Most branches make a single call on the payload. Kind 1 builds a
 * ChannelIdentity from a SportsBroadcast, kind 3 fetches SharedPreferences with a bounded wait
 * when off the main thread, and the else branch fades in a loading view. Branches that run only
 * for their effect return Unit.
 */
package app.callbacks

import android.content.SharedPreferences
import android.content.Context
import app.epg3.DetailsAction
import app.grid.ResultDispatcher
import com.google.firebase.crashlytics.internal.common.DispatchCallable
import com.albevo.wave_iptv.AppDatabase

class DispatchingFunction0(val payload: Any?, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            (payload as ResultDispatcher).postOrRun();
            kotlin.Unit
        }

        1 -> {
            val broadcast = payload as app.sports.SportsBroadcast

            // 1. Nettoyage du nom et suppression du HD/SD pour l'analyse
            val rawName = broadcast.channelName
            val stepClean = rawName.replace("+", " plus ")
            val normalizedName = app.sports.SportsMatcher.normalizeName(stepClean)
            // hdSuffix is used as a Regex, and every match is deleted from the normalized name.
            val stepSuffix = app.sports.SportsEntryMerger.hdSuffix.replace(normalizedName, "")

            val countryName = broadcast.countryName
            val sport = app.sports.SportsMatcher.sportOf(countryName)

            // 2. Préparation de la liste des mots-clés (Pays, Sport, etc.)
            val candidates = listOfNotNull(
                app.sports.SportsMatcher.normalizeName(countryName),
                (app.sports.SportsEntryMerger.lazyDefault.value as Map<*, *>)[sport] as String?,
                sport?.lowercase(),
                if (sport == "US") "usa" else if (sport == "GB") "uk" else null
            )
                .filter { !it.isBlank() }
                .sortedWith(app.sports.KeyComparator(2))

            // 3. Sanitisation par suffixe (évite de supprimer un mot au milieu du nom)
            var stepCountry = stepSuffix
            // Candidates are the normalized country, its mapped value from lazyDefault, the
            // lowercased sport, and a usa or uk alias for US or GB, with nulls and blanks dropped.
            // Because of the leading space, the loop strips at most one candidate and only as a
            // whole trailing word: with stepSuffix "sky sports uk" and candidate "uk" it leaves
            // "sky sports", while "espana" is left alone by a candidate "a".
            for (country in candidates) {
                val suffix = " $country"
                if (stepCountry.endsWith(suffix)) {
                    stepCountry = stepCountry.removeSuffix(suffix)
                    break
                }
            }

            // All remaining spaces are removed, so the example above ends as "skysports".
            val cleanedName = stepCountry.replace(" ", "")

            // Utiliser le sport trouvé ou générer une clé de secours
            val sportKey = sport ?: app.sports.SportsMatcher.normalizeName(countryName)

            // channel has no country suffix and no spaces. sortName is normalized
            // from the untouched channel name.
            app.sports.ChannelIdentity(
                channel = cleanedName,
                country = sportKey,
                sortName = app.sports.SportsMatcher.normalizeName(rawName)
            )
        }

        2 ->
            (payload as app.sports.SportsEventViewHolder).bindingAdapterPosition
        3 -> {
            val guard = payload as app.subtitles.SessionStore
            val fallback = guard.context.getSharedPreferences("open_subtitles_auth", Context.MODE_PRIVATE)
            // On the main thread, the preferences come straight from getSharedPreferences, with no
            // worker thread and no wait.
            if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
                fallback
            } else {
                val executor = java.util.concurrent.Executors.newSingleThreadExecutor()
                // Off the main thread, a new single-thread executor runs DispatchCallable and the
                // caller blocks for at most 900 ms.
                val future = executor.submit(DispatchCallable(guard, 5))
                try {
                    future.get(900L, java.util.concurrent.TimeUnit.MILLISECONDS) as SharedPreferences
                } catch (_: java.util.concurrent.TimeoutException) {
                    // A timeout, an interrupt or a failure in the task all return the preferences
                    // read directly above.
                    fallback
                } catch (_: InterruptedException) {
                    // Restores the interrupt flag that catching the exception cleared, so callers
                    // further up still see it.
                    Thread.currentThread().interrupt()
                    fallback
                } catch (_: java.util.concurrent.ExecutionException) {
                    fallback
                } finally {
                    // Runs on every exit path: an unfinished task is cancelled and the executor is
                    // shut down, so it is not left running.
                    if (!future.isDone) future.cancel(true)
                    executor.shutdownNow()
                }
            }
        }

        4 ->
            (payload as DetailsAction).invoke()
        5 ->
            AppDatabase.getInstance((payload as android.content.Context).applicationContext)
        // File.length returns 0 for a file that does not exist.
        6 ->
            (payload as java.io.File).length()
        7 ->
            (payload as app.recording.FailoverInputStream).currentUrl
        8 -> {
            val fragment = payload as com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment
            fragment.showScopeDialog();
            kotlin.Unit
        }

        9 ->
            (payload as kotlin.reflect.KTypeParameter).upperBounds
        10 ->
            kotlin.time.TimeSourceZero.a(payload as kotlin.time.AbstractLongTimeSource)
        11 ->
            app.epg3.EpgCache.isSnapshotValid(payload as app.epg3.CacheWriteToken)
        12 ->
            (payload as app.expand.FocusRetryCheck).asBoolean
        13 -> {
            val guideChannelAdapter = payload as app.epg3.GuideChannelAdapter
            android.view.animation.AnimationUtils.loadAnimation(
                guideChannelAdapter.context,
                android.R.anim.fade_in
            ).also {
                // Sets the fade_in animation's duration to 300 ms. The animation is returned, not
                // started.
                it.duration = 300L
            }
        }

        else -> {
            val fragment = payload as com.albevo.wave_iptv.ProgramGuideFragment<*>;
            val callback = com.albevo.wave_iptv.ProgramGuideFragment.INITIAL_FOCUS_INDEX
            val loading = fragment.loadingMessageView
            // When there is no loading view, this branch returns null instead of Unit.
            if (loading != null) {
                loading.visibility = android.view.View.VISIBLE
                // Cancelling first stops an earlier fade from overwriting the alpha reset before
                // this 200 ms fade begins.
                loading.animate().cancel()
                loading.alpha = 0f
                loading.animate()
                    .alpha(1f)
                    .setDuration(200L)
                    .start()
                kotlin.Unit
            } else {
                null
            }
        }
    }
}
