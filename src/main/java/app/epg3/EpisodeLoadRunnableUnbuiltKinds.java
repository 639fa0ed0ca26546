// The body of kind 0 of EpisodeLoadRunnable (the assignment editor's candidate search, built by DeferredActionRunnable kind 2)
// cannot compile here: it reads fragment.repository (loadAssignments, saveAssignments), fragment.profileId and
// fragment.sourceId, which EpgChannelAssignmentEditorFragment has under no name (it holds an EpgChannelMatcher, whose
// candidates are ProgramSummary rows, not the EpgAssignmentCandidate list the result task reads). It stands here as it is,
// out of the build, with the checks that guarded it; kind 0 does nothing in EpisodeLoadRunnable.
package app.epg3;

import android.os.SystemClock;

import app.callbacks.DeferredAction;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

final class EpisodeLoadRunnableUnbuiltKinds {
    // Kind 0's run, between "case 0: {" and its break.
    static void runKind0(EpisodeLoadRunnable task) {
        Object target = task.target;
        int generation = task.generation;
        String episodeId = task.episodeId;
        int episodeNumber = task.episodeNumber;
        boolean forceRefresh = task.forceRefresh;
        long startTime = task.startTime;
                EpgChannelAssignmentEditorFragment fragment = (EpgChannelAssignmentEditorFragment) target;
                int gen = generation;
                String sid = episodeId;
                int season = episodeNumber;
                boolean force = forceRefresh;
                long start = startTime;

                try {
                    // Results are dropped when a newer request has bumped requestSequence or the
                    // thread was interrupted. Both are checked again before saving, since the load
                    // can be slow.
                    if (!Thread.currentThread().isInterrupted() && gen == fragment.requestSequence) {
                        ArrayList episodes = fragment.repository.loadAssignments(fragment.profileId, fragment.playlistId, fragment.sourceId, sid, season, force);
                        long duration = SystemClock.elapsedRealtime() - start;
                        // Posted before saving, so the UI gets the data even if the save fails.
                        fragment.runOnUiThreadIfAttached(new TaskRunnable(fragment, gen, episodes, sid, duration, force));
                        // Only non-forced, non-empty loads are saved. CancellationException is
                        // rethrown so the outer catch ends quietly. Any other save failure ends
                        // without reporting an error.
                        if (!force && !episodes.isEmpty() && !Thread.currentThread().isInterrupted() && gen == fragment.requestSequence) {
                            long writeStart = SystemClock.elapsedRealtime();

                            try {
                                fragment.repository.saveAssignments(fragment.playlistId, episodes);
                            } catch (CancellationException ce) {
                                throw ce;
                            } catch (Exception ex) {
                                // Échec de l'enregistrement : abandon silencieux
                                return;
                            }

                            long writeDuration = SystemClock.elapsedRealtime() - writeStart;
                            DeferredAction action = new DeferredAction(fragment, gen, episodes, writeDuration, sid);
                            fragment.runOnUiThreadIfAttached(action);
                        }
                    }
                } catch (CancellationException ce) {
                    // Tâche annulée : rien à signaler
                } catch (Exception ex) {
                    // Any other load failure is reported for this generation.
                    fragment.runOnUiThreadIfAttached(new androidx.media3.effect.ViewActionTask(fragment, gen, 16));
                }
    }
}
