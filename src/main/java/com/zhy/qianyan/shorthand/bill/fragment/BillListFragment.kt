/*
 * Shows one month of bills in a list whose header filters by month and bill type, and sends the
 * user on to record, report, edit and delete actions. initView inflates the header, binds it to
 * the fragment's BillViewModel and wires the header controls through initHeaderView, which also
 * sets the current month as the default filter. The filter state in mDate and mType feeds setData,
 * which asks the view model to query. The two LiveData observers push daily totals and the bill
 * list into the adapter. Picker callbacks and bus events change the filter or call setData again,
 * so the list follows the current filter.
 */
package com.zhy.qianyan.shorthand.bill.fragment

import android.view.LayoutInflater
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.bill.BillManager
import com.zhy.qianyan.shorthand.bill.BillTypeManager
import com.zhy.qianyan.shorthand.bill.activity.EditBillActivity
import com.zhy.qianyan.shorthand.bill.activity.MonthReportActivity
import com.zhy.qianyan.shorthand.bill.adapter.BillListAdapter
import com.zhy.qianyan.shorthand.bill.view.BillDetailDialog
import com.zhy.qianyan.shorthand.bill.view.PickerDateDialog
import com.zhy.qianyan.shorthand.bill.view.PickerTypeDialog
import com.zhy.qianyan.shorthand.bill.viewmodel.BillViewModel
import com.zhy.qianyan.shorthand.databinding.HeaderBillListBinding
import com.zhy.qianyan.shorthand.fragment.BaseFragmentKt
import com.zhy.qianyan.shorthand.greendao.QianBill
import com.zhy.qianyan.shorthand.greendao.QianBillType
import com.zhy.qianyan.shorthand.utils.getMonthOrDayStr
import com.zhy.qianyan.shorthand.utils.MobClickAgentUtil
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import com.zhy.qianyan.shorthand.view.CustomDialog
import java.util.Calendar

class BillListFragment : BaseFragmentKt(),
    PickerDateDialog.OnDatePickerSelectedListener,
    PickerTypeDialog.OnTypePickerSelectedListener,
    BillDetailDialog.OnBillDetailListener {

    private val mAdapter by lazy { BillListAdapter() }

    private val mViewModel by viewModels<BillViewModel>()

    private var mDataBinding: HeaderBillListBinding? = null

    private val mPickerDateDialog by lazy { PickerDateDialog(requireContext(), this) }
    private val mPickerTypeDialog by lazy { PickerTypeDialog(requireContext(), this) }
    private val mBillDetailDialog by lazy { BillDetailDialog(requireActivity(), this) }

    /**
     * Month key for the query, made by filterDate from the year, a hyphen and the text
     * getMonthOrDayStr returns for the month. It stays empty until filterDate runs.
     */
    private var mDate = ""
    /**
     * Null means no type filter, and setData then sends an empty type id.
     */
    private var mType: QianBillType? = null

    private var mClDate: ConstraintLayout? = null
    private var mClType: ConstraintLayout? = null
    private var mBtnRecord: Button? = null
    private var mClReport: ConstraintLayout? = null

    /**
     * Kept as numbers so the month report opens on the filtered month; mMonth is 1-based.
     */
    private var mYear = 0
    private var mMonth = 0

    /**
     * Loaded once, when the type picker first opens, so types added later are missing until a new
     * fragment instance is made.
     */
    private val mBillTypeList by lazy { BillTypeManager.INSTANCE.queryAllQianBillType() }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bill_list
    }

    override fun initView() {
        MobClickAgentUtil.onEvent(requireContext(), "70", "记账-进入记账列表页")

        // Inflated without a parent because the adapter attaches it as a header view.
        val headerViewFilter = layoutInflater.inflate(R.layout.header_bill_list, null)
        mDataBinding = DataBindingUtil.bind(headerViewFilter)
        mDataBinding?.lifecycleOwner = this@BillListFragment
        mDataBinding?.viewModel = mViewModel
        mDataBinding?.billType = null
        initHeaderView()

        // view!! requires initView to run after the fragment's view exists, or it throws.
        val rv = view!!.findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = mAdapter

        mAdapter.apply {
            addHeaderView(headerViewFilter)
            setEmptyView(R.layout.empty_bill_list)
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.footer_diary_list, null)
            setFooterView(view)
            // Keeps the header and its filters on screen when the empty view shows, so the user
            // can still switch month or type.
            headerWithEmptyEnable = true

            setOnItemClickListener { adapter, _, position ->
                MobClickAgentUtil.onEvent(requireContext(), "70", "账单列表-点击账单")

                // The tapped item is cast to QianBill and opens the detail dialog, whose edit and
                // delete buttons call back into onEdit and onDelete.
                mBillDetailDialog.show(adapter.data[position] as QianBill)
            }
        }
    }

    override fun initData() {
        setData()
    }

    override fun initObserver() {
        mViewModel.dailyExpenditureLiveData.observe(this) {
            mAdapter.setTotal(it as HashMap<String, String>)
        }

        mViewModel.dataLiveData.observe(this) {
            mAdapter.setList(it)
        }
    }

    override fun rxCall(event: RxBusEvent) {
        // Code 3001 only clears the type filter and does not query again. The other listed codes
        // re-run the query with the filter that is already set.
        when(event.what) {
            3001 -> {
                filterType(null)
            }
            3002,
            3003,
            3004,
            3005,
            3007,
            3008 -> {
                setData()
            }
        }
    }

    private fun initHeaderView() {
        mClDate = mDataBinding?.root?.findViewById(R.id.clDate)
        mClType = mDataBinding?.root?.findViewById(R.id.clType)
        mBtnRecord = mDataBinding?.root?.findViewById(R.id.btnRecord)
        mClReport = mDataBinding?.root?.findViewById(R.id.clReport)

        mClDate?.setOnClickListener {
            MobClickAgentUtil.onEvent(requireContext(), "70", "点击-日期筛选")
            mPickerDateDialog.show()
        }

        mClType?.setOnClickListener {
            MobClickAgentUtil.onEvent(requireContext(), "70", "点击-类目筛选")
            mPickerTypeDialog.show(mBillTypeList)
        }

        mBtnRecord?.setOnClickListener {
            MobClickAgentUtil.onEvent(requireContext(), "70", "点击-记一笔")
            EditBillActivity.start(requireActivity())
        }

        mClReport?.setOnClickListener {
            MobClickAgentUtil.onEvent(requireContext(), "70", "点击-月度报告")
            MonthReportActivity.start(requireContext(), mYear, mMonth)
        }

        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from zero, so March reads as 2 and becomes 3 here.
        val month = calendar.get(Calendar.MONTH) + 1
        filterDate(year, month)
    }

    private fun setData() {
        // With no type selected this queries the month in mDate with an empty type id.
        mViewModel.queryBillByMonthAndType(mDate, mType?.typeId ?: "")
    }

    private fun filterDate(year: Int, month: Int) {
        mYear = year
        mMonth = month
        mDate = "$year-" + month.getMonthOrDayStr()
        // The header shows the same month with the 年 and 月 units, while mDate holds the form the
        // query uses.
        mDataBinding?.date = "${year}年" + month.getMonthOrDayStr() + "月"
    }

    private fun filterType(billType: QianBillType?) {
        mType = billType
        mDataBinding?.billType = billType
    }

    /**
     * Date picker callback: update the filter first so setData reads the new mDate.
     */
    override fun onDateSelected(year: Int, month: Int) {
        filterDate(year, month)
        setData()
    }

    /**
     * A null billType from the picker clears the type filter before the list is queried again.
     */
    override fun onTypeSelected(billType: QianBillType?) {
        filterType(billType)
        setData()
    }

    override fun onEdit(billId: String) {
        EditBillActivity.start(requireActivity(), billId)
    }

    /**
     * Asks for confirmation before deleting. On confirm, the detail dialog is closed and the bill
     * is deleted through BillManager. Cancel leaves the bill in place.
     */
    override fun onDelete(billId: String) {
        CustomDialog.showDialog(
            requireContext(),
            R.string.delete_bill_hint,
            R.string.confirm2,
            R.string.cancel2,
            false,
            object : CustomDialog.DialogListener {
                override fun onPositiveListener() {
                    MobClickAgentUtil.onEvent(activity, "71", "删除成功")
                    mBillDetailDialog.close()
                    BillManager.getInstance().deleteBill(billId)
                }

                override fun onNegativeListener() {

                }
            }
        )
    }
}
