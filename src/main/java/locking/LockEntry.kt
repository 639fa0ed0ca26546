package locking

import kotlinx.coroutines.sync.Mutex

/** One key's mutex in p_2.withKeyLock, with the number of callers holding or awaiting it. */
class LockEntry {
    @JvmField
    val mutex = Mutex()

    @JvmField
    var holders = 0
}
