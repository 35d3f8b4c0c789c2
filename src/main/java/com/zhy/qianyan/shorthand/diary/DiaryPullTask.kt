/*
 * Pulls diaries from the server page by page and merges them into the local database, one pull at
 * a time. pullDiary sets a shared busy flag and launches a job that, for each page, requests it,
 * merges it and advances the stored cursor, then posts event 4008 when the loop ends. The handler
 * and cancel also clear the flag, so a later pull can start.
 */
package com.zhy.qianyan.shorthand.diary

import com.zhy.qianyan.shorthand.bean.PullDiaryResultBean
import com.zhy.qianyan.shorthand.greendao.QianNote
import com.zhy.qianyan.shorthand.manager.GreenDaoManager
import com.zhy.qianyan.shorthand.repository.remote.request.CommonRepository
import com.zhy.qianyan.shorthand.utils.LogUtil
import com.zhy.qianyan.shorthand.utils.NetUtil
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlin.coroutines.CoroutineContext

// 分页拉取服务器上的浅记，并合并到本地数据库
object DiaryPullTask : CoroutineScope {
    /**
     * Runs when the pull job fails. It posts the same event 4008 as a finished pull and clears the
     * busy flag. Coroutine cancellation is not passed to this handler.
     */
    private val mExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        LogUtil.d(TAG, "拉取浅记异常:$throwable")
        RxBus.getDefault().post(RxBusEvent(4008))
        mStartPull = false
    }
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + SupervisorJob() + mExceptionHandler

    private val TAG by lazy { this.javaClass.simpleName }

    private val PAGE_MAX_COUNT = 10 // 最大单页条目

    /**
     * While this is true, further pullDiary calls return at once without waiting for the running
     * pull.
     */
    private var mStartPull: Boolean = false

    private var mJob: Job? = null

    /**
     * A value of 0 means no page has been recorded yet; it is reset at the start of each launched
     * pull.
     */
    private var mLastPullTimeStamp: Long = 0 // 增量拉取时记录的第一页拉取时间戳

    suspend fun pullDiary(pullAll: Boolean) { // 传入true拉取所有数据，传入false仅拉取最近新数据
        // The pull's own handler hears its failure (a supervisor scope leaves it to the child), and
        // the caller still waits for the pull to end.
        supervisorScope {
            if (mStartPull) {
                LogUtil.d(TAG, "正在拉取浅记中")
                return@supervisorScope
            }
            LogUtil.d(TAG, "开始拉取浅记:$pullAll")
            mStartPull = true
            mJob = launch(mExceptionHandler) {
                val type = if (pullAll) 0 else 1
                val diaryCount = mutableListOf<Int>()
                var lastPullTime = UserAccount.instance.lastPullTime
                val userId = UserAccount.instance.userId.toString()

                var pageNo = 0
                mLastPullTimeStamp = 0
                while (isActive) {
                    // Pages are requested as 0, 1, 2 and so on. Each request sends the cursor that
                    // was set after the previous merge.
                    val pullDiaryResult = CommonRepository.getInstance().pullDiary(userId, type, pageNo++, PAGE_MAX_COUNT, lastPullTime)
                    // Ending the loop early here still posts the end event and clears the flag
                    // below.
                    if (pullDiaryResult == null || !NetUtil.isNetworkConnected()) {
                        break
                    }

                    // Each page records the cursor it was asked with. A later page stops the loop,
                    // before merging, once its cursor is no newer than the previous page's.
                    if (type == 1) { // 如果是下拉，需要关注最后一页的更新时间戳
                        // For example, the first page is sent with cursor 100 and records 100. If
                        // its sync_time moves the cursor to 150, the next page records 150 and
                        // merges. If that page's sync_time is again 150, the following page sees
                        // 150 >= 150 and stops. A cursor of 0 looks unrecorded, so it is stored
                        // again.
                        if (mLastPullTimeStamp == 0L) {
                            mLastPullTimeStamp = lastPullTime
                        } else {
                            if (mLastPullTimeStamp >= lastPullTime) {
                                break
                            }
                            mLastPullTimeStamp = lastPullTime
                        }
                    }

                    mergePulledDiaryIntoDatabase(pullDiaryResult)
                    lastPullTime = UserAccount.instance.setLastPullTime(pullDiaryResult.sync_time)
                    diaryCount.add(pullDiaryResult.diaryNum)
                    // A short page, for example 7 of 10 entries, is the last one; a full page of
                    // 10 asks for the next.
                    if (pullDiaryResult.dataList.size < PAGE_MAX_COUNT) { // 当前页没有达到最大单页数量代表没有数据了
                        break
                    }
                }

                var resultDiaryCount = 0
                diaryCount.forEach {
                    resultDiaryCount += it
                }
                LogUtil.d(TAG, "拉取浅记完毕，拉取到的总数：$resultDiaryCount")
                RxBus.getDefault().post(RxBusEvent(4008))
                mStartPull = false
            }
        }
    }

    fun cancel() {
        LogUtil.d(TAG, "取消拉取浅记")
        // Clearing the flag here lets a new pull start at once, whatever the cancelled job does
        // next.
        mJob?.cancel()
        mStartPull = false
    }

    // 合并日记本数据库
    private fun mergePulledDiaryIntoDatabase(pullDiaryResultBean: PullDiaryResultBean) {
        // A server note with no local copy is inserted. A local copy is replaced only if it is
        // synced or sync-modified and the server note was pushed later; any other local copy is
        // kept. The if inside run yields Unit, not null, so an existing note never falls through
        // to the insert.
        pullDiaryResultBean.cachedDiary.forEach { qianNote ->
            val localNote = GreenDaoManager.getInstance().queryDiaryBySid(qianNote.sd_id)
            localNote?.run {
                if (isDiarySynced() || isSyncModifiedDiary()) { // 对于本地已经经过同步处理的浅记进行时间的比较后才进行合并
                    if (qianNote.isPushLaterThan(localNote)) {
                        GreenDaoManager.getInstance().updateQianNote(qianNote)
                    }
                }
            } ?: GreenDaoManager.getInstance().insertQianNote(qianNote) // 本地不存在的浅记直接插入
        }

        // 根据服务器的删除列表删除浅记
        pullDiaryResultBean.delList?.run {
            // A null delList deletes nothing.
            GreenDaoManager.getInstance().delAllDiaryByIds(this)
        }
    }
}
