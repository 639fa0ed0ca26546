/*
 * Wraps a message string in a CommonUtils subtype that has data-class equality.
 */
package app.epg3

import com.bumptech.glide.CommonUtils

data class Locked(val message: String) : CommonUtils()
