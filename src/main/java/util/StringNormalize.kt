package util

import app.core.StringUtils

/**
 * The text for comparison: null becomes "", so null and empty compare equal, as the channel
 * comparisons in the history and favourites lists do.
 */
fun String?.normalize(): String = StringUtils.nullToEmpty(this)
