package s0

/** Cancel callback of the shared handler p_2: the cancel is passed on to the job it holds. */
interface CancelListener {
    fun onCancel()
}
