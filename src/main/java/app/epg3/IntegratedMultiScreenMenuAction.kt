/*
 * Pairs a menu label resource with its action and a focus flag.
 */
package app.epg3

import androidx.annotation.StringRes

data class IntegratedMultiScreenMenuAction(
        @param:StringRes val labelResId: Int,
        val restoreTileFocus: Boolean,
        val action: () -> Unit
)
