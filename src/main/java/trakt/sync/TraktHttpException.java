/*
 * IOException for a Trakt HTTP error that keeps the status code and response body. Its checks sort
 * the status into auth, client and retryable groups.
 */
package trakt.sync;

import java.io.IOException;

public class TraktHttpException extends IOException {
  public final String body;
  public final int statusCode;

  public TraktHttpException(int statusCode, String body) {
    super("Trakt HTTP " + statusCode);
    this.statusCode = statusCode;
    this.body = body;
  }

  public final boolean isAuthError() {
    int status = this.statusCode;
    return status == 401 || status == 403;
  }

  /**
   * Any 4xx status except 401, 403, 420, 423 and 429, so 404 is a client error while 429 counts as
   * retryable instead.
   */
  public final boolean isClientError() {
    int status = this.statusCode;
    return status >= 400 && status < 500 && !isAuthError()
        && status != 420 && status != 423 && status != 429;
  }

  public final boolean isRetryable() {
    int status = this.statusCode;
    return status == 429 || status == 423 || status == 420 || (status >= 500 && status <= 599);
  }
}
