// Kinds of RecordingQueryLambda that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.recording

class RecordingQueryLambdaUnbuiltKinds(private val kind: Int, private val repository: DeviceCode, private val recordingId: Long) {
    suspend fun invokeSuspend(): Any? {
        return when (kind) {
            // Ids of zero or below return an empty list without querying.
            2 -> if (recordingId <= 0L) emptyList<Any>() else { val d = DeviceCode.mutex; repository.database.recordingDao().queryList(recordingId) }
            3 -> if (recordingId <= 0L) emptyList<Any>() else { val d = DeviceCode.mutex; repository.database.recordingDao().queryOtherList(recordingId) }
            else -> if (recordingId > 0L) { val d = DeviceCode.mutex; repository.database.lookupDao().findById(recordingId) } else null
        }
    }
}
