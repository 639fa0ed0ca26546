/*
 * Names the five library sections, with no fields or methods.
 */
package app.callbacks;

public enum LibrarySection {
            FAVORITES,
            HISTORY,
            REMINDERS,
            RECORDINGS,
            SPORTS
    }
