package com.github.aachartmodel.aainfographics.aaoptionsmodel

/** Stands in for AAChartCore-Kotlin's data-label and style options (not served): builder calls only. */
class AADataLabels {
    fun enabled(prop: Boolean) = this
    fun distance(prop: Float) = this
    fun style(prop: AAStyle) = this
}

class AAStyle {
    fun color(prop: String) = this
}
