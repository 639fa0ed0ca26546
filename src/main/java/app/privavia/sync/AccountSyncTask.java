package app.privavia.sync;

import java.util.concurrent.CompletionException;

import activity.windowtracker.BackupParserFactory;
import app.onboarding.callbacks.LatencyCache;

/**
 * A full sync of one profile run through PrivaViaRepository.fetchAsync; the result is the
 * profile's status afterwards. A failure is recorded as the session's error, as getListAsync does.
 */
public final class AccountSyncTask implements AccountAction {
    public final PrivaViaRepository repository;
    public final long profileId;
    public final int kind;

    public AccountSyncTask(PrivaViaRepository repository, long profileId, int kind) {
        this.repository = repository;
        this.profileId = profileId;
        this.kind = kind;
    }

    @Override
    public Object perform(LatencyCache session) {
        try {
            new BackupParserFactory(repository).performSync(session);
        } catch (Exception e) {
            repository.setError(session, PrivaViaRepository.errorCode(e));
            throw e instanceof RuntimeException ? (RuntimeException) e : new CompletionException(e);
        }
        return repository.getStatus(profileId);
    }
}
