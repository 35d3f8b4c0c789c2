/*
 * Hosts a two-page content screen in a ViewPager2 tied to a DslTabLayout: the diary list at index
 * 0 and the bill list at index 1. It also has a cloud menu that shows how many bills are not yet
 * synced. setBillCloud reads that count from BillManager, and the menu is only visible while the
 * bill page is selected and the count is above zero. Tapping the menu runs network and account
 * checks, then either opens BillCloudDialog or calls BillPushTask.pushBill. Bus events in rxCall
 * then move the icon through its uploading, uploaded and reset states, using the shared mPage,
 * mIsBillUploading and mUnSyncedBillNum.
 */
package com.zhy.qianyan.shorthand.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.bill.BillManager
import com.zhy.qianyan.shorthand.bill.BillPushTask
import com.zhy.qianyan.shorthand.bill.fragment.BillListFragment
import com.zhy.qianyan.shorthand.bill.view.BillCloudDialog
import com.zhy.qianyan.shorthand.diary.fragment.DiaryListFragment
import com.zhy.qianyan.shorthand.fragment.BaseFragmentKt
import com.zhy.qianyan.shorthand.login.activity.LoginActivity
import com.zhy.qianyan.shorthand.utils.MobClickAgentUtil
import com.zhy.qianyan.shorthand.utils.NetUtil
import com.zhy.qianyan.shorthand.utils.ToastUtil
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent

/**
 * 内容列表页
 *
 * 1.日记内容
 * 2.账单内容
 */
class ContentListActivity : BaseActivityKt() {

    companion object {
        const val KEY_PAGE = "key_page"
        /**
         * The page value is the tab and pager index read back by parseIntent: 0 opens the diary
         * list and 1 the bill list, following the order of mFragments.
         */
        fun start(context: Context, page: Int) {
            val intent = Intent(context, ContentListActivity::class.java)
            intent.putExtra(KEY_PAGE, page)
            context.startActivity(intent)
        }
    }

    private var mBillUploadingAnim: AnimationDrawable? = null
    /**
     * Set by event 3006 and cleared by 3007 or 3008; while it is true, menu clicks do nothing and
     * events 3002 to 3005 leave the badge alone.
     */
    private var mIsBillUploading = false
    /**
     * Last count read from BillManager; it decides menu visibility on page changes, is passed to
     * BillCloudDialog, and is zeroed after a completed upload.
     */
    private var mUnSyncedBillNum: Int = 0
    /**
     * The -1 start value is replaced by parseIntent, which gives 0 (the diary page) when the extra
     * is missing.
     */
    private var mPage = -1
    /**
     * Positions here must match the tab order, since Adapter hands out these same instances by
     * index.
     */
    private val mFragments = arrayOf<BaseFragmentKt>(
        DiaryListFragment(),
        BillListFragment()
    )
    private val mHandler = Handler()
    /**
     * Posted with a 3000 ms delay after an upload finishes, so the uploaded icon stays visible
     * briefly before the menu disappears.
     */
    private val mHiddenBillMenuRunnable = Runnable {
        findViewById<ConstraintLayout>(R.id.clMenu).visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        // initView reads mPage as the default tab, so the intent has to be parsed before initView
        // runs.
        parseIntent()
        return R.layout.activity_content_list
    }

    override fun initView() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }

        findViewById<ViewPager2>(R.id.vp).adapter = Adapter(this)

        findViewById<DslTabLayout>(R.id.tabLayout).run {
            tabDefaultIndex = mPage
            setupViewPager(object : ViewPager2Delegate(
                this@ContentListActivity.findViewById(R.id.vp),
                this@ContentListActivity.findViewById(R.id.tabLayout)
            ) {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    mPage = position
                    // For example, with 4 unsynced bills, selecting position 1 shows the menu and
                    // returning to position 0 hides it; with 0 unsynced bills it stays hidden on
                    // both pages.
                    this@ContentListActivity.findViewById<ConstraintLayout>(R.id.clMenu).visibility =
                        if (mPage == 1 && mUnSyncedBillNum > 0) View.VISIBLE else View.GONE
                }
            })
        }
    }

    override fun initData() {
        setBillCloud()
    }

    override fun setListener() {
        findViewById<ConstraintLayout>(R.id.clMenu).setOnClickListener {
            if (mIsBillUploading) {
                return@setOnClickListener
            }
            MobClickAgentUtil.onEvent(this, "70", "点击-右上角云存储按图标")
            if (!NetUtil.isNetworkConnected()) {
                ToastUtil.showShort(this, "网络好像出小差了哦~")
                return@setOnClickListener
            }
            if (UserAccount.instance.isAnonymousAccount) {
                LoginActivity.start(this)
                return@setOnClickListener
            }
            // Expired accounts get a dialog that receives the unsynced count; only accounts that
            // are not expired push directly.
            if (UserAccount.instance.isExpired) {
                MobClickAgentUtil.onEvent(this,"70","云存储-提示")
                BillCloudDialog(this, mUnSyncedBillNum).show()
            } else {
                BillPushTask.pushBill()
            }
        }
    }

    override fun rxCall(event: RxBusEvent) {
        when (event.what) {
            3002,
            3003,
            3004,
            3005 -> {
                // Refreshing is skipped during an upload so the count badge does not replace the
                // running animation.
                runOnUiThread {
                    if (!mIsBillUploading) {
                        setBillCloud()
                    }
                }
            }
            3006 -> {
                // The flag is set before the UI work is queued, so any refresh block that runs
                // afterwards already sees the upload as running.
                mIsBillUploading = true
                runOnUiThread {
                    findViewById<ImageView>(R.id.ivBillCloud).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivBillCloudState).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvNotUploaded).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivBillCloudState).setBackgroundResource(R.drawable.anim_bill_cloud_uploading)
                    mBillUploadingAnim =
                        findViewById<ImageView>(R.id.ivBillCloudState).background as AnimationDrawable
                    mBillUploadingAnim?.start()
                }
            }
            3007 -> {
                // Only acts when an upload was flagged, so a 3007 without a preceding 3006 changes
                // nothing.
                if (mIsBillUploading) {
                    mIsBillUploading = false
                    runOnUiThread {
                        findViewById<ImageView>(R.id.ivBillCloud).visibility = View.GONE
                        findViewById<ImageView>(R.id.ivBillCloudState).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvNotUploaded).visibility = View.GONE
                        mBillUploadingAnim?.stop()
                        findViewById<ImageView>(R.id.ivBillCloudState).setBackgroundResource(R.mipmap.ic_cloud_uploaded)
                        mUnSyncedBillNum = 0
                        mHandler.postDelayed(mHiddenBillMenuRunnable, 3000)
                    }
                }
            }
            3008 -> {
                mIsBillUploading = false
                runOnUiThread {
                    mBillUploadingAnim?.stop()
                    setBillCloud()
                }
            }
        }
    }

    override fun onDestroy() {
        // Drops the pending hide runnable so it cannot touch views after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun parseIntent() {
        mPage = intent.getIntExtra(KEY_PAGE, 0)
    }

    private fun setBillCloud() {
        mUnSyncedBillNum = BillManager.getInstance().getUnSyncedBillNum()
        // Badge views are updated on either page, but the menu itself is only shown or hidden
        // while the bill page is current; on page 0 it is left to onPageSelected to apply the
        // count later.
        if (mUnSyncedBillNum > 0) {
            if (mPage == 1) {
                findViewById<ConstraintLayout>(R.id.clMenu).visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.ivBillCloud).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivBillCloudState).visibility = View.GONE
            findViewById<TextView>(R.id.tvNotUploaded).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvNotUploaded).text = "$mUnSyncedBillNum"
        } else {
            if (mPage == 1) {
                findViewById<ConstraintLayout>(R.id.clMenu).visibility = View.GONE
            }
        }
    }

    /**
     * Serves the prebuilt fragments from mFragments by position instead of creating new ones, so
     * the item count is always 2.
     */
    inner class Adapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
        override fun getItemCount(): Int {
            return mFragments.size
        }

        override fun createFragment(position: Int): Fragment {
            return mFragments[position]
        }

    }
}
