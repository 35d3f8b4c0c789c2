package com.zhy.qianyan.shorthand

import android.os.Looper
import com.zhy.qianyan.shorthand.bean.LoginResultBean
import com.zhy.qianyan.shorthand.repository.remote.request.CommonRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.robolectric.Shadows.shadowOf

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
