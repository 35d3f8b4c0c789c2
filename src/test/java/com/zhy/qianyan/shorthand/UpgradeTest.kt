/*
 * Exercises paid storage upgrades, the storage history list, reward videos, push reminders and app
 * updates against the backend that TestMainApplication points the app at, reading and changing
 * that server's Store directly. Requests run off the main thread, so the tests go through await
 * and waitFor. These keep stepping the main looper until a condition holds or time runs out, then
 * assert it and report the latest toast on failure. Each scenario registers its own phone number
 * so accounts stay apart. Server settings a test changes are put back in finally blocks, so later
 * tests see the defaults.
 */
package com.zhy.qianyan.shorthand

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.lifecycleScope
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import com.zhy.qianyan.shorthand.activity.RewardVideoActivity
import com.zhy.qianyan.shorthand.activity.SplashActivity
import com.zhy.qianyan.shorthand.bean.LoginResultBean
import com.zhy.qianyan.shorthand.host.weChatPayResponse
import com.zhy.qianyan.shorthand.main.activity.MainActivity
import com.zhy.qianyan.shorthand.manager.DownloadAppManagerKt
import com.zhy.qianyan.shorthand.manager.ThirdLibManager
import com.zhy.qianyan.shorthand.pay.activity.PayUpgradeActivity
import com.zhy.qianyan.shorthand.pay.activity.StorageDetailActivity
import com.zhy.qianyan.shorthand.repository.remote.request.CommonRepository
import com.zhy.qianyan.shorthand.umeng.PushNotifyActivity
import com.zhy.qianyan.shorthand.utils.SPUtils
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import com.zhy.qianyan.shorthand.wxapi.WXPayEntryActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.Store
import java.io.File

/** Storage upgrade and its history, app update, reward video, push reminders. */
@RunWith(RobolectricTestRunner::class)
class UpgradeTest : AppTest() {
    /**
     * Repository singleton used to call the backend directly, outside any screen.
     */
    private val repository = CommonRepository.getInstance()

    /**
     * Runs a suspending call on the IO dispatcher and polls until it completes; getCompleted
     * rethrows the call's exception, so a failed request fails the test at this point.
     */
    private fun <T> await(call: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.IO) { call() }
        waitFor { result.isCompleted }
        return result.getCompleted()
    }

    /**
     * Each round advances the main looper by 50 ms of virtual time so posted UI work runs, then
     * sleeps 20 ms of real time for background threads. The loop stops when the condition holds or
     * when the wall-clock seconds run out. The final assert then fails a timeout with the latest
     * toast text in its message.
     */
    private fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue("toast: ${toast()}", condition())
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Text of the latest toast's tvToast view, or null when there is no toast or no such view.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvToast)?.text?.toString()

    /**
     * Registers through the SMS flow: it requests a code, logs in with the code the server
     * recorded for that phone to get a sign, then registers with that sign.
     */
    private fun register(phone: String): LoginResultBean {
        await { repository.getMsgCode(5001, phone) }
        val unknown = await { repository.login(2, phone, "", server.lastSmsCode(phone), "test") }!!
        return await { repository.registerUser(unknown.result.sign, phone, "", "1", "扩容人", "test") }!!
    }

    private fun orders(userId: Int): List<Store.Order> = server.store().orders.values.filter { it.user_id == userId }

    @Test
    fun upgradeShowsThePriceWithFenOrdersStayUnpaidAndOnlyATestPaidOrderAddsTheConfiguredStorage() {
        // Keeps the current price and increases so the finally block can restore them; the values
        // set next make the page show 19.90 for 2 years, 9.95 a year and 80 per book.
        val config = server.store().upgradeConfig
        val old = Store.UpgradeConfig().apply { rmb = config.rmb; first_increase = config.first_increase; sheet_num_increase = config.sheet_num_increase }
        config.rmb = 1990; config.first_increase = 24; config.sheet_num_increase = 80
        val events = mutableListOf<Int>()
        // Collects the code of every RxBus event posted during the test.
        val subscription = RxBus.getDefault().toObservable(RxBusEvent::class.java).subscribe { events += it.what }
        try {
            val user = register("13900000901")
            UserAccount.instance.userLogin(user)
            // The quota before paying, so the later checks can test the exact increase.
            val books = UserAccount.instance.bookNum
            val sheets = UserAccount.instance.sheetNum
            val pay = launch(PayUpgradeActivity::class.java)
            // The price arrives from the server asynchronously, so the page is checked only once
            // the amount shows.
            waitFor { text(pay, R.id.tvPayAmount) == "19.90" }
            assertEquals("永久存储2年", text(pay, R.id.tvPayYear))
            assertEquals("仅￥9.95/年", text(pay, R.id.tvYearAverage))
            assertEquals("*一本可存储80篇浅记", text(pay, R.id.tvPayRemark1))
            assertEquals("可用空间:  ${books}本/${sheets}篇", text(pay, R.id.tvStorageFree))

            // Alipay: the SDK cannot pay here, the order stays unpaid (failed, or the server's check says unpaid)
            pay.findViewById<View>(R.id.clAliPay).performClick()
            // ivBottom submits the chosen payment method.
            pay.findViewById<View>(R.id.ivBottom).performClick()
            waitFor(20) { toast() == "支付失败" || toast() == "订单未支付" }
            // The Alipay attempt left exactly one order for the user, with pay_type 1.
            assertEquals(1, orders(user.result.user_id).single().pay_type)
            // WeChat: an order is made, but WeChat is not installed; its "paid" answer alone is checked with the server
            pay.findViewById<View>(R.id.clWechatPay).performClick()
            pay.findViewById<View>(R.id.ivBottom).performClick()
            waitFor { toast() == "您还未安装微信客户端~" }
            // single with this filter requires the WeChat attempt to have added exactly one order
            // with pay_type 0.
            val wechat = orders(user.result.user_id).single { it.pay_type == 0 }
            // Delivering WeChat's paid answer is not enough: the server still reports the order
            // unpaid, and nothing is credited.
            launch(WXPayEntryActivity::class.java, weChatPayResponse(app, 0))
            waitFor { toast() == "订单未支付" }
            assertFalse(orders(user.result.user_id).any { it.paid })
            assertEquals(sheets, UserAccount.instance.sheetNum)

            // only test code marks the order paid (the payment service's part); then the same answer succeeds
            assertTrue(server.store().markPaid(wechat.orderCode))
            // After the order is marked paid, the same answer passes the server check. Books rise
            // by 1 and entries by the configured 80, and the page refreshes with the order's
            // expiry.
            launch(WXPayEntryActivity::class.java, weChatPayResponse(app, 0))
            waitFor { UserAccount.instance.sheetNum == sheets + 80 }
            assertEquals(books + 1, UserAccount.instance.bookNum)
            assertEquals("可用空间:  ${books + 1}本/${sheets + 80}篇", text(pay, R.id.tvStorageFree))
            assertEquals("存储时长：  有效期至${wechat.overdue_time}", text(pay, R.id.tvStorageDate))
            // Exactly one view on the page shows the +2年 extension.
            val shown = ArrayList<View>().also { pay.window.decorView.findViewsWithText(it, "+2年", View.FIND_VIEWS_WITH_TEXT) }
            assertEquals(1, shown.size)
            // The successful upgrade also posted RxBus event 2008.
            assertTrue(2008 in events)
        } finally {
            // Runs even when an assertion fails, so neither the subscription nor the changed
            // prices reach later tests.
            subscription.dispose()
            config.rmb = old.rmb; config.first_increase = old.first_increase; config.sheet_num_increase = old.sheet_num_increase
        }
    }

    @Test
    fun aRewardVideoFromTheMainBannerPlaysTheAdAndOnlyAWatchTheServerConfirmsAddsDays() {
        UserAccount.instance.userLogin(register("13900000931"))
        val main = launch(MainActivity::class.java)
        val banner = main.findViewById<View>(R.id.tvRewardVideo)
        // The banner becomes visible asynchronously, so the test waits for it before clicking.
        waitFor { banner.visibility == View.VISIBLE }
        banner.performClick()
        // The intent the banner started is reused for every reward video screen launched below.
        val started = shadowOf(main).nextStartedActivity
        // the stand-in's ad fills and plays (its placeholder over the screen), then closes itself
        fun watch(remain: Int): RewardVideoActivity {
            UserAccount.instance.remainWatchVideo = remain
            val watched = launch(RewardVideoActivity::class.java, started)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, ArrayList<View>().also { watched.window.decorView.findViewsWithText(it, "广告", View.FIND_VIEWS_WITH_TEXT) }.size)
            assertFalse(watched.isFinishing)
            // the close handled: the screen's request (if any) has ended and the screen closed
            waitFor { watched.isFinishing && watched.lifecycleScope.coroutineContext[Job]!!.children.none() }
            return watched
        }
        val expiry = UserAccount.instance.expireTime
        // With no watches left, the app refuses with the daily-limit toast.
        watch(0)
        assertEquals("今天奖励次数已用完，请明天再来~", toast())
        // With a watch left but the server confirming no reward days, the expiry and the remaining
        // count are unchanged.
        watch(1)
        assertEquals(expiry, UserAccount.instance.expireTime)
        assertEquals(1, UserAccount.instance.remainWatchVideo)
        // only test code makes the server confirm a watch: 3 days more, the main screen told (2010)
        val events = mutableListOf<Any?>()
        val sub = RxBus.getDefault().toObservable(RxBusEvent::class.java).filter { it.what == 2010 }.subscribe { events += it.getObject() }
        // rewardDays 3 makes the server confirm the watch. The expiry then grows by 3 * 86 400 000
        // ms, exactly three days, and one 2010 event carries 3; the finally block resets the days
        // and disposes the subscription.
        server.store().rewardDays = 3
        try { watch(1) } finally { server.store().rewardDays = 0; sub.dispose() }
        assertEquals(expiry + 3 * 86_400_000L, UserAccount.instance.expireTime)
        assertEquals(listOf<Any?>(3), events)
        // signed out, with watches left: the closed ad closes the screen too, asking nothing
        UserAccount.instance.userLogout()
        // Signed out with a watch left, the screen must still close and leave no job running.
        watch(1)
    }

    @Test
    fun storageHistoryPagesFromTheUpgradeMenuAndAFailedPageIsAskedAgain() {
        val user = register("13900000902")
        UserAccount.instance.userLogin(user)
        val pay = launch(PayUpgradeActivity::class.java)
        // Sets PhoneUtils' static sLastClickTime to -100000, so any time check against it sees the
        // last click as long past.
        com.zhy.qianyan.shorthand.utils.PhoneUtils::class.java.getDeclaredField("sLastClickTime")
            .apply { isAccessible = true }.setLong(null, -100_000L)
        pay.findViewById<View>(R.id.llMenu).performClick()
        val started = shadowOf(pay).nextStartedActivity
        assertEquals(StorageDetailActivity::class.java.name, started.component?.className)
        // Adds 14 entries for this user, 来源0 to 来源13, on top of whatever history the account
        // already has.
        repeat(14) { i ->
            server.store().rightsLog.add(Store.RightsLog().apply {
                user_id = user.result.user_id; source = "来源$i"; updExpireTime = "2030-01-01 00:00:00"; create_time = "2024-01-01 00:00:00"
            })
        }
        val detail = launch(StorageDetailActivity::class.java, started)
        val rv = detail.findViewById<RecyclerView>(R.id.rv)
        // Measures and lays the list out 20000 px tall, so every row, the load-more footer
        // included, is bound, then runs what that posted.
        fun layOut() {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1000, 20000)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Skips the last adapter item, the load-more row, and reads the data records' sources in
        // order.
        val sources = { (0 until rv.adapter!!.itemCount - 1).map { (rv.adapter as com.zhy.qianyan.shorthand.pay.adapter.StorageDetailAdapter).data[it].source } }
        // 11 items means ten records plus the footer; the newest, 来源13, comes first, so page one
        // holds 来源13 to 来源4.
        waitFor { rv.adapter!!.itemCount == 11 }
        assertEquals("来源13", sources()[0])

        // the network drops while the next page loads: the failure view shows, and a retry asks the same page
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // Removing the active network makes the next page request fail; the original network info
        // is kept so it can be restored.
        connectivity.setActiveNetworkInfo(null)
        layOut()
        // Layout is repeated on each poll until the footer's failure view is shown.
        waitFor { layOut(); rv.findViewById<View>(R.id.loadMoreFail)?.visibility == View.VISIBLE }
        connectivity.setActiveNetworkInfo(network)
        (rv.findViewById<View>(R.id.loadMoreFail).parent as View).performClick()
        // 16 items are 15 records plus the footer. The tail is 来源4 and then page two's 来源3 to 来源0
        // and the server's free sign-up entry, so the retry loaded the failed page rather than
        // skipping it.
        waitFor { layOut(); rv.adapter!!.itemCount == 16 }
        assertEquals(listOf("来源4", "来源3", "来源2", "来源1", "来源0", server.store().freeSource), sources().takeLast(6))
        // iv, the empty view, stays hidden while records exist.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.iv).visibility)

        // a new account has only its sign-up entry; with none at all the empty view shows
        UserAccount.instance.userLogin(register("13900000903"))
        // Removing the new account's only entries leaves it no history, so the empty view shows
        // and the list hides.
        server.store().rightsLog.removeIf { it.user_id == UserAccount.instance.userId }
        val empty = launch(StorageDetailActivity::class.java)
        waitFor { empty.findViewById<View>(R.id.iv).visibility == View.VISIBLE }
        assertEquals(View.GONE, empty.findViewById<View>(R.id.rv).visibility)
    }

    @Test
    fun aCustomPushMessageRemindsToWriteOnlyWhenRemindersAreOnAndATappedPushOpensTheSplash() {
        // the push SDK binds its service as each message arrives; here that fails inside the SDK, which catches it
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
        ThirdLibManager.init(app)
        val handler = PushAgent.getInstance(app).messageHandler
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager)
        // Hands the SDK handler a custom-type UMessage whose body.custom is the given string.
        fun push(custom: String) = handler.handleMessage(app, UMessage(JSONObject()
            .put("display_type", "custom").put("msg_id", "m1").put("body", JSONObject().put("custom", custom))))
        // Reminder payload with opt 1 and the title and content to show.
        val remind = JSONObject().put("opt", 1).put("title", "写日记").put("content", "今天还没写日记哦").toString()

        push(remind)
        // Reminders are off unless the preference is set, so nothing is posted.
        assertEquals(0, notifications.size())
        SPUtils.put(app, "remind_write_diary", true)
        push(JSONObject().put("opt", 2).put("title", "t").put("content", "c").toString())
        push("not json")
        // Even with reminders on, opt 2 and a payload that is not JSON post nothing.
        assertEquals(0, notifications.size())
        push(remind)
        // Only the opt 1 reminder posts notification 1001 on channel_01, and tapping it opens
        // MainActivity.
        val shown = notifications.getNotification(1001)
        assertEquals("channel_01", shown.channelId)
        assertEquals("今天还没写日记哦", shadowOf(shown).contentText)
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component?.className)
        SPUtils.put(app, "remind_write_diary", false)
        // let the SDK's delayed service binding happen within this test (about 10 s)
        runCatching { waitFor(30) { shadowOf(app).boundServiceConnections.isNotEmpty() } }

        val click = launch(PushNotifyActivity::class.java)
        // A tapped push delivered with a null message still opens the splash and finishes.
        click.onMessage(null)
        assertEquals(SplashActivity::class.java.name, shadowOf(click).nextStartedActivity.component?.className)
        assertTrue(click.isFinishing)
    }

    @Test
    fun theMainScreenOffersAServedUpdateUnlessIgnoredAndAForcedOneDownloadsWithPercentToTheInstaller() {
        // DownloadAppManagerKt keeps a static sInstance; it is cleared by reflection here and
        // again in finally.
        val single = DownloadAppManagerKt::class.java.getDeclaredField("sInstance").apply { isAccessible = true }
        single.set(null, null)   // a fresh manager for this test's main screen
        // Copies the build's resources.ap_ into the server's files as qy-update.apk, so the
        // download serves a real file of known size.
        val apk = File("target/resources.ap_").copyTo(File(server.files(), "qy-update.apk"), true)
        // Waits 1.5 s of wall clock while still idling the looper, giving asynchronous checks time
        // to finish when nothing should appear.
        fun pause() { val t = System.currentTimeMillis(); waitFor { System.currentTimeMillis() - t > 1500 } }
        try {
            val main = launch(MainActivity::class.java)
            pause()
            assertNull(ShadowDialog.getLatestDialog())   // nothing served, nothing offered
            server.store().appUpdate = Store.AppUpdate().apply {
                // fileSize matches the copied file, so the download can be checked byte for byte.
                versionCode = 10; content = "修复了一些问题"; fileUrl = server.baseUrl() + "files/qy-update.apk"; fileSize = apk.length()
            }
            val manager = DownloadAppManagerKt.getInstance(main)
            manager.checkVersion()
            waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
            val optional = ShadowDialog.getLatestDialog()
            assertEquals("修复了一些问题", optional.findViewById<TextView>(R.id.tvContent).text.toString())
            // Ticking ignore and then cancelling stores the offered version, 10, in ignore_update.
            optional.findViewById<View>(R.id.lyIgnore).performClick()
            optional.findViewById<View>(R.id.btnCancel).performClick()
            assertFalse(optional.isShowing)
            assertEquals(10, SPUtils.getInt(app, "ignore_update"))
            manager.checkVersion()
            pause()
            assertSame(optional, ShadowDialog.getLatestDialog())   // the ignored version is not offered again

            // Version 11 marked forced: cancel and ignore are hidden, and back does not dismiss
            // the dialog.
            server.store().appUpdate.apply { versionCode = 11; isForce = true }
            manager.checkVersion()
            waitFor { ShadowDialog.getLatestDialog() !== optional }
            val forced = ShadowDialog.getLatestDialog()
            assertEquals(View.GONE, forced.findViewById<View>(R.id.btnCancel).visibility)
            assertEquals(View.GONE, forced.findViewById<View>(R.id.lyIgnore).visibility)
            forced.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            forced.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            assertTrue(forced.isShowing)

            // confirm: storage permission, then the download from the stand-in, then the system installer
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // Drains every queued start, so the install intent is the first one after confirming.
            while (shadowOf(app).nextStartedActivity != null) Unit
            forced.findViewById<View>(R.id.btnConfirm).performClick()
            // peek only waits for the start; the next line consumes it.
            waitFor(20) { shadowOf(app).peekNextStartedActivity() != null }
            val install = shadowOf(app).nextStartedActivity
            assertEquals("100%", forced.findViewById<TextView>(R.id.tvProgress).text.toString())
            assertEquals(100, forced.findViewById<ProgressBar>(R.id.pbUpdate).progress)
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            // The APK sits in external cache and reaches the installer through the app's
            // FileProvider with read permission; its size must equal the served file's.
            assertEquals("content://com.zhy.qianyan.shorthand.fileprovider/external_cache/qy-update.apk", install.data.toString())
            assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
            assertEquals(apk.length(), File(main.externalCacheDir, "qy-update.apk").length())
        } finally {
            server.store().appUpdate = null
            single.set(null, null)
        }
    }

    @Test
    fun aMainScreenOpenedAgainAfterTheFirstClosedIsOfferedTheUpdateItself() {
        server.store().appUpdate = Store.AppUpdate().apply {
            versionCode = 12; content = "新版本"; fileUrl = server.baseUrl() + "files/qy-update.apk"; fileSize = 1
        }
        try {
            // launched.size before the launch is the index the new controller takes, so first is
            // this main screen's controller.
            val first = launched.size.let { launch(MainActivity::class.java); launched[it] }
            waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
            val offered = ShadowDialog.getLatestDialog()
            offered.findViewById<View>(R.id.btnCancel).performClick()
            // The first main screen is destroyed after its offer was cancelled.
            first.pause().stop().destroy()

            val again = launch(MainActivity::class.java)
            waitFor { ShadowDialog.getLatestDialog().let { it !== offered && it?.isShowing == true } }
            // The new dialog's base context must be the reopened main screen, not the destroyed
            // one.
            assertSame(again, (ShadowDialog.getLatestDialog().context as android.content.ContextWrapper).baseContext)
        } finally {
            server.store().appUpdate = null
        }
    }
}
