/*
 * A DefaultsHolder subclass that forwards its int and byte arguments to the parent constructor.
 */
package app.epg.listener;

import app.defaults.DefaultsHolder;

public final class SavedStateWrapper extends DefaultsHolder {
    public SavedStateWrapper(int i, byte b) {
        super(i, b);
    }
}
