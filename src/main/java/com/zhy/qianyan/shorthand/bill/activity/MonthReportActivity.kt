/*
 * Shows one month's bills grouped by bill type, as a donut chart and as a list sorted by total
 * amount, for a year and month read from the launching intent. Picking a month tab or a year in
 * the dialog updates mYear or mMonth and calls setData, which asks BillViewModel for that month's
 * bills. The billByMonthLiveData observer then groups the bills by type, fills in display fields,
 * and redraws both the chart and the list. parseIntent is called from getLayoutId, so the intent
 * values are in place only after that method runs; initView reads them for the tab index and the
 * year label.
 */
package com.zhy.qianyan.shorthand.bill.activity

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.angcyo.tablayout.DslTabLayout
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartModel
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartType
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartView
import com.github.aachartmodel.aainfographics.aachartcreator.AASeriesElement
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AADataLabels
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAStyle
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.bill.BillTypeManager
import com.zhy.qianyan.shorthand.bill.adapter.BillMonthReportAdapter
import com.zhy.qianyan.shorthand.bill.bean.BillMonthReportBean
import com.zhy.qianyan.shorthand.bill.view.PickerYearDialog
import com.zhy.qianyan.shorthand.bill.viewmodel.BillViewModel
import com.zhy.qianyan.shorthand.utils.MobClickAgentUtil
import com.zhy.qianyan.shorthand.utils.toRMB
import java.util.Calendar

class MonthReportActivity : BaseActivityKt(), PickerYearDialog.OnYearPickerSelectedListener {

    private val mViewModel: BillViewModel by viewModels()
    private val mPickerYearDialog by lazy {
        PickerYearDialog(this,this)
    }

    private var mYear  = 0
    /**
     * Holds a 1-based month (1..12); the tab strip uses the 0-based index mMonth - 1.
     */
    private var mMonth  = 0
    private val mAdapter by lazy {
        BillMonthReportAdapter()
    }

    override fun getLayoutId(): Int {
        // Reads the extras here so that mYear and mMonth are set before initView uses them.
        parseIntent()
        return R.layout.activity_month_report
    }

    /**
     * Makes the first tab selection callback only update mMonth and skip the query, because
     * initData already issues the first query.
     */
    private var mIsFirst = true

    override fun initView() {
        MobClickAgentUtil.onEvent(this, "70", "进入月度报告详情")

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }

        val tabLayout = findViewById<DslTabLayout>(R.id.tabLayout)
        // Converts the 1-based month to a 0-based tab index, so month 3 selects tab 2.
        tabLayout.tabDefaultIndex = mMonth - 1
        tabLayout.configTabLayoutConfig {
            // The first selected index plus one gives the month, so tab 11 becomes month 12.
            onSelectIndexChange = { fromIndex, selectIndexList, reselect, fromUser ->
                mMonth = selectIndexList.first() + 1
                if (mIsFirst) {
                    mIsFirst = false
                } else {
                    MobClickAgentUtil.onEvent(this@MonthReportActivity, "70", "月度报告-选择月份")
                    setData()
                }
            }
        }


        findViewById<TextView>(R.id.tvFilter).text = mYear.toString()
        findViewById<TextView>(R.id.tvFilter).setOnClickListener {
            MobClickAgentUtil.onEvent(this, "70", "月度报告-年份筛选")
            mPickerYearDialog.show()
        }

        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mAdapter
        mAdapter.setEmptyView(R.layout.empty_month_report_list)
    }

    override fun initData() {
        setData()
    }

    override fun initObserver() {
        mViewModel.billByMonthLiveData.observe(this) {

            // With no bills, a single grey slice of value 1 keeps the ring visible with labels
            // off, and the list is cleared so its empty view shows.
            if (it.isEmpty()) {
                //空状态
                val dataList = mutableListOf<Array<Any>>()
                dataList.add(arrayOf("",1))
                val colorList = mutableListOf<Any>()
                colorList.add("#F0F0F0")
                setPieChart(dataList,colorList,false)

                mAdapter.setList(listOf())
            } else {
                // Sums the bills per bill_type, so two bills of type 5 with amounts 10 and 25
                // become one bean with size 2 and amount 35.
                val tempMap = hashMapOf<Int, BillMonthReportBean>()
                for (bill in it) {
                    if (tempMap.keys.contains(bill.bill_type)) {
                        val item = tempMap[bill.bill_type]!!
                        item.size += 1
                        item.amount += bill.amount
                    } else {
                        tempMap[bill.bill_type] = BillMonthReportBean(bill.bill_type,1,bill.amount,"",0,"","")
                    }
                }

                //饼状图
                val dataList = mutableListOf<Array<Any>>()
                val colorList = mutableListOf<Any>()
                // Both lists are filled in the same loop over this list, so the n-th colour lines
                // up with the n-th slice.
                val reportBeanList = tempMap.values.toList()
                for (e in reportBeanList) {
                    // Sets the name and backColor before they are read on the next lines.
                    setBillMonthReportBean(e)
                    colorList.add(e.backColor)
                    val title = "${e.name} ${e.amount.toRMB()}"
                    dataList.add(arrayOf(title , e.amount))
                }
                setPieChart(dataList, colorList)

                //列表
                mAdapter.setList(reportBeanList.sortedWith { o1, o2 ->
                    o2.amount.compareTo(o1.amount)
                })
            }
        }
    }

    /**
     * Results arrive asynchronously through the billByMonthLiveData observer in initObserver, not
     * as a return value.
     */
    private fun setData() {
        mViewModel.queryBillByMonth(mYear, mMonth)
    }

    private fun parseIntent() {
        // Falls back to the current year and month; Calendar.MONTH is 0-based, hence the +1 for
        // the month.
        mYear = intent.getIntExtra(KEY_YEAR, Calendar.getInstance().get(Calendar.YEAR))
        mMonth = intent.getIntExtra(KEY_MONTH, Calendar.getInstance().get(Calendar.MONTH) + 1)
    }

    /**
     * Draws a donut chart with a 57% inner hole, no legend and no chart-level labels;
     * showDataLabels switches the per-slice labels, which the empty state turns off.
     */
    private fun setPieChart(dataList: MutableList<Array<Any>>, colorList: MutableList<Any>, showDataLabels: Boolean=true) {
        val aaChartModel = AAChartModel()
            .chartType(AAChartType.Pie)
            .dataLabelsEnabled(false)
            .legendEnabled(false)
            .colorsTheme(colorList.toTypedArray())
            .series(
                arrayOf(
                    AASeriesElement()
                        .borderWidth(0f)
                        .innerSize("57%")
                        .size(140f)
                        .dataLabels(
                            AADataLabels()
                                .enabled(showDataLabels)
                                .distance(12f)
                                .style(AAStyle().color("#666666"))
                        )
                        .data(dataList.toTypedArray())
                )
            )
        findViewById<AAChartView>(R.id.pieChart).aa_drawChartWithChartModel(aaChartModel)
    }

    /**
     * Falls back to "其他", grey and the "other" icon when the type id is unknown. A colour without
     * a leading '#' gets one, so "FF8800" becomes "#FF8800". A non-empty icon_url wins, and
     * icon_res is used only when there is no URL and it is non-zero.
     */
    private fun setBillMonthReportBean(bean: BillMonthReportBean) {
        val billType = BillTypeManager.INSTANCE.queryBillTypeByTypeId(bean.billTypeId)

        var name = "其他"
        var backColor = "#888888"
        var iconUrl = ""
        var iconRes = R.drawable.ic_classification_other
        if (billType!=null) {
            name = billType.type_name
            if(!billType.back_color.isNullOrEmpty()) {
                if(billType.back_color.startsWith("#")) {
                    backColor = billType.back_color
                }else{
                    backColor = "#${billType.back_color}"
                }
            }
            if (!billType.icon_url.isNullOrEmpty()) {
                iconUrl = billType.icon_url
            } else {
                if(billType.icon_res != 0) {
                    iconRes = billType.icon_res
                }
            }
        }

        bean.name = name
        bean.iconUrl = iconUrl
        bean.iconRes = iconRes
        bean.backColor = backColor
    }

    /**
     * Keeps the current month, updates the year label and queries again.
     */
    override fun onYearSelected(year: Int) {
        mYear = year
        findViewById<TextView>(R.id.tvFilter).text = mYear.toString()
        setData()
    }

    companion object {
        private const val KEY_YEAR = "key_year"
        private const val KEY_MONTH = "key_month"
        /**
         * Passes year and a 1-based month, which parseIntent reads back under the same keys.
         */
        fun start(context: Context, year: Int, month: Int) {
            val intent = Intent(context, MonthReportActivity::class.java)
            intent.putExtra(KEY_YEAR, year)
            intent.putExtra(KEY_MONTH, month)
            context.startActivity(intent)
        }
    }
}
