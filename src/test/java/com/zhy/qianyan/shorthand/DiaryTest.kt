/*
 * Robolectric tests of the diary on one device: the month list and calendar, the editor, the
 * detail page, the result page, the recycle bin and the database kept for each account. Each test
 * fills the current database through `dao`, launches an activity, and checks views, the intents it
 * started and the stored rows. `@Before` clears the `GreenDaoManager` singleton so that every test
 * opens its own database file. `waitFor` polls with looper steps and real sleeps, and it is the
 * only way the tests wait for background saves and queries.
 */
package com.zhy.qianyan.shorthand

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.haibin.calendarview.CalendarView
import com.zhy.qianyan.shorthand.activity.ContentListActivity
import com.zhy.qianyan.shorthand.diary.DiaryManager
import com.zhy.qianyan.shorthand.diary.activity.DiaryDetailActivity
import com.zhy.qianyan.shorthand.diary.activity.EditDiaryActivity
import com.zhy.qianyan.shorthand.diary.activity.PublishDiaryResultActivity
import com.zhy.qianyan.shorthand.greendao.FilePath
import com.zhy.qianyan.shorthand.greendao.QianNote
import com.zhy.qianyan.shorthand.greendao.RecycleBinQianNote
import com.zhy.qianyan.shorthand.manager.GreenDaoManager
import com.zhy.qianyan.shorthand.recycle.RecycleBinDiaryManager
import com.zhy.qianyan.shorthand.recycle.activity.RecycleBinActivity
import com.zhy.qianyan.shorthand.utils.SPUtils
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.view.photoview.PhotoDetailActivity
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Calendar

/** The diary on the device: list with calendar, editor, detail, recycle bin, per-account database. */
@RunWith(RobolectricTestRunner::class)
class DiaryTest : AppTest() {
    /**
     * A getter rather than a stored value, so every use calls `getInstance()` again and follows
     * both singleton resets and account switches.
     */
    private val dao get() = GreenDaoManager.getInstance()

    /** Each test has its own data folder: the database singleton opens the account's file there. */
    @Before
    fun openDatabaseInThisTestsFolder() {
        GreenDaoManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * The same polling as in the sync tests, but with a 30 s limit. Each round advances 50 ms of
     * looper time and sleeps 20 ms.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    private fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    /** Taps the title bar's menu ("发布", "完成"); its fast-click guard keeps the last tap time across tests. */
    private fun publish(activity: Activity) {
        com.zhy.qianyan.shorthand.utils.PhoneUtils::class.java.getDeclaredField("sLastClickTime")
            .apply { isAccessible = true }.setLong(null, -100_000L)
        activity.findViewById<View>(R.id.llMenu).performClick()
    }

    /**
     * Builds a row with a given id, timestamp and state. State 1 is the default, and the content
     * defaults to the text "日记" followed by the id.
     */
    private fun note(id: String, time: String, content: String = "日记$id", state: Int = 1) = QianNote().apply {
        sd_id = id; this.content = content; create_time = time; note_state = state; feelcolor = "#FFA3C9"
    }

    /**
     * Copies the test resource `/a.png` into the cache folder, or writes 8 bytes if the resource
     * is missing, so the file always exists. Returns its absolute path.
     */
    private fun image(name: String): String =
        File(app.cacheDir, name).apply { writeBytes(javaClass.getResourceAsStream("/a.png")?.readBytes() ?: ByteArray(8)) }.absolutePath

    private fun textsOf(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * `findViewsWithText` also matches views whose text only contains the search text, so the
     * exact comparison picks the right button before clicking it.
     */
    private fun dialogButton(text: String) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        val found = ArrayList<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
        found.first { (it as TextView).text.toString() == text }.performClick()
    }

    /**
     * Builds a timestamp in the current year and month for the given day. `MONTH` is zero-based,
     * hence the +1. For example, day 1 in March gives "<year>-03-01 08:00:00".
     */
    private fun today(day: Int, hour: String) = Calendar.getInstance().let {
        "%d-%02d-%02d %s".format(it.get(Calendar.YEAR), it.get(Calendar.MONTH) + 1, day, hour)
    }

    @Test
    fun diaryListMarksDaysListsTheDayAndOpensDetailAndEditor() {
        dao.insertQianNote(note("QYDiaryId_901", today(1, "08:00:00"), "列表里的日记"))
        val list = launch(ContentListActivity::class.java, Intent(app, ContentListActivity::class.java).putExtra("key_page", 0))
        val rv = list.findViewById<RecyclerView>(R.id.rv)
        waitFor { textsOf(rv).contains("列表里的日记") }
        val calendar = list.findViewById<CalendarView>(R.id.calendarView)
        // Day cells expose their marker through the content description, so this search finds the
        // cells of days that have diaries.
        val firstDay = ArrayList<View>().also { calendar.findViewsWithText(it, "有日记", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }
        assertTrue(firstDay.any { (it as TextView).text == "1" && it.isSelected })

        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = nextStarted()
        assertEquals(DiaryDetailActivity::class.java.name, detail.component!!.className)
        list.findViewById<View>(R.id.ivEdit).performClick()
        val edit = nextStarted()
        assertEquals(EditDiaryActivity::class.java.name, edit.component!!.className)
        // The edit button passes the selected day, which is 1, where the diary was placed.
        assertEquals(1, edit.getIntExtra("key_day", 0))
    }

    @Test
    fun monthQueryGroupsByDayNewestFirstAndLeavesOutDeleted() {
        dao.insertQianNote(note("QYDiaryId_911", "2019-04-02 08:00:00"))
        dao.insertQianNote(note("QYDiaryId_912", "2019-04-02 20:00:00"))
        dao.insertQianNote(note("QYDiaryId_913", "2019-04-03 09:00:00"))
        dao.insertQianNote(note("QYDiaryId_914", "2019-04-03 10:00:00", state = 3))
        dao.insertQianNote(note("QYDiaryId_915", "2019-05-03 10:00:00"))
        val month = DiaryManager.instance.queryDiaryByMonth("2019-04")
        assertEquals(listOf("2019-04-03", "2019-04-02"), month.keys.toList())
        assertEquals(listOf("QYDiaryId_913"), month["2019-04-03"]!!.map { it.sd_id })
        assertEquals(listOf("QYDiaryId_912", "QYDiaryId_911"), month["2019-04-02"]!!.map { it.sd_id })
    }

    /**
     * An empty `key_id` opens the editor for a new diary, and a stored id opens that diary for
     * editing.
     */
    private fun editor(id: String = ""): EditDiaryActivity =
        launch(EditDiaryActivity::class.java, Intent(app, EditDiaryActivity::class.java).putExtra("key_id", id))

    @Test
    fun writtenDiaryIsSavedLocallyAndShowsTheLocalResult() {
        val editor = editor()
        val id = "QYDiaryId_" + (DiaryManager.instance.getLastDiaryId() + 1)
        editor.findViewById<EditText>(R.id.etContent).setText("今天去公园散步了")
        // a picture from the library panel (a built-in one) is kept by its address
        editor.findViewById<View>(R.id.ivPicture).performClick()
        // The editor has its own `rv`, which `findViewById` on the activity would return first, so
        // the library list is reached through `tvAlbum`'s grandparent.
        val library = editor.findViewById<View>(R.id.tvAlbum).let { (it.parent.parent as View).findViewById<RecyclerView>(R.id.rv) }
        waitFor { library.findViewHolderForAdapterPosition(0) != null }
        library.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(2, editor.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount)
        publish(editor)
        val result = nextStarted()
        assertEquals(PublishDiaryResultActivity::class.java.name, result.component!!.className)
        // Type 0 is the result page for a diary kept only on the phone, whose title is checked at
        // the end of this test.
        assertEquals(0, result.getIntExtra("key_type", -1))
        assertTrue(editor.isFinishing)
        waitFor { DiaryManager.instance.queryDiaryById(id) != null }
        val saved = DiaryManager.instance.queryDiaryById(id)!!
        assertEquals("今天去公园散步了", saved.content)
        assertEquals(QianNote.QNOTE_STATE_UNSYNC_LOCAL, saved.note_state)
        assertEquals(com.zhy.qianyan.shorthand.constant.URLConstant.getDiaryDefaultImg(0), saved.img_path.single().remotePath)
        assertEquals("", SPUtils.getString(app, "diary_draft_content"))

        val page = launch(PublishDiaryResultActivity::class.java, result)
        assertEquals("成功保存到手机本地", page.findViewById<TextView>(R.id.tvTitle1).text.toString())
    }

    @Test
    fun emptyDiaryAsksFirstThenPublishesTheHint() {
        val editor = editor()
        val id = "QYDiaryId_" + (DiaryManager.instance.getLastDiaryId() + 1)
        publish(editor)
        assertFalse(editor.isFinishing)
        dialogButton(app.getString(R.string.publish))
        waitFor { DiaryManager.instance.queryDiaryById(id) != null }
        assertEquals("今天，你过的好吗？", DiaryManager.instance.queryDiaryById(id)!!.content)
    }

    @Test
    fun allowedLocationFetchesTheDefaultsMoodColoursTheDayAndBillSwitchOpensTheBillEditor() {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION)
        // a GPS fix about 1.5 km from a place the stand-in knows: the row names that place
        server.store().places.add(stubs.server.Store.Place().apply { name = "杭州·西湖"; lat = 30.25; lng = 120.15; weather = 1 })
        // The fix is about 0.01° from the place in both latitude and longitude, roughly 1.5 km,
        // and the position row shows that place's name.
        com.zhy.qianyan.shorthand.host.gpsFix(app, 30.26, 120.16)
        val editor = editor()
        val content = editor.findViewById<EditText>(R.id.etContent)
        waitFor { content.hint == TestMainApplication.server.store().diaryHint }
        assertEquals(View.GONE, editor.findViewById<View>(R.id.tvWhereAreYou).visibility)
        assertEquals("杭州·西湖", editor.findViewById<TextView>(R.id.tvPosition).text.toString())

        editor.findViewById<View>(R.id.ivMood).performClick()
        // Moving the mood slider to 100 should give the day label the end colour of the mood
        // gradient.
        editor.findViewById<android.widget.SeekBar>(R.id.seekBar).progress = 100
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getColor(R.color.mood_end_color), editor.findViewById<TextView>(R.id.tvDay).currentTextColor)

        editor.findViewById<View>(R.id.clBill).performClick()
        assertEquals(com.zhy.qianyan.shorthand.bill.activity.EditBillActivity::class.java.name, nextStarted().component!!.className)
        // Opening the bill switch starts the bill editor and closes this editor.
        assertTrue(editor.isFinishing)
    }

    @Test
    fun voicePlaysWithACountdownInTheListAndInTheEditor() {
        // 96 000 bytes is 3 s at 32 000 bytes per second, matching the "?3" suffix, so the
        // countdown should reach "3s".
        val pcm = File(app.cacheDir, "v.pcm").apply { writeBytes(ByteArray(96_000)) }
        dao.insertQianNote(note("QYDiaryId_951", today(2, "07:00:00"), "有声音的").apply {
            audio_path = mutableListOf(FilePath("file://${pcm.absolutePath}?3", ""))
        })
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_NETWORK_STATE)
        val played = java.util.concurrent.atomic.AtomicInteger()   // bytes the player hands to AudioTrack
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener { _, data, _ -> played.addAndGet(data.size) }
        val list = launch(ContentListActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.rv)
        // Scrolls to day 2 of the current month, where `today(2, …)` placed the voice diary.
        list.findViewById<CalendarView>(R.id.calendarView).scrollToCalendar(
            Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, 2)
        waitFor { textsOf(rv).contains("有声音的") }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivAudio).performClick()
        val time = { rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvTime).text.toString() }
        waitFor { time() == "2s" }
        assertTrue((rv.adapter as com.zhy.qianyan.shorthand.diary.adapter.DiaryListAdapter).data[0].isPlay)
        waitFor { time() == "3s" }
        waitFor { played.get() >= 96_000 }
        // Exactly 96 000 bytes, not just at least that many, shows the file was played once and in
        // full.
        assertEquals(96_000, played.get())
        // Resets the counter so the editor's playback is measured on its own.
        played.set(0)

        val editor = editor("QYDiaryId_951")
        val duration = editor.findViewById<TextView>(R.id.tvDuration)
        assertEquals(View.VISIBLE, duration.visibility)
        editor.findViewById<View>(R.id.ivVoice).performClick()
        waitFor { duration.text.toString() == "2s" }
        waitFor { duration.text.toString() == "3s" }
        assertEquals(96_000, played.get())
    }

    @Test
    fun resultPageTellsWhereTheDiaryWasKept() {
        // Type 3 shows the cloud title with an expiry line, its menu closes the page, and type 1
        // opens the expiry dialog.
        val cloud = launch(PublishDiaryResultActivity::class.java, Intent(app, PublishDiaryResultActivity::class.java).putExtra("key_type", 3))
        assertEquals("自动存储成功", cloud.findViewById<TextView>(R.id.tvTitle1).text.toString())
        assertTrue(cloud.findViewById<TextView>(R.id.tvTitle2).text.startsWith("有效期至"))
        publish(cloud)
        assertTrue(cloud.isFinishing)
        launch(PublishDiaryResultActivity::class.java, Intent(app, PublishDiaryResultActivity::class.java).putExtra("key_type", 1))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("您的云存储时长已到期", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun draftIsRestoredAndImageRemovalUpdatesTheCount() {
        SPUtils.put(app, "diary_draft_content", "没写完的草稿")
        // Draft images are stored as one preference string of paths joined by ';'.
        SPUtils.put(app, "diary_draft_img", listOf(image("d1.png"), image("d2.png"), image("d3.png")).joinToString(";"))
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val editor = editor()
        assertEquals("没写完的草稿", editor.findViewById<EditText>(R.id.etContent).text.toString())
        val rv = editor.findViewById<RecyclerView>(R.id.rv)
        waitFor { rv.adapter!!.itemCount == 4 && rv.findViewHolderForAdapterPosition(0) != null }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivDelete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The count drops from 4 to 3 when one of the three restored pictures is removed.
        assertEquals(3, rv.adapter!!.itemCount)
        editor.findViewById<View>(R.id.ivPicture).performClick()
        editor.findViewById<View>(R.id.tvAlbum).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With two pictures left, the picker allows up to four selections.
        assertEquals(4, com.luck.picture.lib.config.PictureSelectionConfig.getInstance().maxSelectNum)
    }

    @Test
    fun createUpdateDeleteChangeTheStateAndEditKeepsStoredImages() {
        val local = image("kept.png")
        // State 0 stands for a synced row. Editing it must move it to the synced-modified state
        // while keeping both the local and the remote image paths.
        val stored = note("QYDiaryId_921", "2020-01-05 09:00:00", "已同步", state = 0).apply {
            img_path = mutableListOf(FilePath("file://$local", "http://files.example/kept.jpg"))
        }
        dao.insertQianNote(stored)
        val editor = editor("QYDiaryId_921")
        editor.findViewById<EditText>(R.id.etContent).setText("改过了")
        publish(editor)
        waitFor { DiaryManager.instance.queryDiaryById("QYDiaryId_921")!!.content == "改过了" }
        val edited = DiaryManager.instance.queryDiaryById("QYDiaryId_921")!!
        assertEquals(QianNote.QNOTE_STATE_SYNCED_MODIFY, edited.note_state)
        assertEquals("file://$local", edited.img_path.single().localPath)
        assertEquals("http://files.example/kept.jpg", edited.img_path.single().remotePath)
        assertTrue(File(local).exists())

        DiaryManager.instance.deleteDiary("QYDiaryId_921")
        // A synced diary stays in the table in the synced-deleted state, so the delete can be
        // pushed later. The unsynced one below is removed outright.
        waitFor { DiaryManager.instance.queryDiaryById("QYDiaryId_921")?.note_state == QianNote.QNOTE_STATE_SYNCED_DELETED }
        dao.insertQianNote(note("QYDiaryId_922", "2020-01-06 09:00:00"))
        DiaryManager.instance.deleteDiary("QYDiaryId_922")
        waitFor { DiaryManager.instance.queryDiaryById("QYDiaryId_922") == null }
        assertTrue(RecycleBinDiaryManager.INSTANCE.queryDiarys().map { it.diaryId }.containsAll(listOf("QYDiaryId_921", "QYDiaryId_922")))
    }

    @Test
    fun detailOfANoteWithANullFieldShowsItOpensPhotosAndDeletesIntoTheBin() {
        val img = image("detail.png")
        val stored = note("QYDiaryId_931", "2021-02-03 10:00:00", "详情内容").apply {
            // Null `address` and `md5` must not stop the detail page from opening, which
            // `isFinishing` checks.
            address = null; md5 = null; img_path = mutableListOf(FilePath("file://$img", ""))
        }
        dao.insertQianNote(stored)
        val fromDb = DiaryManager.instance.queryDiaryById("QYDiaryId_931")!!
        val detail = launch(DiaryDetailActivity::class.java,
            Intent(app, DiaryDetailActivity::class.java).putExtra("key_note", fromDb.toJSON()))
        assertFalse(detail.isFinishing)
        assertEquals("详情内容", detail.findViewById<TextView>(R.id.tvContent).text.toString())
        assertEquals("3", detail.findViewById<TextView>(R.id.tvDay).text.toString().trimStart('0'))
        val layout1 = detail.findViewById<android.view.ViewGroup>(R.id.layout1)
        assertEquals(View.VISIBLE, layout1.visibility)
        layout1.getChildAt(0).performClick()
        val photos = nextStarted()
        assertEquals(PhotoDetailActivity::class.java.name, photos.component!!.className)
        assertEquals(listOf(img), photos.getStringArrayListExtra("key_urls"))

        detail.findViewById<View>(R.id.ivDelete).performClick()
        dialogButton(app.getString(R.string.confirm2))
        assertTrue(detail.isFinishing)
        waitFor { DiaryManager.instance.queryDiaryById("QYDiaryId_931") == null }
        assertTrue(RecycleBinDiaryManager.INSTANCE.queryDiarys().any { it.diaryId == "QYDiaryId_931" })
    }

    /**
     * Every bin row shares the same `diaryId`, so the tests tell them apart by content and by
     * their database id.
     */
    private fun binNote(content: String, deleted: Long, imgs: List<FilePath> = emptyList()) = RecycleBinQianNote().apply {
        diaryId = "QYDiaryId_x"; this.content = content; create_time = "2022-03-04 05:06:07"; feelcolor = "#FFA3C9"
        deleteTime = deleted; img_path = imgs.toMutableList()
    }

    @Test
    fun recycleBinPurgesExpiredListsNewestFirstRestoresAndDeletesForGood() {
        val now = System.currentTimeMillis()
        // 31 × 24 × 3600 × 1000 = 2 678 400 000 ms, which is more than the largest `Int` (2 147
        // 483 647), so the `31L` keeps the arithmetic in `Long`.
        dao.insertRecycleBinQianNote(binNote("过期的", now - 31L * 24 * 3600 * 1000))
        dao.insertRecycleBinQianNote(binNote("旧一点", now - 3600_000))
        val file = image("bin.png")
        dao.insertRecycleBinQianNote(binNote("最新的", now, listOf(FilePath("file://$file", ""))))
        val bin = launch(RecycleBinActivity::class.java)
        val hint = bin.findViewById<View>(R.id.tvHint)
        assertEquals(View.VISIBLE, hint.visibility)
        // After 5 s of looper time the hint is hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        assertEquals(View.GONE, hint.visibility)
        waitFor { RecycleBinDiaryManager.INSTANCE.queryDiarys().none { it.content == "过期的" } }
        val rv = bin.findViewById<RecyclerView>(R.id.rv)
        waitFor { textsOf(rv).filter { it in listOf("最新的", "旧一点") } == listOf("最新的", "旧一点") }

        val lastId = DiaryManager.instance.getLastDiaryId()
        val restored = RecycleBinDiaryManager.INSTANCE.queryDiarys().first { it.content == "旧一点" }
        waitFor { rv.findViewHolderForAdapterPosition(1) != null }
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        dialogButton("恢复")
        // A restored diary gets a fresh local id, one past the last used, and its bin row is
        // removed.
        waitFor { DiaryManager.instance.queryDiaryById("QYDiaryId_${lastId + 1}")?.content == "旧一点" }
        assertNull(dao.queryRecycleBinQianNote(restored.id))

        val newest = RecycleBinDiaryManager.INSTANCE.queryDiarys().first { it.content == "最新的" }
        RecycleBinDiaryManager.INSTANCE.deleteDiary(newest.id)
        // Deleting from the bin for good also removes the row's image file.
        waitFor { dao.queryRecycleBinQianNote(newest.id) == null && !File(file).exists() }
    }

    @Test
    fun anonymousDiariesGoToTheFirstAccountAndSwitchingAccountsSwitchesTheDatabase() {
        val account = UserAccount.instance
        // a fresh install: no account has signed in on this device yet
        UserAccount::class.java.getDeclaredField("mLastUserId").apply { isAccessible = true }.setInt(account, 0)
        val first = registerAccount("13900000501")
        try {
            dao.insertQianNote(note("QYDiaryId_941", "2023-06-07 08:00:00", "匿名时写的"))
            account.userLogin(first)
            // After the first login, the note written while signed out is visible in that
            // account's database.
            assertNotNull(DiaryManager.instance.queryDiaryById("QYDiaryId_941"))
            val second = registerAccount("13900000502")
            account.userLogin(second)
            assertNull(DiaryManager.instance.queryDiaryById("QYDiaryId_941"))
            account.userLogin(first)
            assertNotNull(DiaryManager.instance.queryDiaryById("QYDiaryId_941"))
        } finally {
            // Logs out even when an assertion fails, so later tests start signed out.
            account.userLogout()
        }
    }
}

