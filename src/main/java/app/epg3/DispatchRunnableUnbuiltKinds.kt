// Kinds of DispatchRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

class DispatchRunnableUnbuiltKinds(@JvmField val target: Any, @JvmField val type: Int) : Runnable {
    override fun run() {
        when (type) {
            // Built only by ChannelSelectRunnable's mini-adapter branch (:106), which only ScheduleCallback builds, and nothing builds that callback.
            6 -> {
                (target as EpgItemUpdate).invoke()
            }
            // Built only by PlaylistFocusListener (:39, :92), which only PlaylistNavigatorAdapter builds, and nothing builds that adapter.
            21 -> {
                val outer = target as PlaylistNavigatorAdapter
                val rv = outer.recyclerView
                if (rv == null) {
                    outer.setRecyclerFocused(false)
                } else {
                    outer.setRecyclerFocused(rv.hasFocus())
                }
            }
        }
    }
}
