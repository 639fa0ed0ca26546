/*
 * Mutable holder for a cloud result's code, message and retry flag.
 */
package app.content;

public final class CloudResultInfo {
    public boolean retryable;
    public String message;
    public int code;
}
