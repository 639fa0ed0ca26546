/*
 * Immutable record of an activation job id, its session id and whether the activation is active.
 */
package app.sync3;

public final class ActivationInfo {
    public final String jobId;
    public final boolean active;
    public final String sessionId;

    public ActivationInfo(String jobId, String session, boolean active) {
        this.jobId = jobId;
        this.active = active;
        this.sessionId = session;
    }
}
