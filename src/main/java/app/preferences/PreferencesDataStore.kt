package app.preferences

import datastore.DataStore
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Preferences `DataStore` wrapper that freezes the `MutablePreferences` produced by an edit.
 *
 * Key safety behaviors:
 * - Marks returned `MutablePreferences` as non-mutable after edit completes.
 * - Exposes the delegate's data stream unchanged for reads.
 */
class PreferencesDataStore(val delegate: DataStore<Preferences>) : DataStore<Preferences> {
    /**
     * Delegating implementation for `Flow<Preferences>` reads.
     * Passes through state from delegate without transformation.
     */
    override val data: Flow<Preferences>
        get() = delegate.data

    /**
     * Edit wrapper ensuring produced `MutablePreferences` is immediately flagged for mutation
     * prevention once the transform block returns.
     */
    override suspend fun edit(transform: suspend (Preferences) -> Preferences): Preferences {
        // Execute user-provided transform against the current preferences snapshot.
        return delegate.edit { preferences ->
            val result = transform(preferences)

            // Once the edit block resolves, the preferences are sealed against mutation.
            ((result as MutablePreferences).mutationGuard.target as AtomicBoolean).set(true)

            // The returned instance is now frozen, so any later set, remove or putValue on it
            // throws.
            result
        }
    }
}

/**
 * Runs [transform] on a mutable copy of the current preferences and stores that copy.
 */
suspend fun DataStore<Preferences>.editPreferences(
    transform: suspend (MutablePreferences) -> Unit,
): Preferences =
    edit { preferences ->
        val mutablePreferences = MutablePreferences(preferences.asMap().toMutableMap(), false)
        // The transform works on a fresh map copied from asMap, whose arrays are already copies.
        // Changes stay in the copy until it is returned from the edit block.
        transform(mutablePreferences)
        // Returning the MutablePreferences itself is required, because PreferencesDataStore.edit
        // casts the result to freeze it.
        mutablePreferences
    }
