/*
 * An immutable status for one diagnostic run, read by DiagnosticStateObserver. Negative cooldowns
 * are clamped to zero when it is built, so readers never see a value below 0.
 */
package app.diagnostics2;

public final class DiagnosticStatus
{
    public final long runId;
    public final boolean busy;
    public final boolean recording;
    public final int state;
    public final long cooldownMs;

    public DiagnosticStatus(int state, long runId, long cooldownMs, boolean busy, boolean recording)
    {
        this.runId = runId;
        this.busy = busy;
        this.recording = recording;
        this.state = state;
        this.cooldownMs = Math.max(0L, cooldownMs);
    }
}
