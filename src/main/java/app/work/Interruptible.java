package app.work;

/** Something that can be asked whether its work was interrupted. */
public interface Interruptible {
    boolean isInterrupted();
}
