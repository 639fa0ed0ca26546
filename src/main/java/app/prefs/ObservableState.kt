package app.prefs

import android.content.Context
import androidx.work.impl.utils.taskexecutor.TaskExecutor

/**
 * Base class for a value source that notifies its listeners when the value changes.
 */
abstract class ObservableState<T>(context: Context, val executor: TaskExecutor) {
	val appContext: Context = context.applicationContext
	val lock = Any()
	val listeners: LinkedHashSet<Any?> = LinkedHashSet()

	@JvmField
	var value: T? = null

	/**
	 * Sets the current value and notifies the listeners when it changed.
	 */
	fun setValue(newValue: T?) {
		synchronized(lock) {
			// A null current value always counts as a change, so setting null again still
			// notifies.
			if (value == null || value != newValue) {
				value = newValue
				// Listeners are copied under the lock, so the executor iterates a snapshot.
				executor.mainThreadExecutor.execute(ListenerNotifier(listeners.toList(), this, 0))
			}
		}
	}

	abstract fun readValue(): T

	abstract fun start()

	abstract fun stop()
}
