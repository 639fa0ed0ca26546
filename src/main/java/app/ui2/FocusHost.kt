package app.ui2

import app.content.LoadState

/**
 * Receiver of a parental-code check's result (a LoadState: flag = matched, count = the result
 * code: 1 match, 2 no PIN stored, 3 inactive, 4 mismatch, 5 error), delivered on the main thread
 * (ParentalLockManager's check, DispatchTask kind 22, through CallbackRunnable kind 20).
 */
interface FocusHost {
    fun onPinChecked(result: LoadState)
}
