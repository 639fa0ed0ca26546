// Lines of FilmsBroadcastReceiver.onReceive kind 0 (the film watched-state broadcast FilmsActivity registers) whose
// recovered text cannot compile here: the reload waits for a "pending" state read off FilmsActivity.drawerLayout, the
// library DrawerLayout, which has no such state, and no class of the tree shows which pending flag the reload waited
// for. Set apart as they are, with the check they fed, out of the build; kind 0 still updates the film's watched
// state and clears the count caches, and the screen reloads on its next load.
package app.epg3;

final class FilmsBroadcastReceiverUnbuiltKinds {
    static void kind0Reload(FilmsBroadcastReceiver receiver) {
                // Reloading starts only when drawerLayout reports a pending state.
                if (receiver.activity.drawerLayout.isPending()) {
                    receiver.activity.startLoading();
                }
    }
}
