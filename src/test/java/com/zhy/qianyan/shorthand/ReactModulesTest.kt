/*
 * Runs the app's React Native native modules in Robolectric by calling them through a JsCaller by
 * "Module.method" name with JSON-like argument text. Each test then checks the lines the caller
 * records in its heard list (callbacks, promise results, events) together with database, server,
 * preference, permission and started-activity effects. Before each test the two database manager
 * singletons and the click timestamp are reset, and after each test PayManager.fromRn is cleared.
 * Tests that need a current activity first launch MainActivity through reactActivity. That
 * activity then becomes the default for every later call. Work finished on other threads is polled
 * for with waitFor.
 */
package com.zhy.qianyan.shorthand

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.soloader.SoLoader
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.zhy.qianyan.pay.PayManager
import com.zhy.qianyan.shorthand.activity.CropAvatarActivity
import com.zhy.qianyan.shorthand.activity.RewardVideoActivity
import com.zhy.qianyan.shorthand.greendao.QianNote
import com.zhy.qianyan.shorthand.host.JsCaller
import com.zhy.qianyan.shorthand.host.MediaStandIn
import com.zhy.qianyan.shorthand.manager.GreenDaoManager
import com.zhy.qianyan.shorthand.manager.QNoteManager
import com.zhy.qianyan.shorthand.repository.remote.request.CommonRepository
import com.zhy.qianyan.shorthand.utils.PhoneUtils
import com.zhy.qianyan.shorthand.utils.SPUtils
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import com.zhy.qianyan.shorthand.view.photoview.PhotoDetailActivity
import com.zhy.qianyan.shorthand.wxapi.QQWalletCallBackActivity
import com.tencent.mobileqq.openpay.data.pay.PayResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The React Native side: the app's native modules, taken from MyReactPackage and called as JavaScript would (no JS
 * engine runs here), with the React host activity where JS would have it.
 */
@RunWith(RobolectricTestRunner::class)
class ReactModulesTest : AppTest() {
    /**
     * Created on first use; its heard list grows for the whole test, so call() and heard() locate
     * lines by position or content rather than by clearing it.
     */
    private val js by lazy { JsCaller(app) {} }
    /**
     * Stays null until reactActivity runs, so tests that never launch the React activity call
     * modules with no current activity.
     */
    private var host: Activity? = null

    @Before
    fun freshDatabaseManagers() {
        // Clearing each manager's static mInstance through reflection makes the next getInstance
        // build a new manager, so no test reuses one left by an earlier test.
        for (c in listOf(GreenDaoManager::class.java, QNoteManager::class.java)) c.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        // Set through reflection to -100 000 ms so a click time left by an earlier test does not
        // carry into this one.
        PhoneUtils::class.java.getDeclaredField("sLastClickTime").apply { isAccessible = true }.setLong(null, -100_000L)
    }

    @After
    fun payFromNativeAgain() {
        // The flag is static and the JS payment path sets it; clearing it lets the next test start
        // with payment answers routed to the native screens.
        PayManager.fromRn = false
    }

    /** The React host activity; React Native's loader loads no native library here, so it runs without a JS engine. */
    private fun reactActivity(): MainActivity {
        SoLoader.setInTestMode()
        // Reads js.modules before the launch so the caller and its modules exist by the time
        // MainActivity starts React Native.
        js.modules
        return launch(MainActivity::class.java).also {
            host = it
            // Runs work that the activity posted to the main looper while starting, before any
            // test check.
            shadowOf(Looper.getMainLooper()).idle()
            // Consumes every activity start queued during launch, so nextStartedActivityForResult
            // and lastStarted() later see only what the test's own calls started.
            while (shadowOf(it).nextStartedActivityForResult != null) continue
            while (shadowOf(app).nextStartedActivity != null) continue
        }
    }

    /**
     * Consumes and returns the oldest pending start on the application; null when nothing was
     * started.
     */
    private fun lastStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** JS's call; JS's current activity is the React one, when a test started it. */
    private fun call(target: String, args: String = "", activity: Activity? = host): List<String> {
        // The size taken before the call lets the return hold only the lines this call produced.
        // Lines added later by background threads are missed, which is why tests use waitFor and
        // heard for those.
        val before = js.heard.size
        js.call(activity, target, args)
        // Lets callbacks that the module posted to the main thread run before the new lines are
        // sliced off.
        shadowOf(Looper.getMainLooper()).idle()
        return js.heard.drop(before)
    }

    private fun waitFor(condition: () -> Boolean) {
        // Gives background work 15 s. Each round advances the main looper by 50 ms of virtual time
        // and sleeps 20 ms of real time so other threads make progress. The final assert fails the
        // test if the deadline passes first.
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /**
     * Scans while holding the list's monitor, so the check does not overlap writers that take the
     * same lock.
     */
    private fun heard(line: String) = synchronized(js.heard) { js.heard.contains(line) }

    /** JavaScript's sign-in: only the id and nickname of an account the server knows reach the app (no session token). */
    private fun signInFromJs(phone: String) = registerAccount(phone).result.user_id.also {
        // The nickname becomes "日记" followed by the phone, which the first test reads back from
        // the server at its end; user_id goes in as a bare number.
        call("UtilModule.setUserInfo", """{"user_id": $it, "nickname": "日记$phone"}""")
    }

    /**
     * Writes a real 40×30 ARGB PNG into cacheDir so the picker, cropper and upload steps all
     * handle an actual image file.
     */
    private fun picture(name: String) = File(app.cacheDir, name).apply {
        outputStream().use { android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * The diary is signed in, so each write reaches the server as well as the local GreenDao
     * database.
     */
    @Test
    fun diaryDatabaseWritesQueriesAndSyncsTheNativeScreensDiaries() {
        val user = signInFromJs("13900001001")
        // QYDiaryId_rn1 is only the id JS sends. The server's sd_id is what the local row and
        // every later query use, as the update below swaps it in.
        val diary = """{"diaryId":"QYDiaryId_rn1","diary":{"content":"React 写的日记","feel":2,"feelmood":3,"weather":1,""" +
            """"feelcolor":"#FFAA00","address":"杭州","create_time":"2024-05-01 09:30:00","imgs":[]}}"""
        call("DiaryDataBaseUtil.insertDiaryData", diary)
        // The insert answers through an event that arrives after the call returns, so it is polled
        // for.
        waitFor { heard("event post_diary_result: {success: true}") }
        // single() also fails if the user has no diary or more than one on the server.
        val onServer = server.store().diaries.values.single { it.user_id == user }
        assertEquals("React 写的日记", onServer.content)
        val local = GreenDaoManager.getInstance().queryDiaryBySid(onServer.sd_id)
        assertEquals(QianNote.QNOTE_STATE_SYNCED, local.note_state)
        // The shape JS receives has alphabetical keys, and it includes an empty audio field that
        // the insert never sent.
        val shown = """{address: "杭州", audio: "", content: "React 写的日记", create_time: "2024-05-01 09:30:00", """ +
            """diaryId: "${onServer.sd_id}", feel: 2, feelcolor: "#FFAA00", feelmood: 3, imgs: [], weather: 1}"""
        // Diaries are grouped by day inside the requested month; a month with none, as in 2024-06
        // below, gives an empty array.
        assertEquals(listOf("callback: [{2024-05-01: [$shown]}]"), call("DiaryDataBaseUtil.queryDiariesWithDate", "\"2024-05\""))
        assertEquals(listOf("callback: []"), call("DiaryDataBaseUtil.queryDiariesWithDate", "\"2024-06\""))
        assertEquals(listOf("callback: $shown"), call("DiaryDataBaseUtil.queryDiaryWithDiaryId", "\"${onServer.sd_id}\""))
        // An unknown id answers with an empty object, not null.
        assertEquals(listOf("callback: {}"), call("DiaryDataBaseUtil.queryDiaryWithDiaryId", "\"nope\""))

        // Cleared so the waitFor below cannot match the insert's earlier success event.
        js.heard.clear()
        call("DiaryDataBaseUtil.updateDiaryData", diary.replace("QYDiaryId_rn1", onServer.sd_id).replace("React 写的日记", "改过的日记"))
        waitFor { heard("event post_diary_result: {success: true}") }
        // The server keeps this same diary object and updates it in place, so the reference taken
        // after the insert shows the new text.
        assertEquals("改过的日记", onServer.content)
        // Synced diaries are not counted; the signed-out test shows an unsynced one counts 1.
        assertEquals(listOf("callback: 0"), call("DiaryDataBaseUtil.getDiarylocationCount"))

        // written on another device: page 0 starts the sync, which pulls it in
        await { CommonRepository.getInstance().pushDiary(QianNote().apply { sd_id = "QYDiaryId_9"; content = "另一台手机的日记"; create_time = "2024-05-02 08:00:00" }.toSyncJSON()) }
        // Page 0 answers at once with the single local diary and also starts a sync. The sync
        // pulls in the other device's diary and then fires updata_diary_list, after which the
        // local page holds 2.
        assertEquals(1, Regex("diaryId").findAll(call("DiaryDataBaseUtil.queryDiaryDataWithPage", "0").single()).count())
        waitFor { heard("event updata_diary_list: {success: true}") }
        assertEquals(2, GreenDaoManager.getInstance().queryDiaryByPage(0, 10).size)

        // Deleting removes the local row and marks the server copy deleted, asynchronously.
        call("DiaryDataBaseUtil.deleteDiary", "\"${onServer.sd_id}\"")
        waitFor { GreenDaoManager.getInstance().queryDiaryBySid(onServer.sd_id) == null }
        assertTrue(onServer.deleted)
        // the native main screen's profile refresh answers for that user (no forced logout)
        assertEquals("日记13900001001", await { CommonRepository.getInstance().getUserInfo(user) }!!.nickname)
    }

    /**
     * No one is signed in here, so diaries are only stored locally.
     */
    @Test
    fun unsyncedDiaryStaysLocalAndCountsWhileSignedOut() {
        call("DiaryDataBaseUtil.insertDiaryData", """{"diaryId":"QYDiaryId_5","diary":{"content":"离线","create_time":"2024-05-03 10:00:00"}}""")
        // This diary has no diaryId; the count of 1 afterwards shows that only the first diary is
        // counted.
        call("DiaryDataBaseUtil.insertDiaryData", """{"diary":{"content":"没有id"}}""")
        // The insert finishes off the main thread, so the row is polled for.
        waitFor { GreenDaoManager.getInstance().queryDiaryBySid("QYDiaryId_5") != null }
        assertEquals(listOf("callback: 1"), call("DiaryDataBaseUtil.getDiarylocationCount"))
        call("DiaryDataBaseUtil.deleteDiary", "\"QYDiaryId_5\"")
        // Deleting an unsynced diary drops the count to 0 without waiting.
        assertEquals(listOf("callback: 0"), call("DiaryDataBaseUtil.getDiarylocationCount"))
    }

    @Test
    fun utilModuleAnswersAccountSplashNotificationPermissionLocationLogAndExit() {
        val react = reactActivity()
        call("UtilModule.setUserInfo", """{"user_id":7,"nickname":"阿言"}""")
        assertEquals(7 to "阿言", UserAccount.instance.userId to UserAccount.instance.nickName)
        // The reward video screen receives the user id that setUserInfo stored (7).
        call("UtilModule.enterRewardVideo", "\"\"")
        val reward = lastStarted()!!
        assertEquals(RewardVideoActivity::class.java.name to 7, reward.component!!.className to reward.getIntExtra("userId", 0))
        call("UtilModule.logout")
        assertTrue(UserAccount.instance.isAnonymousAccount)

        // The status given to saveSplashWithStatus comes back through a promise rather than a
        // callback.
        call("UtilModule.saveSplashWithStatus", "1")
        assertEquals(listOf("promise resolved: 1"), call("UtilModule.getSplashStatus"))
        // Notifications are enabled by default under Robolectric, which gives 0; once they are
        // disabled the answer is 1.
        assertEquals(listOf("callback: 0"), call("UtilModule.requesInformPermissionStatus"))
        assertEquals(listOf("callback: {isOpen: true}"), call("UtilModule.remindWriteDiary", """{"isOpen":true}"""))
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        assertEquals(listOf("callback: 1"), call("UtilModule.requesInformPermissionStatus"))
        // With notifications off, the answer is isOpen false, yet the preference still records
        // true, as the next assert shows.
        assertEquals(listOf("callback: {isOpen: false}"), call("UtilModule.remindWriteDiary", """{"isOpen":true}"""))
        assertTrue(SPUtils.getBoolean(app, "remind_write_diary"))

        assertEquals(listOf("callback: 1"), call("UtilModule.getContactsPermissionStatus"))
        // JS asks for contacts and the user says no; JS hears 1 when the React activity resumes
        call("UtilModule.requestContactsPermission")
        // The denial is delivered by hand; JS hears nothing until the activity is paused and
        // resumed.
        val ask = shadowOf(react).lastRequestedPermission
        react.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // launched holds the controllers of launched activities; the one wrapping the React
        // activity drives the pause and resume.
        launched.single { it.get() === react }.pause().resume()
        assertTrue(heard("callback: 1"))
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertEquals(listOf("callback: 0"), call("UtilModule.getContactsPermissionStatus"))
        assertEquals(listOf("callback: 0"), call("UtilModule.requestContactsPermission"))
        // A content uri that matches no picture answers null.
        assertEquals(listOf("callback: null"), call("UtilModule.gainPicPath", "\"content://media/external/images/media/999\"")) // no such picture
        // With no enabled provider the answer is lat 0, lng 0.
        assertEquals(listOf("callback: {lat: 0, lng: 0}"), call("UtilModule.gainLocationInfo"))
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Once GPS is enabled with a last known fix, its coordinates are passed through unchanged.
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.25; longitude = 120.5; time = 1 })
        assertEquals(listOf("callback: {lat: 30.25, lng: 120.5}"), call("UtilModule.gainLocationInfo"))

        // the React activity's crash handler keeps a log of a crash, which JS asks for
        Thread.getAllStackTraces().keys.filter { it.name == "create_react_context" }.forEach { it.join() }
        // The exception is thrown on its own thread, so it reaches the uncaught-exception handler
        // and the test thread keeps running.
        Thread { throw IllegalStateException("崩溃了") }.apply { start(); join() }
        val log = call("UtilModule.getErrorLogFile").single()
        // The echoed Base64 contains escaped "\n" sequences, which are removed before decoding
        // with DEFAULT flags (0).
        val bytes = android.util.Base64.decode(Regex("byte: \"([^\"]*)\"").find(log)!!.groupValues[1].replace("\\n", ""), 0)
        assertTrue(String(bytes).contains("IllegalStateException: 崩溃了"))
        assertTrue(log.contains(Regex("fileName: \"crash-[-0-9]+\\.log\"")))

        // Exiting shows an encouragement dialog and stores a flag instead of finishing the
        // activity.
        call("UtilModule.exitApp")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(SPUtils.getBoolean(app, "exit_app_encourage2"))
        assertFalse(react.isFinishing)
    }

    @Test
    fun photoModulePicksCropsUploadsAndShowsThroughTheReactActivitysResults() {
        val react = reactActivity()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = picture("a.png")
        // Opens the picker for a result with request code 188 on the React activity.
        call("PhotoModule.pushToImagePicker", "2")
        val picker = shadowOf(react).nextStartedActivityForResult
        assertEquals(188, picker.requestCode)
        shadowOf(react).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = a.path })))
        assertTrue(heard("event photo_list: [{img_url: \"file://${a.path}\"}]"))

        // avatar from the album: 3002, then the cropper (3001) hands its file back
        call("PhotoModule.chooseAvatarFromAlbum")
        val album = shadowOf(react).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK to 3002, album.intent.action to album.requestCode)
        // The answer is a content uri registered for a.png, which the module resolves to a path
        // before starting the cropper.
        shadowOf(react).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(MediaStandIn.add(a)))
        val crop = shadowOf(react).nextStartedActivityForResult
        assertEquals(CropAvatarActivity::class.java.name to a.path, crop.intent.component!!.className to crop.intent.getStringExtra("object"))
        shadowOf(react).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra("object", "/x/avatar.png"))
        assertTrue(heard("event choose_avatar_success: {img_url: \"file:///x/avatar.png\"}"))
        // a picker that answers with a document whose provider gives nothing back: nothing to crop
        call("PhotoModule.chooseAvatarFromAlbum")
        val files = shadowOf(react).nextStartedActivityForResult
        // The documents provider returns no file for this uri, so no cropper is started.
        shadowOf(react).receiveResult(files.intent, Activity.RESULT_OK,
            Intent().setData(android.net.Uri.parse("content://com.android.providers.downloads.documents/document/12")))
        assertNull(shadowOf(react).nextStartedActivityForResult)
        // from the camera: 190, then the cropper (the selector ignores a second open within 800 ms)
        Thread.sleep(900)
        // Called after a 900 ms sleep, which is past the selector's 800 ms window for a repeated
        // open.
        call("PhotoModule.chooseAvatarFromCamera")
        val camera = shadowOf(react).nextStartedActivityForResult
        assertEquals(190, camera.requestCode)
        shadowOf(react).receiveResult(camera.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = a.path })))
        // The camera's media goes straight to the cropper, carrying the same path.
        assertEquals(a.path, shadowOf(react).nextStartedActivityForResult.intent.getStringExtra("object"))

        call("PhotoModule.getImageUrl", "[\"file://${a.path}\"]")
        // The upload finishes on another thread; a success of 1 carries the uploaded url list.
        waitFor { js.heard.last().startsWith("callback: {success: 1") }
        val url = Regex("url: \\[\"([^\"]+)\"]").find(js.heard.last())!!.groupValues[1]
        assertTrue(java.net.URL(url).readBytes().isNotEmpty())
        // A missing file answers at once with success 0 and an empty url list.
        assertEquals(listOf("callback: {success: 0, url: []}"), call("PhotoModule.getImageUrl", "[\"/no/such.png\"]"))

        call("PhotoModule.showLargeImage", """{"urls":[{"img_url":"$url","img_suffix":"png"},{"img_url":"file://${a.path}","img_suffix":"png"}],"index":1}""")
        // The detail screen is launched with the intent the module started; index 1 selects the
        // second picture.
        val detail = launch(PhotoDetailActivity::class.java, lastStarted())
        assertEquals(1, detail.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vpPhotoDetail).currentItem)
    }

    @Test
    fun baiduVoiceRecordsWithStatusEventsAndPlaysTheRecordingBack() {
        // The React activity must be current for recording and playback.
        reactActivity()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET)
        // asr_result lines are dropped before comparing, so only the callback and the status order
        // 1 then 2 are checked.
        assertEquals(listOf("callback: {audio: 1}", "event asr_status: {asr_status: 1}", "event asr_status: {asr_status: 2}"),
            call("BaiduVoice.startRecord", "\"\"").filter { "asr_result" !in it })
        Thread.sleep(300)
        val stopped = call("BaiduVoice.stopRecord")
        // Stopping reports statuses 3 then 5; any other lines are ignored.
        assertEquals(listOf("event asr_status: {asr_status: 3}", "event asr_status: {asr_status: 5}"), stopped.filter { "asr_status" in it })
        // getFile answers with a quoted path, which is stripped down to the bare path.
        val path = call("BaiduVoice.getFile").single().removePrefix("callback: \"").removeSuffix("\"")
        assertTrue(File(path).length() > 0)
        val played = java.util.concurrent.atomic.AtomicInteger()
        // The listener adds up the bytes written to AudioTrack, and playback is polled until some
        // have been written.
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener { _, data, _ -> played.addAndGet(data.size) }
        call("BaiduVoice.playRecord", "\"\"")
        waitFor { played.get() > 0 }
        call("BaiduVoice.stopPlayRecord")
    }

    @Test
    fun paymentsReachTheirSdksAndComeBackUnpaid() {
        reactActivity()
        // The WeChat pay call fails within the call itself, and its message goes back through the
        // callback.
        assertEquals(listOf("callback: \"WeChat API invoke returns false.\""), call("WechatPay.pay",
            """{"appid":"wx1","partnerid":"p","prepayid":"pp","package":"Sign=WXPay","noncestr":"n","timestamp":"1","sign":"s"}"""))
        // WeChat's answer goes back to JS, as JS asked for the payment
        launch(com.zhy.qianyan.shorthand.wxapi.WXPayEntryActivity::class.java, com.zhy.qianyan.shorthand.host.weChatPayResponse(app, -2))
        waitFor { js.heard.any { it.startsWith("event wechatPayResult: {errCode: -2") } }
        call("AliPay.pay", "\"app_id=1&biz_content=x\"")
        waitFor { js.heard.any { it.startsWith("event aliPayPayResult:") } }
        // The Alipay result arrives as an event whose resultStatus is not "9000".
        assertFalse(js.heard.single { it.startsWith("event aliPayPayResult:") }.contains("resultStatus: \"9000\""))
        // No callback comes back; a toast reports that QQ is not installed.
        assertEquals(emptyList<String>(), call("QQWalletPay.pay", "\"{\\\"appId\\\":\\\"100\\\",\\\"tokenId\\\":\\\"t\\\"}\""))
        assertEquals("请安装QQ客户端!", ShadowToast.getLatestToast().view!!.findViewById<android.widget.TextView>(R.id.tvToast).text.toString())

        // QQ's answer to the callback scheme: to JS when JS paid, else to the native screens as event 2032
        val answer = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("qwallet${app.packageName}://pay")).putExtra("retCode", -1).putExtra("retMsg", "用户取消")
        // The qwallet scheme built from the package name must resolve to the callback activity
        // through the manifest.
        assertEquals(QQWalletCallBackActivity::class.java.name, app.packageManager.resolveActivity(answer, 0)!!.activityInfo.name)
        assertTrue(launch(QQWalletCallBackActivity::class.java, answer).isFinishing)
        // retCode -1 reaches JS as code 3, carrying the message.
        assertTrue(heard("event qqWalletPayResult: {code: 3, errStr: \"用户取消\"}"))
        // With the flag cleared, the same answer goes to the RxBus as event 2032 instead of to JS.
        PayManager.fromRn = false
        val events = mutableListOf<RxBusEvent>()
        // Subscribes before the launch and disposes right after it, so only this answer's events
        // are collected.
        val sub = RxBus.getDefault().toObservable(RxBusEvent::class.java).subscribe { events += it }
        launch(QQWalletCallBackActivity::class.java, answer.putExtra("retCode", -2).putExtra("retMsg", "失败"))
        sub.dispose()
        assertEquals(-2, (events.single { it.what == 2032 }.`object` as PayResponse).retCode)
    }

    @Test
    fun splashCoversTheReactActivityUntilJsHidesItAndTheNavigationBarFollowsThePage() {
        // Both preferences must be stored before the launch, since MainActivity reads them while
        // starting.
        SPUtils.put(app, "fenvezo_splash", 1)
        SPUtils.put(app, "current_page", "collection")
        val react = reactActivity()
        val splash = ShadowDialog.getLatestDialog()
        assertTrue(splash.isShowing && splash.findViewById<View>(R.id.splashContainer) != null)
        assertTrue(heard("event fenvezo_ad: {adDismiss: 0}"))
        // With current_page set to collection, the navigation bar is hidden.
        assertTrue(react.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0)
        // The splash dialog stays up until JS calls hide.
        call("SplashScreen.hide")
        assertFalse(splash.isShowing)
    }

    @Test
    fun theReactActivityTakesTheReactContextOnceReactNativeHasMadeIt() {
        reactActivity()
        val manager = (app as ReactApplication).reactNativeHost.reactInstanceManager
        // Launching the activity has already started background context creation, which cannot
        // finish here.
        assertTrue(manager.hasStartedCreatingInitialContext())
        // what React Native does when the context it began making in the background is ready (it cannot finish here)
        val context = ReactApplicationContext(app)
        @Suppress("UNCHECKED_CAST")
        val listeners = ReactInstanceManager::class.java.getDeclaredField("mReactInstanceEventListeners")
            .apply { isAccessible = true }.get(manager) as Collection<ReactInstanceManager.ReactInstanceEventListener>
        // Iterates over a copy, so a listener that unregisters during the call does not change the
        // collection being walked.
        listeners.toList().forEach { it.onReactContextInitialized(context) }
        // MainActivity keeps the context in its static reactContextActivity once the listener
        // runs.
        assertSame(context, MainActivity.reactContextActivity.get())
    }
}
