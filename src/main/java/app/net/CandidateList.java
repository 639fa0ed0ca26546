/*
 * Holds the ordered candidates to try for one request, plus the channel id that keys its
 * remembered working server. ServerFailoverDataSource takes both fields and tries the candidates
 * in list order.
 */
package app.net;

import androidx.media3.datasource.DataSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Список попыток для одного запроса с общим channelId. */
public final class CandidateList {
    public final List<Candidate> candidates;
    public final long channelId;

    public CandidateList(int kind, long channelId, ArrayList<Candidate> list) {
        switch (kind) {
            case 2:
                // Copies the given list into an unmodifiable snapshot, so later changes to the
                // caller's list do not reach it.
                candidates = Collections.unmodifiableList(new ArrayList<>(list));
                this.channelId = channelId;
                return;
            default:
                candidates = Collections.unmodifiableList(new ArrayList<>(list));
                this.channelId = channelId;
                return;
        }
    }

    /** Единственный кандидат — сам запрос, channelId 0. */
    public static CandidateList ofSpec(DataSpec dataSpec) {
        return new CandidateList(0L, Collections.singletonList(new Candidate(null, dataSpec)));
    }

    /**
     * Stores the given list as is, without copying; the callers shown pass a singleton or an
     * unmodifiable list.
     */
    public CandidateList(long channelId, List<Candidate> candidates) {
        this.channelId = channelId;
        this.candidates = candidates;
    }

}
