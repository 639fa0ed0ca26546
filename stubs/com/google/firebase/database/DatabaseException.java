// Stand-in for com.google.firebase.database.DatabaseException (firebase-database), which Maven
// Central does not serve: thrown for bad keys, bad values and failed conversions.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public DatabaseException(String message) {
        super(message);
    }
}
