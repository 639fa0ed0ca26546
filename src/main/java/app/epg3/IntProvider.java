package app.epg3;

/**
 * Abstract provider of a single integer value.
 */
public abstract class IntProvider
{
    /** Returns the provided value. */
    public abstract int getCount();
}
