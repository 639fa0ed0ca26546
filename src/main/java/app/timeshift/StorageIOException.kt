package app.timeshift

import java.io.IOException

/** A playlist whose structure the local timeshift cache cannot use; the session ends instead of retrying. */
class StorageIOException : IOException()
