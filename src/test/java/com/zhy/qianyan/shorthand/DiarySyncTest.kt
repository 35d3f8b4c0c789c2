/*
 * Robolectric tests that run diary sync end to end against the server store exposed by `AppTest`,
 * comparing what the server holds with the local database. Each test signs in a fresh account,
 * drives an activity, `DiaryManager`, `QNoteManager` or `CommonRepository`, and then waits on the
 * RxBus events that collect in `events`. Before each test the `GreenDaoManager` singleton is
 * cleared so that the account's database opens afresh. After each test the subscription is
 * disposed. All waiting goes through `waitFor`, which advances the main looper in small steps of
 * virtual time and also sleeps in real time so that background work can finish.
 */
package com.zhy.qianyan.shorthand

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.haibin.calendarview.CalendarView
import com.zhy.qianyan.shorthand.activity.ContentListActivity
import com.zhy.qianyan.shorthand.asr.AsrManager
import com.zhy.qianyan.shorthand.diary.DiaryManager
import com.zhy.qianyan.shorthand.diary.DiaryPushHelper
import com.zhy.qianyan.shorthand.diary.activity.DiaryDetailActivity
import com.zhy.qianyan.shorthand.login.activity.LoginActivity
import org.robolectric.shadows.ShadowToast
import com.zhy.qianyan.shorthand.greendao.FilePath
import com.zhy.qianyan.shorthand.main.activity.MainActivity
import com.zhy.qianyan.shorthand.diary.activity.EditDiaryActivity
import com.zhy.qianyan.shorthand.diary.activity.PublishDiaryResultActivity
import com.zhy.qianyan.shorthand.manager.GreenDaoManager
import com.zhy.qianyan.shorthand.manager.QNoteManager
import com.zhy.qianyan.shorthand.greendao.QianNote
import com.zhy.qianyan.shorthand.repository.remote.request.CommonRepository
import com.zhy.qianyan.shorthand.utils.SPUtils
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** Diary sync with the server: push with files, pull onto another device, deletes, gatekeeping, voice. */
@RunWith(RobolectricTestRunner::class)
class DiarySyncTest : AppTest() {
    /**
     * A copy-on-write list, because the subscriber can append events while the test thread is
     * iterating it with `any`, `count` or `first`.
     */
    private val events = CopyOnWriteArrayList<RxBusEvent>()
    /**
     * Subscribes when the test instance is built, so every `RxBusEvent` posted during the test is
     * recorded, whoever posts it.
     */
    private val subscription = RxBus.getDefault().toObservable(RxBusEvent::class.java).subscribe { events += it }

    @Before
    fun openDatabaseInThisTestsFolder() {
        // Nulls the private static instance by reflection, so the next `getInstance()` builds a
        // new manager and opens the database for the current account and folder instead of reusing
        // one left by an earlier test.
        GreenDaoManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stopListening() {
        // Without this, subscriptions from finished tests would stay attached to the shared
        // `RxBus` and keep filling their old lists.
        subscription.dispose()
    }

    /**
     * Polls for at most 15 s. Each round runs main-looper tasks due within the next 50 ms of
     * virtual time, then sleeps 20 ms of real time so that worker threads can progress. The final
     * assert fails the test if the condition never became true.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /**
     * Returns the registration bean after logging in with it, so callers can read `result.user_id`
     * and build altered copies of it.
     */
    private fun signIn(phone: String) = registerAccount(phone).also { UserAccount.instance.userLogin(it) }

    /**
     * Writes a real, decodable 40×30 JPEG at quality 90 into the cache folder, so the upload path
     * has an actual image to process.
     */
    private fun jpeg(name: String): File = File(app.cacheDir, name).apply {
        outputStream().use { android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
            .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /**
     * Walks the view tree depth-first and collects the text of every `TextView`, so a test can
     * check list rows without knowing the item layout.
     */
    private fun textsOf(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Keeps rows that are flagged `deleted` as well, which lets the delete check below read the
     * flag on the same single row.
     */
    private fun serverDiaries(uid: Int) = server.store().diaries.values.filter { it.user_id == uid }

    /**
     * Sets the last-click time far in the past so the fast-click guard in `PhoneUtils` treats this
     * tap as a new one.
     */
    private fun publish(activity: Activity) {
        com.zhy.qianyan.shorthand.utils.PhoneUtils::class.java.getDeclaredField("sLastClickTime")
            .apply { isAccessible = true }.setLong(null, -100_000L)
        activity.findViewById<View>(R.id.llMenu).performClick()
    }

    @Test
    fun savedDiaryIsPushedWithItsPictureAndItsDeleteIsPushedToo() {
        val user = signIn("13900000601").result.user_id
        val picture = jpeg("push.jpg")
        val original = picture.readBytes()
        // Setting the draft-image preference makes the editor open with this picture already
        // attached.
        SPUtils.put(app, "diary_draft_img", picture.absolutePath)
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val editor = launch(EditDiaryActivity::class.java, Intent(app, EditDiaryActivity::class.java))
        // Predicts the id the editor will give the new diary: the next number after the last one
        // used locally.
        val localId = "QYDiaryId_" + (DiaryManager.instance.getLastDiaryId() + 1)
        editor.findViewById<EditText>(R.id.etContent).setText("推送到云端的日记")
        publish(editor)
        // Waits for event 4004 whose first object is the local id.
        waitFor { events.any { it.what == 4004 && it.objects[0] == localId } }
        shadowOf(Looper.getMainLooper()).idle()
        // Drains every started intent and keeps the last one, which is expected to be the result
        // page.
        val result = generateSequence { shadowOf(app).nextStartedActivity }.last()
        assertEquals(PublishDiaryResultActivity::class.java.name, result.component!!.className)
        assertEquals(3, result.getIntExtra("key_type", -1))

        val onServer = serverDiaries(user).single()
        assertEquals("推送到云端的日记", onServer.content)
        val uploaded = onServer.imgs.single()
        // the server holds the picture, watermarked before the upload
        val served = java.net.URL(uploaded).readBytes()
        assertTrue(served.isNotEmpty() && !served.contentEquals(original))
        // The synced row is found under the server's `sd_id`, and the local id no longer resolves
        // to any row.
        val local = DiaryManager.instance.queryDiaryById(onServer.sd_id)!!
        assertEquals(QianNote.QNOTE_STATE_SYNCED, local.note_state)
        assertEquals(onServer.md5, local.md5)
        assertEquals(onServer.push_time, local.push_time)
        assertEquals(uploaded, local.img_path.single().remotePath)
        assertEquals(null, DiaryManager.instance.queryDiaryById(localId))
        assertEquals(1, UserAccount.instance.usedNum)

        // Deleting a synced diary pushes the delete. The server keeps the row with its `deleted`
        // flag set, and the used count drops back from 1 to 0.
        DiaryManager.instance.deleteDiary(onServer.sd_id)
        waitFor { DiaryManager.instance.queryDiaryById(onServer.sd_id) == null }
        assertTrue(serverDiaries(user).single().deleted)
        assertEquals(0, UserAccount.instance.usedNum)
    }

    /**
     * Builds an unsynced note (state 1) whose day comes from the last character of its id. For
     * example, "QYDiaryId_2" gives "2023-03-02 09:00:00", and "QYDiaryId_11" gives "2023-03-01
     * 09:00:00".
     */
    private fun diary(id: String, content: String, vararg files: FilePath) = QianNote().apply {
        sd_id = id; this.content = content; create_time = "2023-03-0${id.last()} 09:00:00"; feelcolor = "#FFA3C9"; note_state = 1
        img_path = files.toMutableList()
    }

    @Test
    fun anotherDevicesDiariesArePulledWithPicturesAtStartThenEveryChangedPage() {
        val user = signIn("13900000602").result.user_id
        // written and pushed on one device
        DiaryManager.instance.createDiary(diary("QYDiaryId_1", "有图的日记", FilePath(jpeg("pull.jpg").absolutePath, "")), true)
        DiaryManager.instance.createDiary(diary("QYDiaryId_2", "会被删的日记"), true)
        waitFor { events.count { it.what == 4004 } == 2 }
        // `sortedBy { imgs.isEmpty() }` puts the diary with a picture first (false sorts before
        // true), so the destructuring picks it up as `withPicture`.
        val (withPicture, toDelete) = serverDiaries(user).sortedBy { it.imgs.isEmpty() }.map { it.sd_id }
        // another device: a fresh database and no files
        GreenDaoManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        // The assertion also proves that the account's database file was named "qianyansh_"
        // followed by the user id.
        assertTrue(app.deleteDatabase("qianyansh_$user"))
        // Removing the account's file folder forces the pull to download each picture instead of
        // finding it locally.
        File(app.getExternalFilesDir(null), "QianNote/$user").deleteRecursively()

        launch(MainActivity::class.java)
        waitFor { events.any { it.what == 4008 } }
        val pulled = DiaryManager.instance.queryDiaryById(withPicture)!!
        assertEquals(QianNote.QNOTE_STATE_SYNCED, pulled.note_state)
        // The downloaded local file must be byte-identical to what the server serves.
        assertTrue(java.net.URL(pulled.img_path.single().remotePath).readBytes()
            .contentEquals(File(pulled.img_path.single().localFileRealPath).readBytes()))
        val list = launch(ContentListActivity::class.java, Intent(app, ContentListActivity::class.java).putExtra("key_page", 0))
        list.findViewById<CalendarView>(R.id.calendarView).scrollToCalendar(2023, 3, 1)
        val rv = list.findViewById<RecyclerView>(R.id.rv)
        waitFor { textsOf(rv).contains("有图的日记") }

        // meanwhile the first device edits one, deletes one and writes eleven more: two pages of changes
        val repo = CommonRepository.getInstance()
        // Pushes go straight through the repository, bypassing the local database just as another
        // device would, and each push is awaited before the next.
        await { repo.pushDiary(pulled.apply { content = "改过的日记" }.toSyncJSON()) }
        (1..11).forEach { n -> await { repo.pushDiary(diary("QYDiaryId_$n", "新日记$n").toSyncJSON()) } }
        // `setSyncDeleteState` marks the row as deleted before it is pushed, so the server records
        // a delete instead of an edit.
        await { repo.pushDiary(DiaryManager.instance.queryDiaryById(toDelete)!!.apply { setSyncDeleteState() }.toSyncJSON()) }
        // Clears old events so that the wait below only passes on an event 4008 from this sync.
        events.clear()
        DiaryManager.instance.doAllDiarySync()
        waitFor { events.any { it.what == 4008 } }
        assertEquals("改过的日记", DiaryManager.instance.queryDiaryById(withPicture)!!.content)
        assertEquals(null, DiaryManager.instance.queryDiaryById(toDelete))
        // Twelve rows are expected: the edited diary plus the eleven new ones. The deleted diary
        // is gone.
        assertEquals(12, GreenDaoManager.getInstance().queryDiaryByPage(0, 20).size)
    }

    @Test
    fun theReactSidesSyncMergesEveryChangedPageAndAgainOnALaterSync() {
        signIn("13900000604")
        // Resets the `QNoteManager` singleton so that it binds to the account signed in above.
        QNoteManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        val repo = CommonRepository.getInstance()
        fun written(from: Int, to: Int) = (from..to).forEach { n -> await { repo.pushDiary(diary("QYDiaryId_$n", "别处的日记$n").toSyncJSON()) } }
        fun synced(count: Int) {
            QNoteManager.getInstance().doAllDiarySync()
            // A page of 50 is large enough to hold all 14 expected rows, so the size equals the
            // total count.
            waitFor { GreenDaoManager.getInstance().queryDiaryByPage(0, 50).size == count }
        }
        written(1, 3)
        synced(3)
        // then eleven more from another device: two pages of changes for the next sync
        written(4, 14)
        synced(14)
    }

    /**
     * Returns null when there is no dialog or the latest one has already been dismissed, so a
     * stale title cannot satisfy an assertion.
     */
    private fun dialogTitle() = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        ?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.tvTitle)?.text?.toString()

    @Test
    fun uploadFromTheDetailIsGatedByNetworkAccountExpiryAndStorage() {
        val note = diary("QYDiaryId_5", "详情里上传")
        val detail = launch(DiaryDetailActivity::class.java, Intent(app, DiaryDetailActivity::class.java).putExtra("key_note", note.toJSON()))
        // Resetting `ShadowDialog` first means `dialogTitle` can only see a dialog opened by this
        // tap.
        val upload = { org.robolectric.shadows.ShadowDialog.reset(); detail.findViewById<View>(R.id.clUpload).performClick(); shadowOf(Looper.getMainLooper()).idle() }
        upload()   // signed out
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        val bean = signIn("13900000603")
        // The note is inserted after sign-in, so it lands in this account's database, where the
        // upload looks for it.
        GreenDaoManager.getInstance().insertQianNote(note)
        val net = shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java))
        // Keeps the current network so it can be restored after the offline check.
        val online = app.getSystemService(android.net.ConnectivityManager::class.java).activeNetworkInfo
        net.setActiveNetworkInfo(null)
        upload()
        assertEquals("网络好像出小差了哦~", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvToast).text.toString())
        net.setActiveNetworkInfo(online)

        // Logs in again with a copy of the bean that differs only in storage usage and expiry. The
        // data-class `copy` leaves `bean` untouched for the restore below.
        fun storage(used: Int, expire: String) = UserAccount.instance.userLogin(bean.copy(result = bean.result.copy(
            diary_storage = bean.result.diary_storage.copy(used_num = used, expire_time = expire))))
        // Nothing is used, but the expiry is in the past, so the expiry dialog is shown.
        storage(0, "2001-01-01 00:00:00")
        upload()
        assertEquals("您的云存储时长已到期", dialogTitle())
        // The used count equals `sheet_num` with the real expiry, so the storage-full dialog is
        // shown instead.
        storage(bean.result.diary_storage.sheet_num, bean.result.diary_storage.expire_time)
        upload()
        assertEquals("您的云存储空间已满", dialogTitle())
        // Neither of the gated taps started an activity.
        assertEquals(null, shadowOf(app).nextStartedActivity)

        UserAccount.instance.userLogin(bean)
        upload()
        waitFor { detail.findViewById<View>(R.id.clShare).visibility == View.VISIBLE }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.clUpload).visibility)
        // upload all with nothing left to push still ends the waiting (W10)
        var loading = false
        events.clear()
        // Pushes with no diary id. The callback sets `loading`, and the wait needs both the
        // callback and event 4009.
        DiaryPushHelper.push(detail) { loading = true }
        waitFor { loading && events.any { it.what == 4009 } }
        // and so does the upload of one diary that is already in the cloud (W10)
        val cloudId = serverDiaries(bean.result.user_id).single().sd_id
        events.clear()
        DiaryPushHelper.push(detail, cloudId) {}
        waitFor { events.any { it.what == 4004 && it.objects[0] == cloudId } }
    }

    /**
     * Looks the panel up by its fragment tag. The `!!` fails at once if tapping the audio icon did
     * not add it.
     */
    private fun audioPanel(editor: EditDiaryActivity) = editor.supportFragmentManager.findFragmentByTag("AudioFragment")!!.requireView()

    private fun toast() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvToast).text.toString()

    @Test
    fun recordedVoiceRecognisesNoWordsAndIsSavedWithItsDurationThenPushed() {
        val user = signIn("13900000611").result.user_id
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val editor = launch(EditDiaryActivity::class.java, Intent(app, EditDiaryActivity::class.java))
        val content = editor.findViewById<EditText>(R.id.etContent).apply { setText("说了一段话") }
        editor.findViewById<View>(R.id.ivAudio).performClick()
        val panel = audioPanel(editor)
        val voice = panel.findViewById<View>(R.id.voiceView)
        voice.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("点击结束", panel.findViewById<TextView>(R.id.tvVoice).text.toString())
        // Real time passes here rather than looper time, so the recording covers just over one
        // second.
        Thread.sleep(1100)
        voice.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("点击开始", panel.findViewById<TextView>(R.id.tvVoice).text.toString())
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.clPlay).visibility)
        assertEquals("00:01", panel.findViewById<TextView>(R.id.tvDuration).text.toString())
        assertEquals("1s", editor.findViewById<TextView>(R.id.tvDuration).text.toString())
        assertEquals("说了一段话", content.text.toString())   // no words recognised
        val recorded = File(AsrManager.getInstance(app).filePath).readBytes()
        // At 16 000 samples × 2 bytes × 1 channel the rate is 32 000 bytes per second. Integer
        // division gives 1 for any size from 32 000 to 63 999 bytes.
        assertEquals(1, recorded.size / 32_000)   // 16 kHz mono 16-bit

        publish(editor)
        waitFor { events.any { it.what == 4004 } }
        val onServer = serverDiaries(user).single()
        // The part after '?' holds the duration in seconds, matching the "1" kept locally in
        // `audioDuration`.
        assertTrue(onServer.audio.endsWith(".pcm?1"))
        assertTrue(java.net.URL(onServer.audio.substringBefore('?')).readBytes().contentEquals(recorded))
        val kept = DiaryManager.instance.queryDiaryById(onServer.sd_id)!!.audio_path.single()
        assertEquals("1", kept.audioDuration)
        assertTrue(File(kept.localFileRealPath).readBytes().contentEquals(recorded))
    }

    @Test
    fun recordingEndsAtAMinuteAndRecogniserErrorsAreToldToTheUser() {
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val editor = launch(EditDiaryActivity::class.java, Intent(app, EditDiaryActivity::class.java))
        editor.findViewById<View>(R.id.ivAudio).performClick()
        val panel = audioPanel(editor)
        panel.findViewById<View>(R.id.voiceView).performClick()
        // Advances the looper by 61 s of virtual time in one call, so a main-looper timer set for
        // a minute ends the recording without a tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61))
        assertEquals("点击开始", panel.findViewById<TextView>(R.id.tvVoice).text.toString())
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.ivVoice).visibility)
        assertTrue(File(AsrManager.getInstance(app).filePath).exists())

        fun fail(code: Int): String {
            // Feeds a fake `asr.finish` event straight to the manager. The sub-error is the code
            // followed by 101, so 3 gives 3101.
            AsrManager.getInstance(app).onEvent("asr.finish", "{\"error\":$code,\"sub_error\":${code}101,\"desc\":\"-\"}", null, 0, 0)
            return toast()
        }
        assertEquals("录音设备被占用", fail(3))   // W11
        assertEquals("请为浅言速记版打开相关权限~", fail(9))
        assertEquals(app.getString(R.string.network_fail), fail(2))
    }

    @Test
    fun detailPlaysTheVoiceFromItsFileOrElseFromTheServer() {
        signIn("13900000612")
        // 64 000 bytes is 2 s at 32 000 bytes per second, matching the "?2" suffix. The bytes
        // cycle through 0..99, so missing or reordered data changes the comparison.
        val pcm = File(app.cacheDir, "say.pcm").apply { writeBytes(ByteArray(64_000) { (it % 100).toByte() }) }
        DiaryManager.instance.createDiary(diary("QYDiaryId_7", "有声音的日记").apply {
            audio_path = mutableListOf(FilePath("${pcm.absolutePath}?2", "")) }, true)
        waitFor { events.any { it.what == 4004 } }
        // Uses the second object of the first 4004 event as the id to look up the stored note.
        val note = DiaryManager.instance.queryDiaryById(events.first { it.what == 4004 }.objects[1] as String)!!
        val played = java.io.ByteArrayOutputStream()
        // what the player hands to AudioTrack (Robolectric drops the listener after the test)
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> synchronized(played) { played.write(data) } }
        fun play() {
            synchronized(played) { played.reset() }
            val detail = launch(DiaryDetailActivity::class.java, Intent(app, DiaryDetailActivity::class.java).putExtra("key_note", note.toJSON()))
            detail.findViewById<View>(R.id.ivVoice).performClick()
            waitFor { synchronized(played) { played.toByteArray().contentEquals(pcm.readBytes()) } }
            waitFor { detail.mPlayVoice }
            // The `mPlayVoice` flag turns on while playing and off again when playback ends.
            waitFor { !detail.mPlayVoice }   // counted down, then the player is stopped
        }
        play()   // the diary's own file
        File(note.audio_path.single().localFileRealPath).delete()
        play()   // no file on this device: downloaded from the server first
    }
}
