/*
 * Exercises the repository and account layer against the in-process server, then MainActivity's
 * data. It covers login, logout and the forced logout that a refused token triggers, the server's
 * error message shown as a toast, the name and notice dot on the main screen, and the privacy
 * dialog that a changed policy text brings back. Each wait idles the main looper, so posts from
 * background calls run before the assertions.
 */
package com.zhy.qianyan.shorthand

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.zhy.qianyan.shorthand.bean.LoginResultBean
import com.zhy.qianyan.shorthand.login.activity.LoginActivity
import com.zhy.qianyan.shorthand.main.activity.MainActivity
import com.zhy.qianyan.shorthand.repository.remote.request.CommonRepository
import com.zhy.qianyan.shorthand.utils.SPUtils
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import com.zhy.qianyan.shorthand.view.PrivacyPolicyUpdateDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The network and account layer and the main screen's data, against the backend stand-in in-process. */
@RunWith(RobolectricTestRunner::class)
class BackendTest : AppTest() {
    private val repository = CommonRepository.getInstance()

    /**
     * Polls every 20 ms for up to 30 s, idling the main looper each time; on timeout it returns
     * quietly and the next assertion reports the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** A new phone account, registered as the app does after an unknown phone's code login (8888). */
    private fun register(phone: String, nickname: String): LoginResultBean {
        await { repository.getMsgCode(5001, phone) }
        val unknown = await { repository.login(2, phone, "", server.lastSmsCode(phone), "test") }!!
        // 8888 is what the server answers for a phone with no account; its sign is then passed to
        // registerUser.
        assertEquals(8888, unknown.return_code)
        return await { repository.registerUser(unknown.result.sign, phone, "", "1", nickname, "test") }!!
    }

    /**
     * Reads the text of the toast's custom layout (tvToast); a toast without a custom view makes
     * view!! throw.
     */
    private fun toastText() =
        ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvToast).text.toString()

    @Test
    fun loginLogoutAndForcedLogoutOn401() {
        val account = UserAccount.instance
        val bean = register("13900000001", "阿一")
        account.userLogin(bean)
        assertFalse(account.isAnonymousAccount)
        assertEquals(bean.result.user_id, account.userId)
        assertEquals("阿一", await { repository.getUserInfo(account.userId) }!!.nickname)

        account.userLogout()
        assertTrue(account.isAnonymousAccount)
        assertEquals("", account.loginToken)

        val events = mutableListOf<Int>()
        val subscription = RxBus.getDefault().toObservable(RxBusEvent::class.java).subscribe { events += it.what }
        // The server refuses this token: getUserInfo yields null, and the app posts event 2012,
        // signs out and opens LoginActivity, which the next assertions check.
        account.userLogin(bean.copy(result = bean.result.copy(loginToken = "expired")))
        assertNull(await { repository.getUserInfo(account.userId) })
        subscription.dispose()
        assertTrue(account.isAnonymousAccount)
        // Exactly one bus event is expected during that call, not merely 2012 among others.
        assertEquals(listOf(2012), events)
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun repositoryCallSucceedsOrToastsTheServersMessage() {
        assertEquals(1, await { repository.getMsgCode(5001, "13900000002") }!!.return_code)
        // Chooses a code that differs from the one the server sent, whatever that was.
        val wrong = if (server.lastSmsCode("13900000002") == "000000") "111111" else "000000"
        assertNull(await { repository.login(2, "13900000002", "", wrong, "test") })
        assertEquals("验证码错误", toastText())
    }

    /**
     * Added to launched so that closeActivities destroys it after the test.
     */
    private fun main(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { launched += it }.get()

    @Test
    fun mainScreenShowsTheUserAndTheNoticeDot() {
        UserAccount.instance.userLogin(register("13900000003", "阿三"))
        val main = main()
        val name = main.findViewById<TextView>(R.id.tvName)
        val dot = main.findViewById<View>(R.id.ivRedDot)
        // The notice dot and remainWatchVideo both arrive asynchronously, so both are awaited
        // before asserting.
        waitFor { dot.visibility == View.VISIBLE && UserAccount.instance.remainWatchVideo > 0 }
        assertEquals("阿三", name.text.toString())
        assertEquals(server.store().remainWatchVideo, UserAccount.instance.remainWatchVideo)
        assertEquals(View.VISIBLE, dot.visibility)

        // Event 2011 hides the dot at once, with no waiting before the check.
        RxBus.getDefault().post(RxBusEvent(2011))
        assertEquals(View.GONE, dot.visibility)
    }

    @Test
    fun changedPrivacyPolicyAsksAgain() {
        val base = server.store().baseParam
        val first = main()
        // The first launch records the policy under key_privacy_policy and shows no dialog.
        waitFor { SPUtils.getString(app, "key_privacy_policy").isNotEmpty() }
        assertNull(ShadowDialog.getLatestDialog())
        first.finish()

        val old = base.privacyContent
        // Changing the server's text makes the next launch differ from the stored policy; the
        // finally block restores it for later tests.
        base.privacyContent = old + "（已更新）"
        try {
            main()
            waitFor { ShadowDialog.getLatestDialog() is PrivacyPolicyUpdateDialog }
            val dialog = ShadowDialog.getLatestDialog() as PrivacyPolicyUpdateDialog
            assertEquals(old + "（已更新）", dialog.findViewById<TextView>(R.id.tvContent).text.toString())
            dialog.findViewById<View>(R.id.ivConfirm).performClick()
            assertFalse(dialog.isShowing)
        } finally {
            base.privacyContent = old
        }
    }
}
