/*
 * Holds one shared DuplicateGroupException, created when the class loads.
 */
package app.error;

import app.content.DuplicateGroupException;

public abstract class DuplicateGroupHolder {
    public static final DuplicateGroupException instance = new DuplicateGroupException();
}
