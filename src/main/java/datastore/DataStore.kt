package datastore

import kotlinx.coroutines.flow.Flow

/**
 * A store of one value of type T: [data] streams the current value, and [edit] replaces it with
 * what the transform returns and gives that new value back.
 */
interface DataStore<T> {
    val data: Flow<T>

    suspend fun edit(transform: suspend (T) -> T): T
}
