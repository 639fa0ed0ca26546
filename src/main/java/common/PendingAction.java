package common;

/**
 * An action kept for later: target is what it acts on and argument what it passes (the EPG screen
 * keeps one and runs it with argument once its target is still current). Posted as a Runnable,
 * kind picks the step.
 */
public final class PendingAction implements Runnable {
    public final Object target;
    public final Object argument;
    public final Object extra;
    public final int kind;

    public PendingAction(Object target, Object argument, Object extra, int kind) {
        this.target = target;
        this.argument = argument;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    public void run() {
        // No kind is built anywhere (EpgFragment only keeps one and reads its argument), so no
        // step can be told: it does nothing.
    }
}
