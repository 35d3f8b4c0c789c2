/*
 * DiaryManager is a process-wide singleton that runs diary (QianNote) create, update and delete
 * work on IO coroutines. It stores notes and their image and audio files locally through
 * GreenDaoManager and DiaryResUtil, posts numeric RxBus events after each outcome, and hands
 * changed notes to DiaryPushTask when sync is allowed. Before storing, each write sets the note's
 * sync state: unsynced local, sync-modified or sync-delete. doAllDiarySync pulls and then pushes
 * in one job guarded by mSync, and onLoggedInAccountChanged cancels both tasks and that job. The
 * query helpers read GreenDaoManager synchronously on the caller's thread.
 */
package com.zhy.qianyan.shorthand.diary

import com.zhy.qianyan.shorthand.greendao.FilePath
import com.zhy.qianyan.shorthand.greendao.QianNote
import com.zhy.qianyan.shorthand.manager.GreenDaoManager
import com.zhy.qianyan.shorthand.recycle.RecycleBinDiaryManager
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
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Extends CoroutineScope, so the bare launch calls below start on the context built by
 * coroutineContext.
 */
class DiaryManager private constructor() : CoroutineScope{
    companion object {
        @Volatile
        private var sInstance: DiaryManager? = null

        val instance: DiaryManager
            get() {
            if (sInstance == null)
                synchronized(this) {
                    if (sInstance == null)
                        sInstance = DiaryManager()
                }
            return sInstance!!
        }
    }

    /**
     * Set by doAllDiarySync before its job starts, and cleared when the job ends or when the
     * account changes; while it is set, further doAllDiarySync calls return without work.
     */
    private var mSync = false

    private var mSyncJob: Job? = null

    internal val TAG by lazy { javaClass.simpleName }

    private val mExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        LogUtil.d(TAG, "协程异常:" + throwable)
    }

    /**
     * The getter runs on every launch, so each coroutine gets a fresh SupervisorJob as its parent;
     * one failing launch does not cancel the others, and its exception is only logged by
     * mExceptionHandler.
     */
    override val coroutineContext: CoroutineContext
        get() = (Dispatchers.IO + SupervisorJob()+mExceptionHandler)

    fun createDiary(note: QianNote, push: Boolean) {
        launch {

            // A newly created note always starts as unsynced local, whatever state the caller set.
            note.setUnSyncLocalState()

            val imgPath = note.img_path
            val userId = UserAccount.instance.loggedInUserId.toString()

            // The image is copied into per-user local storage first; a null result aborts before
            // any database insert, so no row is written and 4006 carries the sd_id.
            if (imgPath.isNotEmpty()) {
                val newValue =
                    DiaryResUtil.storeResourceToLocalStorage(userId, imgPath)
                if (newValue == null) {
                    LogUtil.w(TAG, "保存浅记:${note.sd_id} 到本地失败:保存图片失败")
                    RxBus.getDefault().post(
                        RxBusEvent(
                            4006,
                            note.sd_id
                        )
                    )
                    return@launch
                }
                note.img_path = newValue
            }

            val audioPath = note.audio_path
            // An audio copy failure aborts the same way, after any image copy has already been
            // made.
            if (audioPath.isNotEmpty()) {
                val newValue =
                    DiaryResUtil.storeResourceToLocalStorage(userId, audioPath)
                if (newValue == null) {
                    LogUtil.w(TAG, "保存浅记:${note.sd_id} 到本地失败:保存音频失败")
                    RxBus.getDefault().post(
                        RxBusEvent(
                            4006,
                            note.sd_id
                        )
                    )
                    return@launch
                }
            }

            // 4001 is posted whether the insert succeeded or not; the result only matters for the
            // push decision.
            val insertResult = GreenDaoManager.getInstance().insertQianNote(note)
            RxBus.getDefault().post(
                RxBusEvent(
                    4001
                )
            )
            LogUtil.d(TAG, "保存浅记:${note.sd_id} 到本地结果:$insertResult")

            if (!push) {
                return@launch
            }

            val diarySyncAllowed = isDiarySyncAllowed()
            LogUtil.d(TAG, "是否允许推送浅记:$diarySyncAllowed")
            // With push requested, 4006 is posted when either the insert failed or sync is not
            // allowed, even though the note may already be stored locally.
            if (insertResult && diarySyncAllowed) {
                DiaryPushTask.pushDiary(note.sd_id)
            } else {
                RxBus.getDefault().post(
                    RxBusEvent(
                        4006,
                        note.sd_id
                    )
                )
            }
        }
    }

    fun updateDiary(note: QianNote, push: Boolean) {
        launch {
            // An update needs an existing row with the same sd_id; the stored copy is also the
            // basis for the resource merge.
            val localDiary = GreenDaoManager.getInstance().queryQianNote(note.sd_id)
            if (localDiary == null) {
                LogUtil.w(TAG, "更新本地浅记:${note.sd_id} 失败，本地没有找到浅记")
                RxBus.getDefault().post(
                    RxBusEvent(
                        4006,
                        note.sd_id
                    )
                )
                return@launch
            }

            // A stored copy that was already synced makes the edit sync-modified so the push sends
            // it as a change; otherwise the note stays unsynced local.
            if (localDiary.hasDiarySynced()) {
                note.setSyncModifiedState()
            } else {
                note.setUnSyncLocalState()
            }

            // Files that the merges report as no longer used; they are deleted only after the
            // database update succeeds, so a failed update leaves the old files in place.
            val freeResFiles = ArrayList<FilePath>()

            val userId = UserAccount.instance.loggedInUserId.toString()
            val imgRet = DiaryResUtil.mergeImageFileForEditedDiary(
                userId,
                localDiary,
                note.img_path
            )
            if (imgRet.first) {
                freeResFiles.addAll(imgRet.second)
            } else {
                LogUtil.w(TAG, "更新本地浅记:${note.sd_id} 失败:保存图片失败")
                RxBus.getDefault().post(
                    RxBusEvent(
                        4006,
                        note.sd_id
                    )
                )
                return@launch
            }

            // Only the first audio path is passed on; an empty list becomes null for the merge.
            val audioPath = if (note.audio_path.isNotEmpty()) {
                note.audio_path.first()
            } else {
                null
            }
            // Each merge returns a Pair: first is success, second is the files to free.
            val audioRet = DiaryResUtil.mergeAudioFileForEditedDiary(
                userId,
                localDiary,
                audioPath
            )
            if (audioRet.first) {
                freeResFiles.addAll(audioRet.second)
            } else {
                LogUtil.w(TAG, "更新本地浅记:${note.sd_id} 失败:保存音频失败")
                RxBus.getDefault().post(
                    RxBusEvent(
                        4006,
                        note.sd_id
                    )
                )
                return@launch
            }

            // The merged lists keep the stored files (and their remote urls) of the kept entries.
            note.img_path = localDiary.img_path
            note.audio_path = localDiary.audio_path
            val updateResult = GreenDaoManager.getInstance().updateQianNote(note)
            RxBus.getDefault().post(
                RxBusEvent(
                    4002
                )
            )
            LogUtil.d(TAG, "更新本地浅记:${note.sd_id} 结果: $updateResult")
            // On a failed update, 4006 is posted and nothing is freed or pushed.
            if (updateResult) {
                DiaryResUtil.freeDiaryDeletedLocalFiles(freeResFiles)

                if (!push) {
                    return@launch
                }

                val diarySyncAllowed = isDiarySyncAllowed()
                LogUtil.d(TAG, "是否允许推送浅记: $diarySyncAllowed")
                if (diarySyncAllowed) {
                    DiaryPushTask.pushDiary(note.sd_id)
                }
            } else {
                RxBus.getDefault().post(
                    RxBusEvent(
                        4006,
                        note.sd_id
                    )
                )
            }
        }
    }

    fun deleteDiary(diaryId: String) {
        launch {
            LogUtil.d(TAG, "开始删除浅记:$diaryId")
            val diary = GreenDaoManager.getInstance().queryDiaryBySid(diaryId)
            if (diary == null) {
                LogUtil.d(TAG, "删除浅记:$diaryId 失败，浅记不存在")
                return@launch
            }
            // The recycle-bin copy is made before the diary row is deleted or marked.
            RecycleBinDiaryManager.INSTANCE.createDiary(diary)

            // Rows that are still unsynced local are removed outright; any other row is kept,
            // marked sync-delete and pushed so the deletion can reach the server.
            if (diary.isUnSyncLocalDiary()) {
                GreenDaoManager.getInstance().deleteQianNote(diaryId)
                RxBus.getDefault().post(
                    RxBusEvent(
                        4003
                    )
                )
                LogUtil.d(TAG, "删除本地浅记:$diaryId 成功")

            } else {
                diary.setSyncDeleteState()
                val updateResult = GreenDaoManager.getInstance().updateQianNote(diary)
                RxBus.getDefault().post(
                    RxBusEvent(
                        4003
                    )
                )
                LogUtil.d(TAG, "更新本地待删除浅记:${diary.sd_id} 结果: $updateResult")
                val diarySyncAllowed = isDiarySyncAllowed()
                LogUtil.d(TAG, "是否允许推送浅记: $diarySyncAllowed")
                if (updateResult && diarySyncAllowed) {
                    DiaryPushTask.pushDiary(diary.sd_id)
                }
            }
        }
    }

    fun doAllDiarySync() {
        LogUtil.d(TAG, "同步所有浅记")
        // The permission check runs on the caller's thread before the guard; when it fails, 4008
        // is posted and no job starts.
        if (!isDiarySyncAllowed()) {
            LogUtil.w(TAG, "同步浅记失败，未登录账号或网络异常")
            RxBus.getDefault().post(
                RxBusEvent(
                    4008
                )
            )
            return
        }

        if (mSync) {
            return
        }
        mSync = true

        // Pull runs before push, and it is told whether the local table was empty. mSync is
        // cleared only if the job reaches its end; after a cancel, onLoggedInAccountChanged clears
        // it.
        mSyncJob = launch {
            val diaryEmpty = GreenDaoManager.getInstance().isDiaryEmpty()
            //首先拉取最新的浅记列表
            DiaryPullTask.pullDiary(diaryEmpty)

            DiaryPushTask.pushDiary()
            mSync = false
        }
    }

    /**
     * Cancels the pull and push tasks and the sync job, then resets mSync so a sync for the new
     * account can start.
     */
    fun onLoggedInAccountChanged() {
        DiaryPullTask.cancel()
        DiaryPushTask.cancel()
        mSyncJob?.cancel()
        mSync = false
    }

    /**
     * Groups the month's diaries by day in query order, comparing each one with the first diary of
     * the current group. Example: if A and B fall on day 1 and C on day 2, the map gets day1=[A,B]
     * when C arrives and day2=[C] after the loop. A day that reappears later, not next to its
     * group, overwrites its earlier entry.
     */
    fun queryDiaryByMonth(month: String): Map<String, List<QianNote>?> {
        val result = LinkedHashMap<String, List<QianNote>?>()
        // A null query result yields an empty map.
        val diaries = GreenDaoManager.getInstance().queryDiaryByDate(month) ?: return result
        var tempNote : QianNote? = null
        var tempList : MutableList<QianNote> = mutableListOf()
        var tempDate = ""
        diaries.forEach {
            val ret = it.isSameDayDiary(tempNote)
            if (!ret.first) {
                if (tempDate.isNotEmpty() && tempList.isNotEmpty()) {
                    result[tempDate] = tempList
                }
                tempList = mutableListOf()
                tempDate = ret.second
                tempNote = it
            }
            tempList.add(it)
        }

        if (tempDate.isNotEmpty() && tempList.isNotEmpty()) {
            result[tempDate] = tempList
        }
        return result
    }

    fun queryDiaryByPage(page: Int): List<QianNote> {
        // The page size is fixed at 10.
        return GreenDaoManager.getInstance().queryDiaryByPage(page, 10)
    }

    fun queryDiaryById(sid: String): QianNote? {
        return GreenDaoManager.getInstance().queryDiaryBySid(sid)
    }

    /**
     * Strips the "QYDiaryId_" prefix and takes the largest number, or 0 when there are none.
     * Sorting numbers rather than strings matters: for ids 7 and 12 it returns 12, while a string
     * sort would put "7" first. toLong throws if the remainder is not numeric.
     */
    fun getLastDiaryId(): Long {
        val sdIds = GreenDaoManager.getInstance().queryDiaryBySdId()
        val existId = sdIds.asSequence().map {
            it.sd_id.replace("QYDiaryId_", "").toLong()
        }.sortedDescending().toList()
        var lastId = 0L
        if (existId.isNotEmpty()) {
            lastId = existId.first()
        }
        return lastId
    }

    fun getUnSyncedDiaryNum() : Int {
        return GreenDaoManager.getInstance().getUnSyncedDiaryNum()
    }

    fun deleteUserAllDiary() : Boolean {
        return GreenDaoManager.getInstance().deleteUserQianNote()
    }

    /**
     * Sync needs a non-anonymous account and a connected network; create, update, delete and full
     * sync all use this check before pushing.
     */
    internal fun isDiarySyncAllowed(): Boolean {
        val anonymousAccount = UserAccount.instance.isAnonymousAccount
        val networkConnected = NetUtil.isNetworkConnected()
        return !anonymousAccount && networkConnected
    }

}
