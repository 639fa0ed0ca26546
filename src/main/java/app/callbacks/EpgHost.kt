package app.callbacks

/**
 * The live-TV screen as seen by the TV "My Wave" panels it hosts: key handlers cast it back to
 * EpgFragment. The sports preview's `createSportsPreviewSession(PlayerView, (SportsPreviewState) -> Unit):
 * PlaybackSession?` is not here: nothing in this tree builds a PlaybackSession (its only
 * implementation returned null), and its one caller is set apart in SportsPreviewControllerUnbuiltKinds.
 */
interface EpgHost
