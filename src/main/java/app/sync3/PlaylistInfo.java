/*
 * Immutable value pairing a playlist's name, local id and uuid with its parsed SourceConfig.
 */
package app.sync3;

public final class PlaylistInfo {
	public final String name;
	public final long playlistId;
	public final SourceConfig source;
	public final String uuid;

	public PlaylistInfo(String name, long playlistId, String uuid, SourceConfig source) {
		this.name = name;
		this.playlistId = playlistId;
		this.uuid = uuid;
		this.source = source;
	}
}
