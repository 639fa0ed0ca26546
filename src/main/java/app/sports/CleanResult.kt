/*
 * Pairs a list of records with a flag that says whether it changed.
 */
package app.sports

data class CleanResult(val records: ArrayList<Any?>, val changed: Boolean)
