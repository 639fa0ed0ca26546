/*
 * Checked exception that keeps its message in a public field alongside a separate detail string.
 */
package app.onboarding.callbacks;

public final class PlaylistException extends Exception {
   public final String message;
   public final String detail;

   public PlaylistException(String message, String detail) {
      super(message);
      this.message = message;
      this.detail = detail;
   }
}
