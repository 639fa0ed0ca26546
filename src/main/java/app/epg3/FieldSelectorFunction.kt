package app.epg3

/**
 * Reads one field of an item; [kind] picks which:
 * 18 keeps guide channels that have a non-blank tvgId (EpgSnapshotCache's tvgId lookup),
 * 22 gives a recording destination choice's title, 23 its subtitle (the search picker's
 * label and description).
 */
class FieldSelectorFunction<R>(private val kind: Int) : (Any?) -> R {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(item: Any?): R = when (kind) {
        18 -> (item as SimpleChannel).tvgId.isNotBlank()
        22 -> (item as RecordingDestinationChoice).title
        23 -> (item as RecordingDestinationChoice).subtitle
        else -> null
    } as R
}
