/*
 * IOException subtype with no message or cause of its own.
 */
package app.ratings;

import java.io.IOException;

public final class NetworkException extends IOException {
}
