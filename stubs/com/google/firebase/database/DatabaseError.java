// Stand-in for com.google.firebase.database.DatabaseError (firebase-database), which Maven
// Central does not serve. Own code. The in-memory database never cancels a listener by itself;
// a test hands one of these codes to a listener's onCancelled to act as the server would.
package com.google.firebase.database;

public class DatabaseError {
    public static final int DISCONNECTED = -4;
    public static final int UNAVAILABLE = -10;
    public static final int NETWORK_ERROR = -24;

    private final int code;
    private final String message;

    private DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static DatabaseError fromCode(int code) {
        switch (code) {
            case DISCONNECTED:
                return new DatabaseError(code, "The operation had to be aborted due to a network disconnect.");
            case UNAVAILABLE:
                return new DatabaseError(code, "The service is unavailable.");
            case NETWORK_ERROR:
                return new DatabaseError(code, "The operation could not be performed due to a network error.");
            default:
                throw new IllegalArgumentException("Invalid Firebase Database error code: " + code);
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
