package app.epg3

import android.widget.Button
import android.widget.TextView

/**
 * Holds references to views in a metric card.
 */
data class MetricCardViews(
    val title: TextView,
    val value: TextView,
    val label: TextView,
    val action: Button?
)
