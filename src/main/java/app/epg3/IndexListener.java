/*
 * Callback that receives the new integer index when it changes.
 */
package app.epg3;

public interface IndexListener {
    void onIndexChanged(int index);
}
