/*
 * Handles the second step of account closing: the user picks reasons from a two-column grid and
 * may also type a note, then continues to CloseAccountVerifyActivity. initData fills the adapter
 * with six fixed reasons, ids 1 to 6, and each item tap flips that bean's choose flag in place.
 * verify() is the single rule behind both the button artwork and the continue action. Item taps
 * and text changes both re-run verify to swap the bottom image. The bottom click gathers the
 * chosen ids and the trimmed note, passes them on, and finishes this screen.
 */
package com.zhy.qianyan.shorthand.owncenter.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.owncenter.adapter.CloseAccountReasonAdapter
import com.zhy.qianyan.shorthand.owncenter.bean.CloseAccountReasonBean
import com.zhy.qianyan.shorthand.utils.ScreenUtils
import com.zhy.qianyan.shorthand.utils.ToastUtil
import com.zhy.qianyan.shorthand.view.CustomTitleBar
import com.blankj.utilcode.util.ConvertUtils

class CloseAccountReasonActivity : BaseActivityKt() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, CloseAccountReasonActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_close_account_reason

    /**
     * The adapter is created on first use, and the same instance serves initView, initData and
     * verify.
     */
    private val mAdapter by lazy { CloseAccountReasonAdapter() }

    override fun initView() {
        findViewById<CustomTitleBar>(R.id.toolbar).apply {
            setTitle("注销原因")
            setOnTitleBarClickListener({
                finish()
            })
        }
        // init rv
        findViewById<RecyclerView>(R.id.rv).apply {
            // Two columns lay the six reasons out in three rows.
            layoutManager = GridLayoutManager(this@CloseAccountReasonActivity, 2)
            adapter = mAdapter
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            val bean = mAdapter.data[position]
            // The tap mutates the bean held in the adapter's list, then redraws only that cell.
            bean.choose = !bean.choose
            mAdapter.notifyItemChanged(position)
            // 修改图片
            if (verify()) {
                // Enabled art shows while verify passes; e.g. deselecting the last reason while
                // the note is empty switches back to disabled art.
                findViewById<ImageView>(R.id.ivBottom)
                    .setImageResource(R.mipmap.bg_close_account_reason_btn_enable)
            } else {
                findViewById<ImageView>(R.id.ivBottom)
                    .setImageResource(R.mipmap.bg_close_account_reason_btn_disable)
            }
        }
        // 底部按钮
        val ivBottomW = ScreenUtils.getScreenWidth(this) - ConvertUtils.dp2px(32f)
        ScreenUtils.setViewWidth(findViewById(R.id.ivBottom), ivBottomW)
        // The button is sized as on the agreement screen: screen width minus 32dp, with the height
        // a fixed fraction of that width.
        ScreenUtils.setViewHeight(
            findViewById(R.id.ivBottom),
            (ivBottomW * 0.11890244f).toInt()
        )
        // 输入框
        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The check runs on every keystroke so the button art follows the note, and a note of
            // only spaces counts as empty because verify trims it.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (verify()) {
                    findViewById<ImageView>(R.id.ivBottom)
                        .setImageResource(R.mipmap.bg_close_account_reason_btn_enable)
                } else {
                    findViewById<ImageView>(R.id.ivBottom)
                        .setImageResource(R.mipmap.bg_close_account_reason_btn_disable)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        findViewById<ImageView>(R.id.ivBottom).setOnClickListener {
            if (verify()) {
                // The ids keep adapter order, e.g. ticking reasons 2 and 5 gives [2, 5], and the
                // array can be empty when only a note was typed.
                val result = mAdapter.data.filter { it.choose }
                val ids = result.map { it.id }.toIntArray()
                // The note is trimmed and can be empty when only reasons were chosen.
                val msg = findViewById<EditText>(R.id.etContent).text.toString().trim()
                // go verify
                CloseAccountVerifyActivity.start(this, ids, msg)
                // Finishing here means pressing back on the verification screen skips this screen.
                finish()
            } else {
                ToastUtil.showShort(this, "请记得选择注销原因哦~")
            }
        }
    }

    /**
     * The reason list is fixed; only the ids are passed on, and the text just labels the cells.
     */
    override fun initData() {
        val data = arrayListOf<CloseAccountReasonBean>()
        data.add(CloseAccountReasonBean().apply {
            id = 1
            msg = "不好玩/不适合我"
        })
        data.add(CloseAccountReasonBean().apply {
            id = 2
            msg = "未达成我的预期"
        })
        data.add(CloseAccountReasonBean().apply {
            id = 3
            msg = "个人原因"
        })
        data.add(CloseAccountReasonBean().apply {
            id = 4
            msg = "用户质量问题"
        })
        data.add(CloseAccountReasonBean().apply {
            id = 5
            msg = "产品性能问题"
        })
        data.add(CloseAccountReasonBean().apply {
            id = 6
            msg = "重新注册/换绑手机"
        })
        // setList replaces the adapter's data with these six beans, and verify and the click
        // handlers read from that list.
        mAdapter.setList(data)
    }

    /**
     * 不为空 返回true
     */
    private fun verify(): Boolean {
        // Any chosen bean sets the flag, and the loop always visits every item.
        var selectReason = false
        mAdapter.data.forEach {
            if (it.choose) {
                selectReason = true
            }
        }
        val msg = findViewById<EditText>(R.id.etContent).text.toString().trim()
        // Either condition alone is enough: no reasons with a note of " hi " passes, while no
        // reasons with a note of "   " fails.
        return selectReason || msg.isNotEmpty()
    }

}
