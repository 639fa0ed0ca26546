// Statements of AppUtils that cannot compile here, as they are (only the lines that moved), out of the build:
// - buildPlayerRequest: two start flags of the playback request; PlaybackRequest (and PlaybackParams, which copies it)
//   has no startupLaunch or warmStart slot, and nothing in the tree shows which of its flags they are.
package app.core;

import static app.core.AppUtils.*;

import app.playback.PlaybackRequest;

final class AppUtilsUnbuiltKinds {
    // In buildPlayerRequest, after params.resumeTime = playlistId.
    static void startFlags(PlaybackRequest params) {
                params.startupLaunch = true;
                params.warmStart = true;
    }
}
