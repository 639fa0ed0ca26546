/*
 * Makes both fading-edge strength getters return 0, so this NestedScrollView draws no edge fade at
 * either end, whatever the scroll position or fading-edge attributes.
 */
package com.albevo.wave_iptv.tvmywave.sports

import android.content.Context
import android.util.AttributeSet

import androidx.core.widget.NestedScrollView

import kotlin.jvm.JvmOverloads

/**
 * İçeriğin üst/alt kısmında beliren sistem "şerit" gölgesini kaldırır.
 */
class SportsSettingsScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
) : NestedScrollView(context, attrs, 0) {

    override fun getTopFadingEdgeStrength(): Float = 0f

    override fun getBottomFadingEdgeStrength(): Float = 0f
}
