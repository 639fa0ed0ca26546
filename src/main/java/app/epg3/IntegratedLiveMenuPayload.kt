package app.epg3

/** Payload for the integrated live menu: its items, their counts and the groups. */
data class IntegratedLiveMenuPayload(
    val items: List<Any?>,
    val counts: Map<Any?, Any?>,
    val groups: List<Any?>,
)
