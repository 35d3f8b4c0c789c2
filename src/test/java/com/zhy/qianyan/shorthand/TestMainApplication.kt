package com.zhy.qianyan.shorthand

import com.zhy.qianyan.shorthand.constant.URLConstant
import stubs.server.StandInServer
import java.nio.file.Files

/**
 * The app as the tests and the host runner start it (Robolectric takes Test<Application> in the app's package):
 * its API address setting points at the backend stand-in, the host runner's -Dhost.server or else one started
 * in-process for the tests.
 */
class TestMainApplication : MainApplication() {
    companion object {
        val server: StandInServer by lazy {
            StandInServer.start(0, Files.createTempDirectory("stand-in-server").toFile())
        }
    }

    override fun onCreate() {
        val url = System.getProperty("host.server").orEmpty().ifBlank { server.baseUrl() }
        getSharedPreferences("qy_sp_data", MODE_PRIVATE).edit()
            .putString(URLConstant.KEY_API_BASE_URL, url).commit()
        super.onCreate()
    }
}
