/*
 * TraktHttpException subtype that adds no fields or behavior of its own.
 */
package trakt.sync;

public final class TraktHttpFailure extends TraktHttpException {
  public TraktHttpFailure(int statusCode, String body) {
    super(statusCode, body);
  }
}
