/*
 * Callback receiving a string value, which may be null, and a success flag.
 */
package account;

public interface ValueCallback {
    void onComplete(String value, boolean success);
}
