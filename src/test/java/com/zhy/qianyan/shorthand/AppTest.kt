package com.zhy.qianyan.shorthand

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.zhy.qianyan.shorthand.bean.LoginResultBean
import com.zhy.qianyan.shorthand.repository.remote.request.CommonRepository
import com.zhy.qianyan.shorthand.utils.UserAccount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StandInServer

/** What the app's test classes share: the app, the in-process server, and the activities a test opens, closed after it (signed out). */
abstract class AppTest {
    protected val app: MainApplication = ApplicationProvider.getApplicationContext()
    protected val server: StandInServer get() = TestMainApplication.server
    protected val launched = mutableListOf<ActivityController<out Activity>>()

    @After
    fun closeActivities() {
        launched.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        UserAccount.instance.userLogout()
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().also { launched += it }.get()
}

/** Runs a repository call off the main thread, idling the main looper until it has answered. */
fun <T> await(call: suspend () -> T): T {
    val result = GlobalScope.async(Dispatchers.IO) { call() }
    while (!result.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return result.getCompleted()
}

/** A new account on the in-process server, registered as the app does after an unknown phone's code login. */
fun registerAccount(phone: String): LoginResultBean = CommonRepository.getInstance().let { repo ->
    await { repo.getMsgCode(5001, phone) }
    val unknown = await { repo.login(2, phone, "", TestMainApplication.server.lastSmsCode(phone), "test") }!!
    await { repo.registerUser(unknown.result.sign, phone, "", "1", "日记$phone", "test") }!!
}
