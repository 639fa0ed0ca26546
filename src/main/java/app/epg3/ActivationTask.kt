package app.epg3

/** Task posted after an activation dialog closes; TaskRunner kind 2 invokes it while the activity lives. */
interface ActivationTask : () -> Unit
