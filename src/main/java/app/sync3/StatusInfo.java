/*
 * Mutable code-and-message pair; PlaylistDraft keeps a list of them as serverUrls.
 */
package app.sync3;

public final class StatusInfo {
	public int code;
	public String message;
}
