/*
 * A no-argument callback whose run method performs work and returns nothing.
 */
package app.playback;

public abstract interface Action {
    
    public abstract void run();
}
