package app.ui2

/**
 * Receiver of a parental-code check's result (a LoadState: matched or not, and the result code),
 * delivered on the main thread. No caller yet names the method it is delivered through.
 */
interface FocusHost
