/*
 * Immutable wrapper for a user id, which is null when the response carried no data map.
 */
package app.content;

public final class UserRef {
    public final String uid;
    public UserRef(String uid) {
        this.uid = uid;
    }
}
