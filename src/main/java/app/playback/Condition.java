/*
 * A no-argument check whose run method answers true or false.
 */
package app.playback;

public abstract interface Condition {
    
    public abstract boolean run();
}
