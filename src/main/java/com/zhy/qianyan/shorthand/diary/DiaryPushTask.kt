/*
 * Queues diary ids on a rendezvous channel and drains them with a single poll loop that pushes one
 * note at a time to the server, reporting each outcome as an RxBus event. pushDiary(id) starts the
 * loop if needed and sends either one id or every edited diary's id. Each loop pass checks the
 * network and takes an id. It then loads the note and either uploads its files and content or
 * sends its deletion, after which it updates the local database and the account's used count. The
 * fields mStartPoll, mChannel, mJob and mNoteId are shared between the sender coroutines, the loop
 * and cancel(), which resets them so the next pushDiary builds a fresh channel and loop.
 */
package com.zhy.qianyan.shorthand.diary

import com.zhy.qianyan.shorthand.bean.PushDiaryResultBean
import com.zhy.qianyan.shorthand.greendao.QianNote
import com.zhy.qianyan.shorthand.manager.DiaryFileUpDownloader
import com.zhy.qianyan.shorthand.manager.GreenDaoManager
import com.zhy.qianyan.shorthand.repository.remote.exception.ResponseException
import com.zhy.qianyan.shorthand.repository.remote.request.CommonRepository
import com.zhy.qianyan.shorthand.repository.remote.request.Result
import com.zhy.qianyan.shorthand.utils.LogUtil
import com.zhy.qianyan.shorthand.utils.NetUtil
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.channels.Channel

// Event codes: 4004 push succeeded, 4005 push failed (9999 = generic error), 4009 all diaries pushed
object DiaryPushTask : CoroutineScope {
    private val TAG by lazy { this.javaClass.simpleName }

    /**
     * Set only by poll() and cleared only by cancel(); while true, later pushDiary calls reuse the
     * running loop.
     */
    private var mStartPoll = false

    /**
     * Id of the note currently being pushed, read by the exception handler so a thrown failure
     * still names its note; "" when none.
     */
    private var mNoteId = ""
    /**
     * Receives exceptions that escape coroutines of this scope, such as a failed file upload, and
     * reports them as 4005 with code 9999.
     */
    private val mExceptionHandler = CoroutineExceptionHandler { _, exception ->
        LogUtil.d(TAG, "推送浅记异常:$exception")
        RxBus.getDefault().post(RxBusEvent(4005,
            mNoteId, 9999))
        mNoteId = ""
    }
    private var mJob: Job? = null
    private var mChannel: Channel<String>? = null

    /**
     * Each read creates a new SupervisorJob, so every launch from this object gets its own parent
     * and cancel() stops only the job kept in mJob.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + SupervisorJob() + mExceptionHandler

    /**
     * An empty id means push every diary the database reports as edited.
     */
    fun pushDiary(id: String = "") {
        // Created lazily; after cancel() nulls it, the next call gets a new channel.
        if (mChannel == null) {
            mChannel = Channel<String>()
        }
        launch {
            // Checked and set under one lock, so two pushes at once start one poll loop.
            synchronized(this@DiaryPushTask) {
                if (!mStartPoll) {
                    poll()
                }
            }
            if (id.isNotEmpty()) {
                LogUtil.d(TAG, "推送浅记：$id")
                // The channel has no buffer, so this send suspends until the poll loop receives
                // the id.
                mChannel?.send(id)
            } else {
                val list = GreenDaoManager.getInstance().editedDiary
                // A null list ends the call without any event.
                list ?: return@launch
                // Nothing left to push: callers waiting for 4009 (push all) still hear the end.
                if (list.isEmpty()) {
                    RxBus.getDefault().post(RxBusEvent(4009))
                }
                for (note in list) {
                    LogUtil.d(TAG, "推送浅记：${note.sd_id}")
                    mChannel?.send(note.sd_id)
                }
            }
        }
    }
    /**
     * Stops the loop and clears shared state; the next pushDiary call starts over with a new
     * channel and loop.
     */
    fun cancel() {
        LogUtil.d(TAG, "取消推送浅记")
        mJob?.cancel()
        mChannel = null
        mStartPoll = false
        mNoteId = ""
    }

    private fun poll() {
        LogUtil.d(TAG, "开始推送浅记")
        mStartPoll = true
        // supervisorScope waits for its child, so passes run one after another and each takes at
        // most one id; a failed pass does not end the loop.
        mJob = launch {
            while (isActive) {
                supervisorScope {
                    launch {
                        // When offline, the pass waits a second and ends without taking an id, so
                        // pending senders stay suspended.
                        if (!NetUtil.isNetworkConnected()) {
                            delay(1000)
                            return@launch
                        }
                        // Suspends until some pushDiary sender hands over an id.
                        val id = mChannel?.receive()
                        id ?: return@launch
                        // An id with no stored note is dropped silently.
                        val note = GreenDaoManager.getInstance().queryQianNote(id)
                        note ?: return@launch
                        if (note.isDiarySynced) {
                            // Already in the cloud: a caller waiting for this id still hears 4004.
                            RxBus.getDefault().post(RxBusEvent(4004, id, id))
                            return@launch
                        }
                        LogUtil.d(TAG, "准备推送浅记:$id")
                        // Calls the private overload that takes a QianNote, not the public
                        // id-based one.
                        pushDiary(note)

                        // Re-queried after every push; 4009 fires once no edited diary remains.
                        val list = GreenDaoManager.getInstance().editedDiary
                        if (list != null && list.isEmpty()) {
                            LogUtil.d(TAG, "所有浅记推送完成")
                            RxBus.getDefault().post(RxBusEvent(4009))
                        }
                    }
                }
            }
        }
    }

    /**
     * New or modified notes are uploaded and deleted ones are removed on the server; a note in
     * neither state posts no event.
     */
    private suspend fun pushDiary(note: QianNote) {
        val id = note.sd_id
        mNoteId = id

        if (note.isUnSyncLocalDiary || note.isSyncModifiedDiary) {
            LogUtil.d(TAG, "推送浅记到服务器:$id")
            when (val result = pushModifiedDiary(note)) {
                is Result.Success -> {
                    val data = result.data
                    // A false result means the server reply was rejected, and its return_code is
                    // reported with 4005.
                    if (note.updateAfterPush(data)) {
                        LogUtil.d(TAG, "推送浅记到服务器成功，原 id:$id 现 id:${note.sd_id}")
                        note.setDiarySynced()
                        // The old id is passed because sd_id may have changed after the push, as
                        // the log line compares.
                        GreenDaoManager.getInstance().updateQianNote(note, id)
                        // Only ids with this prefix increase the used count.
                        if (id.startsWith("QYDiaryId_")) {
                            UserAccount.instance.setUsedNum(UserAccount.instance.usedNum + 1)
                        }
                        RxBus.getDefault().post(RxBusEvent(4004,
                            id, note.sd_id))
                    } else {
                        RxBus.getDefault().post(RxBusEvent(4005,
                            id, data.return_code))
                    }
                }
                is Result.Error -> {
                    // The server status code is reported when the error is a ResponseException;
                    // otherwise 9999 is used.
                    if (result.exception is ResponseException) {
                        RxBus.getDefault().post(RxBusEvent(4005,
                            id, result.exception.statusCode))
                    } else {
                        RxBus.getDefault().post(RxBusEvent(4005,
                            id, 9999))
                    }
                }
            }
        } else if (note.isSyncDeletedDiary) {
            LogUtil.d(TAG, "删除服务器浅记:$id")

            when (val result = pushDeletedDiary(note)) {
                is Result.Success -> {
                    // On success the local row is deleted and the used count drops by one; a false
                    // result posts nothing.
                    if (note.updateAfterPush(result.data)) {
                        LogUtil.d(TAG, "删除服务器浅记成功:${note.sd_id}")
                        GreenDaoManager.getInstance().deleteQianNote(note.sd_id)

                        UserAccount.instance.setUsedNum(UserAccount.instance.usedNum - 1)
                    }
                }
                is Result.Error -> {
                    RxBus.getDefault().post(RxBusEvent(4005,
                        id, 9999))
                }
            }
        }
    }

    /**
     * coroutineScope supplies the scope that the upload callback uses to launch the server push.
     */
    private suspend fun pushModifiedDiary(note: QianNote) = coroutineScope {
        val fileList = note.unSyncedFileList

        if (fileList.isEmpty()) {
            LogUtil.d(TAG, "浅记没有文件改动，直接上传")
            pushDiaryToServer(note)
        } else {
            val scope = this
            LogUtil.d(TAG, "存在未上传文件，准备上传文件")
            // Bridges the callback-based uploader into a suspending call that yields the server
            // push result.
            suspendCancellableCoroutine<Result<PushDiaryResultBean>> { continuation ->
                val diaryFileUpDownloader = DiaryFileUpDownloader()
                diaryFileUpDownloader.startUpload(UserAccount.instance.nickName, fileList
                ) { isSuc, throwable ->
                    if (isSuc) {
                        // The callback cannot suspend, so the server push runs in a new coroutine
                        // that then resumes the waiting caller.
                        scope.launch {
                            LogUtil.d(TAG, "上传文件成功")
                            continuation.resume(pushDiaryToServer(note))
                        }
                    } else {
                        val msg = if (throwable != null) {
                            // The full stack trace becomes the exception message.
                            val sw = StringWriter()
                            val pw = PrintWriter(sw)
                            throwable.printStackTrace(pw)
                            sw.toString()
                        } else {
                            "unknown error"
                        }
                        LogUtil.d(TAG, "上传文件失败：$msg")
                        // The exception is rethrown from pushModifiedDiary and reaches
                        // mExceptionHandler, which posts 4005 with 9999.
                        continuation.resumeWithException(Exception(msg))
                    }
                }
            }
        }
    }

    /**
     * A deletion sends the same sync JSON as a modification.
     */
    private suspend fun pushDeletedDiary(note: QianNote) = coroutineScope {
        pushDiaryToServer(note)
    }

    private suspend fun pushDiaryToServer(note: QianNote) = CommonRepository.getInstance().pushDiary(note.toSyncJSON())
}
