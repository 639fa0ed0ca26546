package keys

import android.view.View

/** The player's key listener for seeking; a DPAD left or right press seeks. */
interface SeekKeyListener : View.OnKeyListener
