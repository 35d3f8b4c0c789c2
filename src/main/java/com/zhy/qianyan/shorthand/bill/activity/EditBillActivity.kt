package com.zhy.qianyan.shorthand.bill.activity

import android.content.Context
import android.content.Intent
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt

/**
 * 记一笔 / 编辑账单
 *
 * billId 为空时新建账单
 */
class EditBillActivity : BaseActivityKt() {
    companion object {
        private const val KEY_BILL_ID = "key_bill_id"

        fun start(context: Context, billId: String = "") {
            val intent = Intent(context, EditBillActivity::class.java)
            intent.putExtra(KEY_BILL_ID, billId)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_bill
    }

    override fun initView() {
    }
}
