package sync;

import app.dao.ProgressAction;
import app.ui.StreamKey;

import com.albevo.wave_iptv.simkl.persistence.SimklDao;

/**
 * Ends a playback staging pass for one session. Kind 2 publishes the stage: the stored playback
 * rows are replaced by the rows staged under the stage key. Kinds 0, 1 and 3 drop whatever is still staged
 * under the key (as a prefix: kind 0 passes the list's stage prefix), which after kind 2 is nothing
 * and after a failure is the partial snapshot.
 */
public final class StageTask implements ProgressAction {
    public final StreamKey session;
    public final String stage;
    public final int kind;

    public StageTask(StreamKey session, String stage, int kind) {
        this.session = session;
        this.stage = stage;
        this.kind = kind;
    }

    @Override
    public Object apply(SimklDao dao) {
        switch (kind) {
            case 2:
                // replacePayload deletes the session's records whose collection starts with the
                // given text.
                dao.replacePayload(session.ownerId, session.position, session.source, "playback");
                dao.moveStage(session.ownerId, session.source, session.position, stage, "playback");
                break;
            case 0:
            case 1:
            case 3:
                // The stage key ends with a random UUID, so as a prefix it matches this stage only.
                dao.replacePayload(session.ownerId, session.position, session.source, stage);
                break;
            default:
                break;
        }
        return null;
    }
}
