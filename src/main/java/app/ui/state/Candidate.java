/*
 * Abstract base that asks subclasses for a name and an enabled flag.
 */
package app.ui.state;

public abstract class Candidate {

    public abstract String getName();

    public abstract boolean isEnabled();
}
