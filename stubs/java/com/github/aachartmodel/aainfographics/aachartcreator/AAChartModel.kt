package com.github.aachartmodel.aainfographics.aachartcreator

/**
 * Stands in for AAChartCore-Kotlin's chart model (not served): the builder calls the app makes. AAChartView
 * draws pie charts from it.
 */
enum class AAChartType { Pie }

class AAChartModel {
    var chartType: AAChartType? = null
    var dataLabelsEnabled = false
    var legendEnabled = false
    var colorsTheme: Array<Any> = emptyArray()
    var series: Array<Any> = emptyArray()

    fun chartType(prop: AAChartType) = apply { chartType = prop }
    fun dataLabelsEnabled(prop: Boolean) = apply { dataLabelsEnabled = prop }
    fun legendEnabled(prop: Boolean) = apply { legendEnabled = prop }
    fun colorsTheme(prop: Array<Any>) = apply { colorsTheme = prop }
    fun series(prop: Array<Any>) = apply { series = prop }
}

class AASeriesElement {
    var data: Array<Any> = emptyArray()
    var innerSize: String? = null

    /**
     * borderWidth, size and dataLabels drop their argument and return the series unchanged,
     * whereas the library's AASeriesElement stores each value; only data and innerSize are kept.
     */
    fun borderWidth(prop: Float) = this
    fun innerSize(prop: String) = apply { innerSize = prop }
    fun size(prop: Float) = this
    fun dataLabels(prop: com.github.aachartmodel.aainfographics.aaoptionsmodel.AADataLabels) = this
    fun data(prop: Array<Any>) = apply { data = prop }
}
