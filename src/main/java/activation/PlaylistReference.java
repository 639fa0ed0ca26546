package activation;

import app.sync3.SourceConfig;

/**
 * A playlist that a remote link job hands to this device: the job id, the parsed source, the
 * managed playlist id, its revision (at least 1), whether the credentials are "visible" or
 * "owner_only", and whether the job asked for premium.
 */
public final class PlaylistReference {
    public final String jobId;
    public final SourceConfig config;
    public final String managedPlaylistId;
    public final long playlistRevision;
    public final String credentialsVisibility;
    public final boolean premiumRequested;

    public PlaylistReference(String jobId, SourceConfig config, String managedPlaylistId, long playlistRevision,
                             String credentialsVisibility, boolean premiumRequested) {
        this.jobId = jobId;
        this.config = config;
        this.managedPlaylistId = managedPlaylistId;
        this.playlistRevision = playlistRevision;
        this.credentialsVisibility = credentialsVisibility;
        this.premiumRequested = premiumRequested;
    }
}
