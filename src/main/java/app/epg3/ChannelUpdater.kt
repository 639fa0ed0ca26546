package app.epg3

/** Met à jour l'indicateur d'une chaîne en base ; renvoie false en cas d'échec. */
fun ChannelUpdater.run(): Boolean {
    // Any Throwable from the DAO call becomes false and is not rethrown.
    return try {
        fragment.database.chaineTVDao().setChannelHidden(
            userId = channelRecord.userId,
            channelId = channelRecord.targetItem.entity.id,
            sourceId = channelRecord.targetItem.entity.sourceId,
            hidden = flag,
        )
        true
    } catch (e: Throwable) {
        false
    }
}
