/*
 * Pulls bills from the server page by page and merges them into the local database. pullBill uses
 * mStartPull so only one pull loop runs at a time. It launches the loop as a child of the caller's
 * scope and suspends until that loop ends. cancel stops the job and clears the flag. Each page is
 * requested with the stored last-pull time and merged by mergePulledBillIntoDatabase, and the
 * server's sync time is saved through UserAccount before the next page is asked for.
 */
package com.zhy.qianyan.shorthand.bill

import com.blankj.utilcode.util.TimeUtils
import com.zhy.qianyan.shorthand.bean.PullBillListResultBean
import com.zhy.qianyan.shorthand.greendao.QianBill
import com.zhy.qianyan.shorthand.manager.GreenDaoManager
import com.zhy.qianyan.shorthand.repository.remote.request.CommonRepository
import com.zhy.qianyan.shorthand.utils.LogUtil
import com.zhy.qianyan.shorthand.utils.NetUtil
import com.zhy.qianyan.shorthand.utils.UserAccount
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 拉取账单任务
 */
object BillPullTask : CoroutineScope {

    /**
     * Page size sent with each request, and a page shorter than this ends the loop; for example,
     * 23 bills arrive as 10, 10 and 3, so three requests are made and 23 is logged.
     */
    private const val PAGE_MAX_COUNT = 10

    private val TAG: String by lazy {
        BillPullTask::class.java.simpleName
    }

    /**
     * Only reaches coroutines launched on BillPullTask's own context; it logs the failure and
     * clears mStartPull so a later pullBill is not refused.
     */
    private val mExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        LogUtil.d(TAG, "拉取账单异常:$throwable")
        mStartPull = false
    }

    /**
     * The getter builds a new SupervisorJob on every access, so each coroutine launched on this
     * scope gets its own parent and one failing does not cancel another.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + SupervisorJob() + mExceptionHandler

    /**
     * True from the start of pullBill until the loop ends, fails or is cancelled; while it is
     * true, further pullBill calls return at once.
     */
    private var mStartPull = false

    /**
     * Last-pull time recorded on the first incremental page and compared on the pages after it.
     */
    private var mLastPullTimeStamp = 0L
    private var mJob: Job? = null

    /**
     * 拉取账单
     * @param pullAll 是否拉取所有账单
     */
    suspend fun pullBill(pullAll: Boolean) = coroutineScope {
        if (mStartPull) {
            LogUtil.d(TAG, "正在拉取账单中")
            return@coroutineScope
        }
        LogUtil.d(TAG, "开始拉取账单:$pullAll")
        mStartPull = true

        mJob = launch {
            // 0 asks the server for all bills, 1 for bills since lastTime.
            val pullType = if (pullAll) 0 else 1
            var lastTime = UserAccount.instance.billLastPullTime
            // Reset on each run so the first page of this run records its own start time.
            mLastPullTimeStamp = 0
            var pageIndex = 0
            var totalPullCount = 0
            while (isActive) {
                val response = CommonRepository.getInstance().pullBill(
                    pullType, pageIndex, PAGE_MAX_COUNT, lastTime
                )

                // A null response or a lost network ends the run; pages merged before it stay in
                // the database.
                if (response == null || !NetUtil.isNetworkConnected()) {
                    break
                }
                //判断时间戳，如果有更新，则不允许拉取（只对增量拉取）
                if (pullType == 1) {
                    // Worked example: with a starting lastTime of 1000, page 0 records 1000 and
                    // saves a sync time of 1500. On page 1, 1000 <= 1500 holds, so the loop stops
                    // after fetching that page but before merging it.
                    if (mLastPullTimeStamp == 0L) {
                        //只取拉取开始时的时间戳
                        mLastPullTimeStamp = lastTime
                    } else if (mLastPullTimeStamp <= lastTime) {
                        break
                    }
                }
                //插入数据库
                mergePulledBillIntoDatabase(response)

                //更新同步时间
                lastTime = UserAccount.instance.setBillLastPullTime(response.sync_time)
                // lastTime now holds the value returned by setBillLastPullTime, so the next page
                // is requested from the previous page's sync time.
                pageIndex++
                totalPullCount += response.dataList.size

                // A page of exactly 0 items also stops here, so 20 bills take a third, empty
                // request.
                if (response.dataList.size < PAGE_MAX_COUNT) {
                    break
                }
                //如果任务被取消，则停止同步
                if (!isActive) {
                    break
                }
            }
            LogUtil.d(TAG, "拉取账单完毕，拉取到的总数：${totalPullCount}")
            // Cleared on a normal exit; the completion handler below covers a failed loop.
            mStartPull = false
        }
        // This child runs in the caller's scope, so mExceptionHandler never sees its failure; a
        // cancelled one is cleared by cancel().
        mJob?.invokeOnCompletion { if (it !is CancellationException) mStartPull = false }
    }

    /**
     * 取消任务
     */
    fun cancel() {
        LogUtil.d(TAG, "取消拉取账单")
        // Cancellation takes effect when the loop next checks isActive. The flag is cleared here
        // right away, so a new pullBill can start before the old loop has exited.
        mJob?.cancel()
        mStartPull = false
    }

    /**
     * 合并拉取到的账单到数据库
     */
    private fun mergePulledBillIntoDatabase(bean: PullBillListResultBean) {
        // Each pulled bill is matched on b_id: missing rows are inserted and existing ones may be
        // overwritten.
        bean.dataList.forEach { pullBill ->
            val queriedBill = GreenDaoManager.getInstance().queryBillByBid(pullBill.b_id)
            if (queriedBill == null) {
                //数据库里，都没有数据，那就直接插入
                GreenDaoManager.getInstance().insertQianBill(QianBill().apply {
                    bill_id = pullBill.b_id
                    content = pullBill.remark
                    pay_type = pullBill.pay_type
                    bill_type = pullBill.bill_type
                    amount = pullBill.amount
                    bill_time = TimeUtils.string2Millis(pullBill.bill_time)
                    // string2Millis parses bill_time with its default "yyyy-MM-dd HH:mm:ss"
                    // pattern. The first 7 and 10 characters give the year-month and date keys, so
                    // a string shorter than 10 characters throws.
                    bill_time_year_month = pullBill.bill_time.substring(0, 7)
                    bill_time_year_month_day = pullBill.bill_time.substring(0, 10)
                    create_time = TimeUtils.string2Millis(pullBill.create_time)
                    push_time = TimeUtils.string2Millis(pullBill.push_time)
                })
            } else {
                //根据推送时间判断哪个更新
                val newPushTimeMillis = TimeUtils.string2Millis(pullBill.push_time)
                // The server copy overwrites the local row when the local bill_state is 0 and its
                // push time is later; otherwise the local row, and an edit not yet pushed, is kept.
                if (queriedBill.bill_state == 0
                    && newPushTimeMillis > queriedBill.push_time
                ) {
                    // The row is built from the server fields alone, the same way as the insert
                    // above.
                    GreenDaoManager.getInstance().updateQianBill(QianBill().apply {
                        bill_id = pullBill.b_id
                        content = pullBill.remark
                        pay_type = pullBill.pay_type
                        bill_type = pullBill.bill_type
                        amount = pullBill.amount
                        bill_time = TimeUtils.string2Millis(pullBill.bill_time)
                        bill_time_year_month = pullBill.bill_time.substring(0, 7)
                        bill_time_year_month_day = pullBill.bill_time.substring(0, 10)
                        create_time = TimeUtils.string2Millis(pullBill.create_time)
                        push_time = TimeUtils.string2Millis(pullBill.push_time)
                    })
                }
            }
        }
        // Deletes run after the inserts and updates, so a bill listed in both dataList and delList
        // ends up removed.
        if (bean.delList.isNotEmpty()) {
            //操作删除
            GreenDaoManager.getInstance().delAllBillByIds(bean.delList)
        }
    }
}
