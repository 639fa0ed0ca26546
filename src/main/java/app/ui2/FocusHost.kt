package app.ui2

/**
 * Receiver of a parental-code check's result (a LoadState: matched or not, and the result code),
 * delivered on the main thread. Nothing uses it now: ParentalLockManager's check (app.ui.DispatchTask
 * kind 22) hands its result with a PinVerificationTask to app.core.DispatchTask kind 20.
 */
interface FocusHost
