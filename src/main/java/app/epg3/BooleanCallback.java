/*
 * Callback that receives one boolean value each time it is notified.
 */
package app.epg3;

public interface BooleanCallback {
    void onChanged(boolean value);
}
