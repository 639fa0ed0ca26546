/*
 * Abstract base for StateHolder implementations, with no members of its own.
 */
package app.epg.listener;

import app.sync.StateHolder;

public abstract class AbstractSavedState implements StateHolder {

}
