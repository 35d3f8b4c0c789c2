/*
 * Screen for entering a new bill or editing an existing one, chosen by the bill id extra, where an
 * empty id means a new bill. initView loads the bill or the defaults, fills the binding, and wires
 * the type grid and the time picker, whose callback updates mTime. saveBill checks the amount and
 * type and hands them to BillViewModel. The screen closes only when saveBillSuccessLiveData emits.
 * These steps share mTime, mBillType and the isSelected flags on mBillTypeList.
 */
package com.zhy.qianyan.shorthand.bill.activity

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.bill.BillManager
import com.zhy.qianyan.shorthand.bill.BillTypeManager
import com.zhy.qianyan.shorthand.bill.view.PickerDetailDateDialog
import com.zhy.qianyan.shorthand.bill.viewmodel.BillViewModel
import com.zhy.qianyan.shorthand.databinding.ActivityEditBillBinding
import com.zhy.qianyan.shorthand.greendao.QianBillType
import com.zhy.qianyan.shorthand.utils.ToastUtil
import com.zhy.qianyan.shorthand.utils.toRMB
import android.widget.EditText
import android.view.View
import java.util.Calendar

/**
 * 记一笔 / 编辑账单
 *
 * billId 为空时新建账单
 */
class EditBillActivity : BaseActivityKt(), PickerDetailDateDialog.OnDetailDatePickerSelectedListener {
    companion object {
        private const val KEY_BILL_ID = "key_bill_id"

        /**
         * The default empty id opens the screen for a new bill, and a missing extra is read back
         * as empty too.
         */
        fun start(context: Context, billId: String = "") {
            val intent = Intent(context, EditBillActivity::class.java)
            intent.putExtra(KEY_BILL_ID, billId)
            context.startActivity(intent)
        }
    }

    private val mViewModel by viewModels<BillViewModel>()

    private var mDataBinding: ActivityEditBillBinding? = null

    private var mBillId = ""
    private var mTime = System.currentTimeMillis()
    private var mBillType: QianBillType? = null

    /**
     * Queried once on first use. The same objects are reused throughout, so their isSelected flags
     * carry the grid's selection.
     */
    private val mBillTypeList by lazy { BillTypeManager.INSTANCE.queryAllQianBillType() }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_bill
    }

    override fun initView() {
        mBillId = intent.getStringExtra(KEY_BILL_ID) ?: ""
        mDataBinding = DataBindingUtil.bind(rootView)
        mDataBinding?.lifecycleOwner = this

        mDataBinding?.toolbar?.run {
            setTitle(if (mBillId.isEmpty()) "记一笔" else "编辑账单")
            setMenuName("保存")
            setOnTitleBarClickListener({ finish() }, { saveBill() })
        }

        // 编辑时读出原账单，新建时默认第一个类目
        val bill = if (mBillId.isEmpty()) null else BillManager.getInstance().queryBillByBid(mBillId)
        if (bill != null) {
            mTime = bill.bill_time
            // Types are matched as text: bill_type is turned into a string and compared with
            // typeId. If none matches, mBillType stays null and saveBill later returns without
            // saving.
            mBillType = mBillTypeList.firstOrNull { it.typeId == bill.bill_type.toString() }
            mDataBinding?.etAmount?.setText(bill.amount.toRMB())
            findViewById<EditText>(R.id.etRemark).setText(bill.content)
        } else {
            mBillType = mBillTypeList.firstOrNull()
        }
        // Clears every flag except the chosen type's, so only one cell shows as selected.
        mBillTypeList.forEach { it.isSelected = it == mBillType }
        mDataBinding?.time = mTime
        mDataBinding?.billType = mBillType

        val pager = mDataBinding?.gridViewPager
        // Ten items per page, with the pager's five columns, gives two rows per page.
        pager?.setPageSize(10)
            ?.setGridItemClickListener { pageIndex, position ->
                mBillType?.isSelected = false
                mBillType = mBillTypeList[position]
                mBillType?.isSelected = true
                mDataBinding?.billType = mBillType
                // Rebuilds the pages so the new isSelected flags show, and passes pageIndex so the
                // user stays on the page just tapped.
                pager.init(pageIndex, mBillTypeList)
            }
            ?.init(0, mBillTypeList)

        findViewById<View>(R.id.clTime).setOnClickListener {
            PickerDetailDateDialog(this, this).show()
        }
    }

    override fun initObserver() {
        mViewModel.saveBillSuccessLiveData.observe(this) {
            finish()
        }
    }

    override fun onDetailDateSelected(year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        val calendar = Calendar.getInstance()
        // The dialog's month starts at 1 and Calendar's starts at 0, so month 1 is stored as 0.
        // Seconds and milliseconds are zeroed so the time is a whole minute.
        calendar.set(year, month - 1, day, hour, minute, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        mTime = calendar.timeInMillis
        mDataBinding?.time = mTime
    }

    private fun saveBill() {
        val amountText = mDataBinding?.etAmount?.text.toString().trim()
        val amount = try {
            // Text for which toRMB throws NumberFormatException counts as 0, and the check below
            // rejects it with the same message as an empty field.
            amountText.toRMB()
        } catch (e: NumberFormatException) {
            0L
        }
        if (amount <= 0L) {
            ToastUtil.showShort(this, "请输入金额")
            return
        }
        val billType = mBillType ?: return
        val content = findViewById<EditText>(R.id.etRemark).text.toString().trim()
        // typeId is parsed as an Int here. mBillId is passed as it is, which is empty for a new
        // bill.
        mViewModel.saveBillToLocal(mBillId, content, billType.typeId.toInt(), amount, mTime)
    }
}
