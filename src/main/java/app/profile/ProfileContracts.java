package app.profile;

import app.query.AppProvider;

/**
 * The "all playlists" choice as HomeContentSupplier tests it on its playlistId field, so the rows of that
 * choice are read by the user alone (the userId field), as MyWaveLookup does for AppProvider.isAllPlaylists.
 */
public final class ProfileContracts {
    private ProfileContracts() {
    }

    public static boolean isDefaultProfile(long playlistId) {
        return AppProvider.isAllPlaylists(playlistId);
    }
}
