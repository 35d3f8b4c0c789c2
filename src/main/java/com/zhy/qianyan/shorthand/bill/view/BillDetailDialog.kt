/*
 * Shows one bill's details in a bottom sheet and passes edit and delete actions back to the caller
 * through OnBillDetailListener. Each show() builds a new sheet and binding and stores them in
 * fields, so close() can dismiss the sheet from outside. Edit dismisses the sheet itself, but
 * delete leaves it open, so the caller decides when to call close().
 */
package com.zhy.qianyan.shorthand.bill.view

import android.app.Activity
import android.graphics.Point
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.bill.BillTypeManager
import com.zhy.qianyan.shorthand.databinding.DialogBillDetailBinding
import com.zhy.qianyan.shorthand.greendao.QianBill
import com.zhy.qianyan.shorthand.utils.MobClickAgentUtil
import com.zhy.qianyan.shorthand.utils.toRMB
import com.zhy.qianyan.shorthand.view.CustomBottomSheetDialog

class BillDetailDialog(private val activity: Activity, private val listener: OnBillDetailListener) {
    private var mDialog: CustomBottomSheetDialog? = null

    private var mDataBinding: DialogBillDetailBinding? = null

    fun show(bill: QianBill) {
        MobClickAgentUtil.onEvent(activity, "71", "进入账单详情")

        // This field is replaced on every call, so close() only reaches the sheet shown most
        // recently.
        mDialog = CustomBottomSheetDialog(activity)

        //  设置dialog高度的百分比
        val display = activity.windowManager.defaultDisplay
        val point = Point()
        display.getRealSize(point)
        // The peek height is 70% of the full physical screen height; for example, 2400 px gives
        // 1680 px.
        val peekHeight = ((point.y * 0.7).toInt())
        val bottomSheetBehavior: BottomSheetBehavior<FrameLayout>? = mDialog?.behavior
        bottomSheetBehavior?.peekHeight = peekHeight

        val contentView = LayoutInflater.from(activity).inflate(
            R.layout.dialog_bill_detail,
            null
        )
        // The binding fills in the bill and its looked-up type, and the view is bound before it
        // becomes the sheet's content.
        mDataBinding = DataBindingUtil.bind(contentView)
        mDataBinding?.setBill(bill)
        mDataBinding?.setBillType(BillTypeManager.INSTANCE.queryBillTypeByTypeId(bill.bill_type))
        mDialog?.setContentView(contentView)

        // These lookups must run after setContentView, because the sheet has no such views before
        // it. A pay_type of 0 counts as an expense with a minus sign, and any other value as
        // income with a plus sign.
        mDialog?.findViewById<TextView>(R.id.tvAmount)?.text = "${if (bill.pay_type == 0) "-" else "+"}${bill.amount.toRMB()}"
        mDialog?.findViewById<TextView>(R.id.tvPayType)?.text = if (bill.pay_type == 0) "支出" else "收入"

        mDialog?.findViewById<ImageView>(R.id.ivClose)?.setOnClickListener {
            mDialog?.dismiss()
        }

        mDialog?.findViewById<Button>(R.id.btnEdit)?.setOnClickListener {
            MobClickAgentUtil.onEvent(activity, "71", "点击-编辑")

            listener.onEdit(bill.bill_id)
            mDialog?.dismiss()
        }

        mDialog?.findViewById<Button>(R.id.btnDelete)?.setOnClickListener {
            MobClickAgentUtil.onEvent(activity, "71", "点击-删除")

            listener.onDelete(bill.bill_id)
        }

        mDialog?.show()
    }

    fun close() {
        mDialog?.dismiss()
    }

    interface OnBillDetailListener {
        fun onEdit(billId: String)
        fun onDelete(billId: String)
    }
}
