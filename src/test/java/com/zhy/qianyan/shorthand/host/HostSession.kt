/*
 * Runs the app under Robolectric and drives it from a line-based script. It launches the launcher
 * activity, then reads one action per line, runs it through act and calls settle after each, so
 * the main looper idles and every started or finished activity is mirrored in its own stack. Entry
 * records keep each activity's controller and the lifecycle state last driven. start, remove,
 * bringUp and home move entries between RESUMED, PAUSED and STOPPED in the order a device would.
 * Requests aimed outside the app (pickers, camera, QQ, permission dialogs) wait in pending until
 * pick, qq or allow answers them with a result to the owning activity. Views are found by walking
 * the visible tree of the top dialog's and activity's content, matching resource entry name, text
 * or description.
 */
package com.zhy.qianyan.shorthand.host

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.Checkable
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.facebook.react.ReactActivity
import com.facebook.soloader.SoLoader
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.Tencent
import com.umeng.message.PushAgent
import com.umeng.message.UmengMessageHandler
import com.umeng.message.entity.UMessage
import com.zhy.qianyan.shorthand.MainActivity
import com.zhy.qianyan.shorthand.constant.ThirdPartyKey
import com.zhy.qianyan.shorthand.umeng.PushNotifyActivity
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStreamReader
import java.time.Duration

/**
 * The host runner (README "Start the app"): launches the launcher activity under Robolectric, keeps the activity
 * stack as Android would, and takes one action a line from the file in -Dhost.script or from standard input.
 * Not a test: HostMain runs it, surefire skips it (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner::class)
class HostSession {
    /**
     * act looks up the first word in USAGE and, when fewer words follow than the count, prints the
     * usage line and does nothing else. For example, "draw grid" gives one argument where draw
     * needs 2, so it prints "usage: draw <id> <digits>". Actions missing from USAGE (screen, back,
     * home and so on) skip this check.
     */
    private companion object {
        /** Actions with arguments: how many they need at least, and how they are written. */
        const val PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS"
        /**
         * The permission names and results extras are this prefix plus
         * ".REQUEST_PERMISSIONS_NAMES" or ".REQUEST_PERMISSIONS_RESULTS". start reads the names
         * and allow writes both.
         */
        const val PERMISSIONS_EXTRA = "android.content.pm.extra"
        /**
         * This check runs before the dispatch, so handlers can index rest[0] and rest[1] without
         * bounds checks. pref needs 2 because it takes the third part of the split line.
         */
        val USAGE = mapOf(
            "tap" to (1 to "tap <id or text> [#n]"), "type" to (1 to "type <id> <text>"), "draw" to (2 to "draw <id> <digits>"),
            "swipe" to (2 to "swipe <id> left|right|up|down"), "wait" to (1 to "wait <seconds>"),
            "pick" to (1 to "pick <file> [<file>...]"), "pref" to (2 to "pref <key> <true|false|number|\"text\">"),
            "wechat" to (1 to "wechat <code>"), "wechatpay" to (1 to "wechatpay <errCode>"), "qq" to (2 to "qq <openid> <access_token>"),
            "grant" to (1 to "grant <permission> [<permission>...]"), "qqpay" to (1 to "qqpay <retCode> [<retMsg>]"),
            "location" to (2 to "location <lat> <lng>"),
            "rn" to (1 to "rn start | rn <Module>.<method> [<JSON argument>, ...]"), "install" to (1 to "install wechat|qq"),
            "push" to (1 to "push <custom text> | push open"), "notification" to (1 to "notification <id>"), "page" to (1 to "page <message> | page title <text>"),
        )
    }

    /**
     * Records which lifecycle callbacks the session last drove. Transitions are chosen from this
     * field; the controller is never asked for the activity's state.
     */
    private enum class State { RESUMED, PAUSED, STOPPED }

    /**
     * requestCode is -1 when no result is wanted. remove uses caller and requestCode to hand a
     * result back. A new entry starts RESUMED because buildActivity(...).setup() runs the activity
     * through onResume.
     */
    private class Entry(val ctl: ActivityController<out Activity>, val intent: Intent, val caller: Entry?, val requestCode: Int) {
        val activity: Activity get() = ctl.get()
        var state = State.RESUMED
    }

    /** A request (picker, camera) the app started for a result, waiting for `pick`. */
    private class Pending(val intent: Intent, val owner: Entry?)

    /**
     * The application context Robolectric created. It gives the package manager, the system
     * services and the app-wide shadow that records granted permissions.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Index 0 is the bottom of the stack and the last element is the top. Every lookup of "the
     * current activity" uses the last element.
     */
    private val stack = mutableListOf<Entry>()
    /**
     * Each request waits here until the matching answer action takes it, or until its owner is
     * removed.
     */
    private val pending = mutableListOf<Pending>()
    /**
     * The number of toasts already reported. screen prints the latest toast only when
     * ShadowToast's count has grown past it.
     */
    private var toastsSeen = 0
    /**
     * The last printed screen name. It is set to null on restart so the next settle prints the
     * screen again.
     */
    private var lastScreen: String? = null
    /**
     * Set once the stack empties. The read loop stops on it.
     */
    private var closed = false
    /**
     * Set after the loop ends normally, so the shutdown hook stays silent. The hook prints only
     * when the process exits while the loop is still running.
     */
    private var ended = false
    /**
     * Set by home. While it is true, settle leaves the top entry stopped instead of resuming it.
     */
    private var background = false
    /**
     * Built on first use by rn.
     */
    private val js by lazy { JsCaller(app) }
    /**
     * Maps each notification id to the Notification object last printed for it. heard compares
     * against it by identity.
     */
    private val notified = mutableMapOf<Int, Notification>()
    /**
     * The last evaluated-script string that was printed. It is compared by identity, not content.
     */
    private var lastScript: String? = null

    /**
     * Order matters here. Providers are created first, then the storage folders, then the launch,
     * and only then does the read loop start. Each launch, action and settle runs inside guard, so
     * an exception is printed and the loop goes on. The loop ends at end of input, on "quit", or
     * once the app has closed.
     */
    @Test
    fun session() {
        // Android creates the app's content providers at process start; Robolectric only on first use.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach { p ->
            p.authority.split(';').forEach { ShadowContentResolver.getProvider(Uri.parse("content://$it")) }
        }
        // The app's own exit (System.exit) ends this process too
        Runtime.getRuntime().addShutdownHook(Thread { if (!ended) println("(the app ended its process)") })
        // a device's shared storage has its standard folders (the app saves pictures into DCIM/Camera)
        File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs()
        // If launch throws, settle finds the stack empty and marks the session closed, so the read
        // loop never runs.
        guard { launch() }
        guard { settle() }
        // A missing property becomes "", which counts as blank. In that case actions come from
        // standard input, decoded as UTF-8.
        val script = System.getProperty("host.script").orEmpty()
        val input = if (script.isNotBlank()) File(script).bufferedReader() else BufferedReader(InputStreamReader(System.`in`, Charsets.UTF_8))
        while (!closed) {
            // readLine gives null at end of input, which ends the loop. Trimming lets lines with
            // stray spaces match actions like "quit".
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty() || line.startsWith("#")) continue
            // Each accepted line is echoed with "> ", so the transcript shows which action
            // produced the output that follows.
            println("> $line")
            if (line == "quit") break
            guard { act(line) }
            guard { settle() }
        }
        ended = true
    }

    /**
     * Catches any Throwable, including errors raised by error() and failed !! checks. It prints
     * the throwable, its first four stack frames and the innermost cause, then returns Unit either
     * way.
     */
    private fun guard(block: () -> Unit) = try {
        block()
    } catch (t: Throwable) {
        println("! $t")
        t.stackTrace.take(4).forEach { println("!     at $it") }
        // The sequence starts at t.cause, so lastOrNull is the deepest cause. A throwable with no
        // cause prints nothing here.
        generateSequence(t.cause) { it.cause }.lastOrNull()?.let { println("! caused by $it") }
    }

    /**
     * The line is split on whitespace, and rest holds the arguments. Handlers that take free text
     * (type, pref, push, page, rn) split the trimmed line again with a limit, so the last part
     * keeps its inner spaces. For example, "type name Li Ming" with limit 3 gives ["type", "name",
     * "Li Ming"].
     */
    private fun act(line: String) {
        val words = line.split(Regex("\\s+"))
        val rest = words.drop(1)
        // The return inside let leaves act itself, so the when below never runs for a short line.
        USAGE[words[0]]?.let { (args, usage) -> if (rest.size < args) return println("usage: $usage") }
        when (words[0]) {
            "screen" -> screen()
            "tap" -> tap(rest.joinToString(" "))
            "type" -> type(rest[0], line.trim().split(Regex("\\s+"), 3).getOrElse(2) { "" })
            "draw" -> draw(rest[0], rest[1])
            "swipe" -> swipe(rest[0], rest[1])
            "back" -> dialog()?.onBackPressed() ?: top().activity.onBackPressed()
            "home" -> home()
            "return" -> {
                // Clearing background lets later settle calls resume the top again. bringUp
                // restarts the stopped top entry and resumes it now.
                background = false
                bringUp(top())
                println("(the app is back in the foreground)")
            }
            "wait" -> repeat((rest[0].toDouble() * 10).toInt()) {
                // The loop runs seconds×10 steps of 100 ms of looper time, so "wait 1.5" gives 15
                // steps. Each step also sleeps 20 ms of real time, giving threads outside the main
                // looper time to run. The quiet settle neither prints nor records the screen, so
                // the next normal settle reports any change. The return leaves act early once the
                // app has closed.
                if (closed) return
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
                settle(quiet = true)
            }
            "pick" -> pick(rest.map { File(it).absoluteFile })
            "pref" -> pref(rest[0], line.trim().split(Regex("\\s+"), 3)[2])
            "allow" -> allow()
            "wechat" -> start(weChatResponse(app, rest[0]), -1, null).also { println("WeChat answered with code ${rest[0]}") }
            "wechatpay" -> start(weChatPayResponse(app, rest[0].toInt()), -1, null).also { println("WeChat answered the payment with ${rest[0]}") }
            "qq" -> qq(rest[0], rest[1])
            "install" -> install(rest[0])
            "push" -> if (rest == listOf("open")) pushOpen() else push(line.trim().split(Regex("\\s+"), 2)[1])
            "notification" -> tapNotification(rest[0].toInt())
            "page" -> if (rest[0] == "title" && rest.size > 1) pageTitle(line.trim().split(Regex("\\s+"), 3)[2])
                else page(line.trim().split(Regex("\\s+"), 2)[1])
            "qqpay" -> start(Intent(Intent.ACTION_VIEW, Uri.parse("qwallet${app.packageName}://pay")).putExtra("retCode", rest[0].toInt())
                .putExtra("retMsg", rest.drop(1).joinToString(" ")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1, null)
                .also { println("QQ wallet answered the payment with ${rest[0]}") }
            "rn" -> rn(rest[0], line.trim().split(Regex("\\s+"), 3).getOrElse(2) { "" })
            "grant" -> rest.map { if ('.' in it) it else "android.permission.$it" }.toTypedArray()
                .let { shadowOf(app).grantPermissions(*it); println("granted: ${it.toList()}") }
            "location" -> gpsFix(app, rest[0].toDouble(), rest[1].toDouble()).also { println("GPS fix at ${rest[0]}, ${rest[1]}") }
            "restart" -> {
                // Every entry is finished and removed from the top down, with no result delivery.
                // Pending requests are dropped and the last screen is forgotten, so the fresh
                // launch is reported.
                stack.reversed().forEach { it.activity.finish(); remove(it, deliver = false) }
                pending.clear()
                lastScreen = null
                background = false
                launch()
            }
            else -> println("unknown action: ${words[0]} (screen, tap, type, draw, swipe, back, home, return, wait, pick, allow, grant, location, install, wechat, wechatpay, qq, qqpay, push, notification, page, rn, pref, restart, quit)")
        }
    }

    /**
     * The JavaScript caller's part: `rn start` starts the React host activity (its React Native loader loads no
     * native library here, so it starts without a JS engine); `rn Module.method args` calls a native module as JS
     * would, with the React activity (else the top one) as JS's current activity, and prints what it answers.
     */
    private fun rn(target: String, args: String) {
        // Reading js.context makes the lazy JsCaller get built before the React activity starts.
        if (target == "start") {
            js.context
            SoLoader.setInTestMode()
            return start(Intent(app, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1, null)
        }
        // JS's current activity is the topmost ReactActivity entry, else the top entry, else null
        // when the stack is empty.
        js.call(stack.lastOrNull { it.activity is ReactActivity }?.activity ?: stack.lastOrNull()?.activity, target, args)
    }

    // ---- the activity stack ----

    private fun top() = stack.last()

    /**
     * The intent is set to the launcher activity's explicit class, so start resolves it through
     * getActivityInfo. With no caller and request code -1, it never receives a result.
     */
    private fun launch() {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(main, 0).firstOrNull()?.activityInfo
            ?: error("the manifest has no MAIN/LAUNCHER activity")
        start(main.setClassName(app, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1, null)
    }

    /** Idles the main looper and follows started and finished activities until nothing moves. */
    private fun settle(quiet: Boolean = false) {
        // At most 20 rounds run. Each round idles the looper, moves newly started activities onto
        // the stack, finishes everything if the process was killed, removes finishing entries and
        // resumes the top unless the app is in the background. A round that starts and removes
        // nothing ends the loop. The bound stops activities that keep starting each other from
        // looping forever.
        for (round in 1..20) {
            shadowOf(Looper.getMainLooper()).idle()
            val started = followStarted()
            // wasKilled is true once the app has killed its own pid. Finishing every entry empties
            // the stack in this round, which is then reported as closed.
            if (ShadowProcess.wasKilled(android.os.Process.myPid())) stack.forEach { it.activity.finish() }
            val done = stack.filter { it.activity.isFinishing }
            // Removing from the top down means a child is removed while its caller is still in the
            // stack, which remove requires before it delivers a result.
            done.reversed().forEach { remove(it) }
            stack.lastOrNull()?.takeIf { !background }?.let { bringUp(it) }
            if (!started && done.isEmpty()) break
        }
        // An empty stack means the app has closed. The message prints only once because closed is
        // then set.
        if (stack.isEmpty()) {
            if (!closed) println("(the app has closed)")
            closed = true
            return
        }
        heard()
        // The name is the top activity's class, plus the dialog's class when a dialog is shown. It
        // is printed only when it differs from the last recorded one.
        val now = top().activity.javaClass.simpleName + (dialog()?.let { ", dialog: ${it.javaClass.simpleName}" } ?: "")
        if (now != lastScreen && !quiet) println("[now: $now]")
        if (!quiet) lastScreen = now
    }

    /**
     * Only the top entry is asked for activities it started. Each one goes to start with that
     * entry as caller, and the loop drains the queue. The result tells settle whether anything
     * moved.
     */
    private fun followStarted(): Boolean {
        val caller = stack.lastOrNull() ?: return false
        var any = false
        while (true) {
            // A plain startActivity goes through startActivityForResult with request code -1, so
            // it arrives here too, and remove later delivers no result for it.
            val next = shadowOf(caller.activity).nextStartedActivityForResult ?: break
            // The returned value is ignored. Only the pop matters.
            shadowOf(app).nextStartedActivity // the same start, kept in a second list
            any = true
            start(next.intent, next.requestCode, caller)
        }
        return any
    }

    /**
     * The component is resolved first, either from the explicit intent or through resolveActivity.
     * Then one of several cases is chosen. Picker or camera requests, QQ requests for a result and
     * permission requests are queued in pending. Anything unresolved or outside the app's package
     * is printed as outside. An app activity goes through task flags and launch modes.
     */
    private fun start(intent: Intent, requestCode: Int, caller: Entry?) {
        val cn = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.let { ComponentName(it.packageName, it.name) }
        // Either test is enough. For example, ACTION_IMAGE_CAPTURE that resolves to no activity
        // still counts as a picker because of its action.
        val picker = cn?.className?.startsWith("com.luck.picture.lib.") == true ||
            intent.action in listOf(Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT, MediaStore.ACTION_IMAGE_CAPTURE)
        if (picker) {
            pending += Pending(intent, caller)
            return println("started outside the app: $intent (answer it with: pick <file>...)")
        }
        // Only QQ intents that expect a result wait for an answer. A QQ intent with request code
        // -1 falls through to the outside case.
        if (intent.`package` == Tencent.QQ_PACKAGE && requestCode >= 0) {
            pending += Pending(intent, caller)
            return println("started outside the app: ${outside(intent)} (answer it with: qq <openid> <access_token>)")
        }
        // Until allow answers, the requesting activity gets no result at all.
        if (intent.action == PERMISSIONS) {
            pending += Pending(intent, caller)
            val names = intent.getStringArrayExtra("$PERMISSIONS_EXTRA.REQUEST_PERMISSIONS_NAMES")
            return println("started outside the app: permission request ${names?.toList()} (answer it with: allow; else nothing is granted)")
        }
        // Getting activity info for a component in the app's package that the manifest does not
        // declare throws. runCatching turns that into null, so the intent is reported as started
        // outside the app.
        val info = cn?.takeIf { it.packageName == app.packageName }
            ?.let { runCatching { app.packageManager.getActivityInfo(it, 0) }.getOrNull() }
            ?: return println("started outside the app: ${outside(intent)}")
        // The class is loaded by the name from the manifest entry, not by the intent's class name.
        val cls = Class.forName(info.name).asSubclass(Activity::class.java)
        val flags = intent.flags
        // CLEAR_TASK counts only together with NEW_TASK. The whole stack is then finished and
        // removed top-down, with no results, before the new activity is built.
        if (flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0 && flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0) {
            stack.reversed().forEach { it.activity.finish(); remove(it, deliver = false) }
        }
        // The match is the topmost instance of the same class that is not already finishing.
        val existing = stack.lastOrNull { it.activity.javaClass == cls && !it.activity.isFinishing }
        // clearTop comes from the flag or singleTask mode. singleTop comes from the flag or
        // singleTop mode, but reuses only the top entry. For example, with stack A,B,C, starting B
        // with CLEAR_TOP removes C (delivering C's result to its caller), gives B the new intent
        // and resumes B, leaving A,B. Starting C as singleTop instead reuses C, while starting B
        // as singleTop pushes a new B.
        val clearTop = flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
        val singleTop = flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
        if (existing != null && (clearTop || singleTop && existing == stack.last())) {
            stack.drop(stack.indexOf(existing) + 1).reversed().forEach { it.activity.finish(); remove(it) }
            // The existing entry is brought to paused first, so onNewIntent runs after onPause and
            // before the onResume that bringUp drives.
            if (existing.state == State.STOPPED) existing.ctl.restart()
            else if (existing.state == State.RESUMED) existing.ctl.pause()
            existing.state = State.PAUSED
            existing.ctl.newIntent(intent)
            return bringUp(existing)
        }
        // For a new instance the order is: pause the entry below, create and resume the new one,
        // then stop the one below. An entry below that is already STOPPED is left as it is.
        val below = stack.lastOrNull()
        if (below?.state == State.RESUMED) { below.ctl.pause(); below.state = State.PAUSED }
        // setup drives create, start and resume with this intent, which matches the RESUMED
        // default of Entry.
        stack += Entry(Robolectric.buildActivity(cls, intent).setup(), intent, caller, requestCode)
        if (below?.state == State.PAUSED) { below.ctl.stop(); below.state = State.STOPPED }
    }

    /** The home button: the top activity is paused and stopped, and the process lifecycle reports ON_STOP (700 ms later). */
    private fun home() {
        // Pause and stop run only where the state still calls for them. 1000 ms of looper time
        // passes the 700 ms delay, so the ON_STOP has already run before the next action.
        val e = top()
        if (e.state == State.RESUMED) e.ctl.pause()
        if (e.state != State.STOPPED) e.ctl.stop()
        e.state = State.STOPPED
        background = true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        println("(the app is in the background; return brings it back)")
    }

    /**
     * A STOPPED entry is restarted and resumed, a PAUSED one only resumed, and a RESUMED one left
     * alone.
     */
    private fun bringUp(e: Entry) {
        if (e.state == State.STOPPED) e.ctl.restart() // restart also starts
        if (e.state != State.RESUMED) e.ctl.resume()
        e.state = State.RESUMED
    }

    /** Destroys a finishing activity and hands its result to the activity that started it for one. */
    private fun remove(e: Entry, deliver: Boolean = true) {
        // The state decides which of pause and stop still need driving before destroy. The entry's
        // pending requests go with it, so a request from a destroyed activity can no longer be
        // answered. A result is handed over only when deliver is set, the request code is 0 or
        // more, and the caller is still on the stack. The result code and data are read from the
        // finishing activity's shadow.
        if (e.state == State.RESUMED) e.ctl.pause()
        if (e.state != State.STOPPED) e.ctl.stop()
        e.ctl.destroy()
        stack.remove(e)
        pending.removeAll { it.owner == e }
        val caller = e.caller
        if (deliver && e.requestCode >= 0 && caller != null && caller in stack) {
            val result = shadowOf(e.activity)
            shadowOf(caller.activity).receiveResult(e.intent, result.resultCode, result.resultIntent)
        }
    }

    /**
     * Only dialogs whose context unwraps to the top activity, or to no activity at all, count.
     * Dialogs of activities lower in the stack are ignored, and the latest shown one wins.
     */
    private fun dialog(): Dialog? {
        val act = stack.lastOrNull()?.activity ?: return null
        return ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && owner(it.context).let { o -> o == null || o == act } }
    }

    /**
     * The loop checks for Activity before unwrapping, because an Activity is itself a
     * ContextWrapper. A chain ending in a plain Context gives null.
     */
    private fun owner(context: Context): Activity? {
        var c: Context? = context
        while (c is ContextWrapper) { if (c is Activity) return c; c = c.baseContext }
        return null
    }

    // ---- the push service, notifications and the web page's script ----

    /** The push service hands a custom message with this custom text to the handler the app registered with PushAgent. */
    private fun push(custom: String) {
        // A handler whose class lives in the com.umeng. package counts as none registered. The
        // message gets a fresh msg_id from the uptime clock and the custom display type, with the
        // text under body.custom.
        val handler = PushAgent.getInstance(app).messageHandler as? UmengMessageHandler
        if (handler == null || handler.javaClass.name.startsWith("com.umeng.")) {
            return println("the app has registered no message handler with the push SDK")
        }
        handler.handleMessage(app, UMessage(JSONObject().put("msg_id", "host${SystemClock.uptimeMillis()}")
            .put("display_type", UMessage.DISPLAY_TYPE_CUSTOM).put("body", JSONObject().put("custom", custom))))
        println("the push service handed on a custom message")
    }

    /** The user taps a push notification the system showed: the system starts the push SDK's click activity. */
    private fun pushOpen() {
        // Clearing background lets the next settle resume the click activity once it starts as a
        // new task.
        background = false
        start(Intent().setClassName(app, PushNotifyActivity::class.java.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1, null)
    }

    /** The user taps the app's notification: its content intent is sent (and it goes, if it cancels itself). */
    private fun tapNotification(id: Int) {
        // An auto-cancelling notification is cancelled before its content intent is sent, so it is
        // gone from activeNotifications afterwards.
        val manager = app.getSystemService(NotificationManager::class.java)
        val n = manager.activeNotifications.firstOrNull { it.id == id }?.notification ?: return println("no notification $id")
        if (n.flags and Notification.FLAG_AUTO_CANCEL != 0) manager.cancel(id)
        background = false
        n.contentIntent?.send()
        println("tapped notification $id")
    }

    /** The page's script posts a message to the interface the current web view registered as qy_js. */
    private fun page(message: String) {
        // The first visible web view is used, dialog window first. Its qy_js object is the one the
        // shadow recorded from addJavascriptInterface. The first public @JavascriptInterface
        // method taking one String is called. If no method fits, first throws, and guard prints
        // it. The thread is joined, so the call has finished before the next settle.
        val web = webView() ?: return println("no web page here")
        val bridge = shadowOf(web).getJavascriptInterface("qy_js") ?: return println("the page has no qy_js interface")
        val method = bridge.javaClass.methods
            .first { it.isAnnotationPresent(JavascriptInterface::class.java) && it.parameterTypes.contentEquals(arrayOf(String::class.java)) }
        method.isAccessible = true
        Thread({ method.invoke(bridge, message) }, "JavaBridge").apply { start(); join() } // a web view calls it on its bridge thread
        println("the page called qy_js.${method.name}")
    }

    /** The current page has finished loading with this document title: the web view hands it to its WebChromeClient. */
    private fun pageTitle(title: String) {
        val web = webView() ?: return println("no web page here")
        // With no chrome client set, nothing is delivered, but the line still prints.
        shadowOf(web).webChromeClient?.onReceivedTitle(web, title)
        println("the page's title is $title")
    }

    /**
     * Windows are searched top first, so a web view in a dialog wins over one in the activity.
     */
    private fun webView() = windows().flatMap { visible(it) }.filterIsInstance<WebView>().firstOrNull()

    /** Prints each notification the app posted or changed, and each script the app evaluated in the page, since the last look. */
    private fun heard() {
        // put returns the previous object for the id. If that is the same instance, this
        // notification was already printed. A newly built Notification posted under the same id
        // prints again.
        for (sbn in app.getSystemService(NotificationManager::class.java).activeNotifications) {
            val n = sbn.notification
            if (notified.put(sbn.id, n) === n) continue
            // The opens part is the simple class name of the activity the content intent targets.
            // For example, ".umeng.PushNotifyActivity" gives "PushNotifyActivity".
            val opens = n.contentIntent?.let { shadowOf(it).savedIntent.component?.className?.substringAfterLast('.') }
            val title = n.extras.getCharSequence(Notification.EXTRA_TITLE)
            println("notification ${sbn.id}: $title / ${n.extras.getCharSequence(Notification.EXTRA_TEXT)}" + (opens?.let { " (opens $it)" } ?: ""))
        }
        val web = webView() ?: return
        // Printed only when the latest evaluated script is a different object from the last one
        // printed.
        shadowOf(web).lastEvaluatedJavascript?.takeIf { it !== lastScript }?.let { lastScript = it; println("page got: $it") }
    }

    // ---- views ----

    /** The windows to look in, the top one first. */
    private fun windows(): List<View> = listOfNotNull(dialog()?.window?.decorView, top().activity.window.decorView)
        .map { it.findViewById<View>(android.R.id.content) ?: it }

    /**
     * Walks the tree depth-first, each parent before its children, in child order. A view that is
     * not VISIBLE is skipped together with its whole subtree, whether it is GONE or INVISIBLE.
     */
    private fun visible(v: View): List<View> = if (v.visibility != View.VISIBLE) emptyList() else
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { visible(g.getChildAt(it)) } } ?: emptyList())

    /**
     * The top byte is the resource package. For example, 0x7f0a0123 ushr 24 is 0x7f, so its name
     * is looked up. Ids that are not resources fail the lookup and give null.
     */
    private fun idName(v: View): String? = if (v.id == View.NO_ID || v.id ushr 24 == 0) null else // 0: generated id
        runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    /**
     * Covers every TextView subclass, such as Button and EditText. Empty text gives null, so empty
     * labels never match a tap target.
     */
    private fun text(v: View): String? = (v as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }

    private fun desc(v: View): String? = v.contentDescription?.toString()?.takeIf { it.isNotEmpty() }

    /**
     * The output looks like `- TextView "Hello" disabled`, where "-" stands for no id name.
     * Anonymous classes have an empty simple name, so their superclass's name is used. Newlines in
     * text are escaped so each view stays on one line.
     */
    private fun describe(v: View): String {
        val parts = mutableListOf(idName(v) ?: "-", v.javaClass.simpleName.ifEmpty { v.javaClass.superclass.simpleName })
        val t = text(v)
        if (t != null) parts += "\"" + t.replace("\n", "\\n") + "\""
        else if (v is EditText && v.hint != null) parts += "hint=\"${v.hint}\""
        desc(v)?.let { parts += "desc=\"$it\"" }
        if (v is WebView) shadowOf(v).lastLoadedUrl?.let { parts += "url=\"$it\"" }
        if (v is Checkable) parts += if (v.isChecked) "checked" else "unchecked"
        if (!v.isEnabled) parts += "disabled"
        if (v.isSelected) parts += "selected"
        return parts.joinToString(" ")
    }

    /**
     * Visible views are indented two spaces per level. A plain group (no id, text or description)
     * is not printed and adds no indent, so its children appear at its own level.
     */
    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        val plain = v is ViewGroup && idName(v) == null && text(v) == null && desc(v) == null
        if (!plain) println("  ".repeat(depth + 1) + describe(v))
        (v as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { dump(g.getChildAt(it), depth + if (plain) 0 else 1) } }
    }

    /**
     * Only the top window is dumped: the dialog when one is shown, else the activity. A toast
     * prints once, when the count has grown since the last screen. Its text comes from the visible
     * TextViews in its view, else from the toast's own text.
     */
    private fun screen() {
        val d = dialog()
        val act = top().activity
        println(if (d != null) "dialog: ${d.javaClass.simpleName} (over ${act.javaClass.simpleName})" else act.javaClass.simpleName)
        val root = windows().first()
        (root as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { dump(g.getChildAt(it), 0) } }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount()
            val texts = ShadowToast.getLatestToast()?.view?.let { visible(it) }.orEmpty().mapNotNull { text(it) }
            println("toast: " + texts.ifEmpty { listOf(ShadowToast.getTextOfLatestToast()) }.joinToString(" "))
        }
    }

    /**
     * Returns the first visible view with this entry name, searching the dialog window before the
     * activity's.
     */
    private fun byId(id: String): View? = windows().flatMap { visible(it) }.firstOrNull { idName(it) == id }

    /**
     * The target is the whole argument string without a trailing " #n". Without #n, the order is
     * exact id, then exact text, then exact description, then a link whose text contains the
     * target, then any view whose text contains it. With #n, it is the n-th view (counting from 1)
     * matching any of the three exactly, with no link or partial-text fallback. "tap OK #2" picks
     * the second such view, and #0 finds nothing.
     */
    private fun tap(line: String) {
        val nth = Regex(" #(\\d+)$").find(line)?.groupValues?.get(1)?.toInt() // `#n`: the n-th match
        val target = if (nth == null) line else line.substringBeforeLast(" #")
        // The first window with a hit wins. continue moves on to the next window.
        for (root in windows()) {
            val views = visible(root)
            val hit = if (nth != null) views.filter { idName(it) == target || text(it) == target || desc(it) == target }.getOrNull(nth - 1)
                else views.firstOrNull { idName(it) == target } ?: views.firstOrNull { text(it) == target }
                ?: views.firstOrNull { desc(it) == target }
            if (hit == null && nth == null) {
                // The first ClickableSpan whose covered text contains the target is clicked
                // directly, without a touch on the TextView.
                for (tv in views.filterIsInstance<TextView>()) {
                    val s = tv.text as? Spanned ?: continue
                    val span = s.getSpans(0, s.length, ClickableSpan::class.java)
                        .firstOrNull { s.subSequence(s.getSpanStart(it), s.getSpanEnd(it)).contains(target) } ?: continue
                    span.onClick(tv)
                    return println("tapped link \"${s.subSequence(s.getSpanStart(span), s.getSpanEnd(span))}\" in ${idName(tv) ?: "a text"}")
                }
            }
            val v = hit ?: views.firstOrNull { nth == null && text(it)?.contains(target) == true } ?: continue
            // The chain runs from the view up through its parents. The nearest clickable one in
            // the chain takes the tap, with the view itself used when nothing clickable is found.
            val chain = generateSequence(v) { it.parent as? View }
            // else the first clickable view inside it that is shown (a banner's current page)
            val clickable = chain.firstOrNull { it.isClickable }
                ?: visible(v).firstOrNull { it.isClickable && it.getGlobalVisibleRect(Rect()) } ?: v
            // A disabled target is reported and not clicked.
            if (!clickable.isEnabled) return println("disabled: ${describe(clickable)}")
            if (clickable is AdapterView<*> && clickable != v) { // a finger on a list or grid item clicks that item
                // The item is the ancestor of the hit view that is a direct child of the list. Its
                // adapter position is printed counting from 1.
                val item = chain.first { it.parent == clickable }
                val position = clickable.getPositionForView(item)
                clickable.performItemClick(item, position, clickable.getItemIdAtPosition(position))
                return println("tapped item ${position + 1} of ${idName(clickable) ?: clickable.javaClass.simpleName}")
            }
            // performClick calls the click listener as a tap would.
            clickable.performClick()
            return println("tapped ${describe(clickable).take(80)}")
        }
        println("no such view: $target")
    }

    private fun type(id: String, text: String) {
        // If the id names a view that is not an EditText but holds NumberPickers, the text is
        // split on whitespace into one value per wheel. Otherwise the id must be an EditText.
        // Focus comes first, so focus listeners run before the text watchers see the new text.
        val wheels = byId(id)?.takeIf { it !is EditText }?.let { visible(it).filterIsInstance<NumberPicker>() }.orEmpty()
        if (wheels.isNotEmpty()) return turn(wheels, text.split(Regex("\\s+")))
        val field = byId(id) as? EditText ?: return println("no such field: $id")
        field.requestFocus()
        field.setText(text)
        println("typed \"$text\" into $id")
    }

    /** Turns each wheel (a NumberPicker, or those inside the view, in order) to a value, as shown or by its number. */
    private fun turn(wheels: List<NumberPicker>, values: List<String>) {
        // Displayed values are indexed by value minus minValue. Without them, the picker's own
        // formatNumber gives the shown text.
        fun shown(w: NumberPicker, v: Int) = w.displayedValues?.get(v - w.minValue)
            ?: ReflectionHelpers.callInstanceMethod<String>(w, "formatNumber", ClassParameter.from(Int::class.java, v))
        // zip pairs wheels and values in order, and any extra values or wheels are ignored. A
        // value not found stops at that wheel, while earlier wheels stay turned.
        for ((wheel, value) in wheels.zip(values)) {
            val range = wheel.minValue..wheel.maxValue
            // Shown text is matched first, then the plain number if it is in range. If a formatter
            // shows 5 as "05", both "05" and "5" reach 5.
            val to = range.firstOrNull { shown(wheel, it) == value } ?: value.toIntOrNull()?.takeIf { it in range }
                ?: return println("no $value on the wheel (${shown(wheel, range.first)} .. ${shown(wheel, range.last)})")
            // as turning it does: the value changes and the wheel's listener hears it
            ReflectionHelpers.callInstanceMethod<Unit>(wheel, "setValueInternal", ClassParameter.from(Int::class.java, to),
                ClassParameter.from(Boolean::class.java, true))
        }
        println("wheels at " + wheels.joinToString(" ") { shown(it, it.value) })
    }

    /** A finger through the 3x3 grid's cell centres (digits 0..8, row by row). */
    private fun draw(id: String, digits: String) {
        // Each digit maps to a cell: column digit%3, row digit/3, with the centre at
        // (column+0.5)×width/3. On a 300×300 grid, 4 gives (150, 150) and 7 gives (150, 250). All
        // events share down time t and each step is 1 ms later. A non-digit character throws, and
        // guard reports it.
        val grid = byId(id) ?: return println("no such view: $id")
        val t = SystemClock.uptimeMillis()
        digits.map { it.digitToInt() }.forEachIndexed { i, d ->
            val x = (d % 3 + 0.5f) * grid.width / 3
            val y = (d / 3 + 0.5f) * grid.height / 3
            // The first point is ACTION_DOWN, later points are ACTION_MOVE, and the last point is
            // followed by ACTION_UP at the same place.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x, y, 0))
            if (i == digits.length - 1) grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0))
        }
        println("drew $digits on $id")
    }

    /**
     * Host shortcut for a swipe: the pager's next (left) or previous (right) page; up and down scroll the view (or the
     * nearest one around it that can) by a screen towards its end or its start, and down at the start of a pull-to-refresh
     * layout refreshes it.
     */
    private fun swipe(id: String, direction: String) {
        // "up" scrolls content towards its end (direction 1). The nearest view in the chain that
        // can still scroll moves by its own height. If nothing can scroll and the direction is
        // down, the nearest enabled SwipeRefreshLayout is refreshed. Setting isRefreshing shows
        // the spinner, and the listener is then called directly through the private mListener
        // field.
        if (direction == "up" || direction == "down") {
            val dir = if (direction == "up") 1 else -1
            val v = byId(id) ?: return println("no such view: $id")
            val chain = generateSequence(v) { it.parent as? View }
            chain.firstOrNull { it.canScrollVertically(dir) }?.let {
                it.scrollBy(0, dir * it.height)
                return println("scrolled ${idName(it) ?: it.javaClass.simpleName} ${if (dir > 0) "towards its end" else "towards its start"}")
            }
            val pull = chain.filterIsInstance<SwipeRefreshLayout>().firstOrNull()?.takeIf { dir < 0 && it.isEnabled }
                ?: return println("$id cannot scroll further $direction")
            pull.isRefreshing = true
            ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener?>(pull, "mListener")?.onRefresh()
            return println("pulled ${idName(pull) ?: "the list"} to refresh")
        }
        // left means the next page. coerceIn clamps the index, so "right" on page 1 of 3 stays on
        // page 1. smoothScroll false switches at once. A pager with no adapter throws at !!.
        val step = if (direction == "left") 1 else -1
        when (val v = byId(id)) {
            is ViewPager2 -> v.setCurrentItem((v.currentItem + step).coerceIn(0, v.adapter!!.itemCount - 1), false)
                .also { println("page ${v.currentItem + 1} of ${v.adapter!!.itemCount}") }
            is ViewPager -> v.setCurrentItem((v.currentItem + step).coerceIn(0, v.adapter!!.count - 1), false)
                .also { println("page ${v.currentItem + 1} of ${v.adapter!!.count}") }
            else -> println("no pager: $id")
        }
    }

    /** Answers the top activity's latest pending picker/camera request with files. */
    private fun pick(files: List<File>) {
        // Only a request owned by the current top entry can be answered, and permission and QQ
        // requests are excluded. Every file must exist before the request is taken from pending.
        val p = pending.lastOrNull { it.owner == stack.lastOrNull() && it.intent.action != PERMISSIONS && it.intent.`package` != Tencent.QQ_PACKAGE }
            ?: return println("nothing to answer")
        files.firstOrNull { !it.isFile }?.let { return println("no such file: $it") }
        pending.remove(p)
        val i = p.intent
        val data: Intent? = when {
            // Picture selector requests get one LocalMedia per file, wrapped by PictureSelector's
            // result helper.
            i.component?.className?.startsWith("com.luck.picture.lib.") == true -> PictureSelector.putIntentResult(files.map { f ->
                LocalMedia().apply {
                    path = f.path; realPath = f.path
                    // the selector's Android Q transform (isAndroidQTransform) hands back a readable copy's path
                    if (PictureSelectionConfig.getInstance().isAndroidQTransform) androidQToPath = f.path
                    // Any extension other than png, in any case, is labelled JPEG.
                    mimeType = if (f.extension.lowercase() == "png") "image/png" else "image/jpeg"
                }
            })
            i.action == MediaStore.ACTION_IMAGE_CAPTURE -> {
                @Suppress("DEPRECATION") val out = i.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
                // With a file output URI, the first file is copied there (overwriting) and no data
                // intent is returned. Any other output, or none, gets the first file's file URI as
                // data.
                if (out?.scheme == "file") { files[0].copyTo(File(out.path!!), overwrite = true); null }
                else Intent().setData(Uri.fromFile(files[0]))
            }
            i.data?.authority == MediaStore.AUTHORITY -> Intent().setData(MediaStandIn.add(files[0]))
            else -> Intent().setData(Uri.fromFile(files[0]))
        }
        shadowOf(top().activity).receiveResult(i, Activity.RESULT_OK, data)
        println("answered ${i.component?.shortClassName ?: i.action} with ${files.joinToString { it.name }}")
    }

    /** The user allows the top activity's latest permission request (the system dialog's "allow"). */
    private fun allow() {
        // Every requested name is granted to the app before the result arrives. The results array
        // is all zeros, and 0 is PackageManager.PERMISSION_GRANTED.
        val p = pending.lastOrNull { it.owner == stack.lastOrNull() && it.intent.action == PERMISSIONS } ?: return println("no permission request")
        pending.remove(p)
        val names = p.intent.getStringArrayExtra("$PERMISSIONS_EXTRA.REQUEST_PERMISSIONS_NAMES")!!
        shadowOf(app).grantPermissions(*names)
        shadowOf(top().activity).receiveResult(p.intent, Activity.RESULT_OK, Intent()
            .putExtra("$PERMISSIONS_EXTRA.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("$PERMISSIONS_EXTRA.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size)))
        println("granted ${names.joinToString()}")
    }

    /** QQ's answer to the top activity's latest request to QQ: OK with the sign-in's openid and token, to its onActivityResult. */
    private fun qq(openid: String, token: String) {
        // The answer is a JSON string with openid and access_token, put under Tencent.KEY_RESPONSE
        // with RESULT_OK.
        val p = pending.lastOrNull { it.owner == stack.lastOrNull() && it.intent.`package` == Tencent.QQ_PACKAGE }
            ?: return println("no request to QQ is waiting here")
        pending.remove(p)
        val answer = JSONObject().put("openid", openid).put("access_token", token)
        shadowOf(top().activity).receiveResult(p.intent, Activity.RESULT_OK, Intent().putExtra(Tencent.KEY_RESPONSE, answer.toString()))
        println("QQ answered ${p.intent.action} with openid $openid")
    }

    /**
     * Host convenience: WeChat's or QQ's package is on the device from now on; WeChat's signed as its SDK checks, and
     * naming its pay entry in its meta-data, as WeChat's package does.
     */
    private fun install(name: String) {
        // An unknown name prints the usage. The SDK class is loaded even for qq. For QQ, the
        // return@apply ends the setup after the package and application info.
        val pkg = mapOf("wechat" to "com.tencent.mm", "qq" to Tencent.QQ_PACKAGE)[name] ?: return println("usage: install wechat|qq")
        val sdk = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
            if (name != "wechat") return@apply
            // The signature is the SDK's own WX_APP_SIGNATURE value, so the SDK's check sees a
            // match.
            signatures = arrayOf(Signature(ReflectionHelpers.getStaticField<String>(sdk, "WX_APP_SIGNATURE")))
            applicationInfo.metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "$pkg.PayEntryActivity") }
        })
        println("installed $pkg")
    }

    /** An intent another app gets, with its extras (what the request carries). */
    private fun outside(intent: Intent): String {
        // Bundles are shown recursively with sorted keys, giving stable output such as {a=1, b=<16
        // bytes>}. Byte arrays show only their length.
        fun shown(v: Any?): String = when (v) {
            is Bundle -> v.keySet().sorted().joinToString(", ", "{", "}") { "$it=${shown(v.get(it))}" }
            is ByteArray -> "<${v.size} bytes>"
            else -> v.toString()
        }
        return intent.toString() + (intent.extras?.let { " extras: " + shown(it) } ?: "")
    }

    /** Host convenience: a setting in qy_sp_data, standing in for one an earlier run would have written. */
    private fun pref(key: String, raw: String) {
        // Quoted text becomes a string without the quotes, and true or false a boolean. A number
        // that fits an Int is stored as an int, and a larger one, such as 5000000000, as a long.
        // Any other text fails in toLong, and guard prints the error. commit writes synchronously,
        // so the value is there before the next action.
        val edit = app.getSharedPreferences("qy_sp_data", Context.MODE_PRIVATE).edit()
        when {
            raw.length >= 2 && raw.startsWith('"') && raw.endsWith('"') -> edit.putString(key, raw.substring(1, raw.length - 1))
            raw == "true" || raw == "false" -> edit.putBoolean(key, raw.toBoolean())
            else -> raw.toIntOrNull()?.let { edit.putInt(key, it) } ?: edit.putLong(key, raw.toLong())
        }
        edit.commit()
        println("qy_sp_data: $key = $raw")
    }
}

/** Host convenience: the device has a GPS fix here from now on (provider enabled, this its last known location, timed now). */
fun gpsFix(context: Context, lat: Double, lng: Double) {
    // Accuracy is 10 m. The wall-clock time and the elapsed-realtime stamp are taken at the call.
    // The GPS provider is enabled and this fix becomes its last known location.
    val fix = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; accuracy = 10f
        time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }
    shadowOf(context.getSystemService(LocationManager::class.java)).apply {
        setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    }
}

/** WeChat's answer to the app's sign-in request, as WeChat delivers it to <package>.wxapi.WXEntryActivity. */
fun weChatResponse(context: Context, code: String): Intent =
    weChatIntent(context, "WXEntryActivity", SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; this.code = code })

/** WeChat's answer to a pay request (0 paid, -2 cancelled, -1 failed), delivered to <package>.wxapi.WXPayEntryActivity. */
fun weChatPayResponse(context: Context, errCode: Int): Intent =
    weChatIntent(context, "WXPayEntryActivity", com.tencent.mm.opensdk.modelpay.PayResp().apply { this.errCode = errCode })

/**
 * The intent names <package>.wxapi.<activity> explicitly and carries the response bundle, the
 * message content with the app id, the SDK version and WeChat's package. The checksum extra is
 * given the same content, SDK version and package. NEW_TASK is set because start receives it with
 * no calling activity.
 */
private fun weChatIntent(context: Context, activity: String, resp: BaseResp): Intent {
    val content = "weixin://sendresp?appid=" + ThirdPartyKey.WECHAT_APPID
    val bundle = Bundle().also { resp.toBundle(it) }
    return Intent().setClassName(context, context.packageName + ".wxapi." + activity).putExtras(bundle)
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
        .putExtra("_mmessage_sdkVersion", Build.SDK_INT).putExtra("_mmessage_appPackage", "com.tencent.mm")
        .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}

/** The host's media store (authority "media"): the gallery's answer URIs for files handed to `pick`. */
class MediaStandIn : ContentProvider() {
    /**
     * One provider instance and one file list are shared by the whole JVM. Each add registers the
     * instance for the media authority again and appends the file. The URI's last segment is the
     * file's position counting from 1.
     */
    companion object {
        private val files = mutableListOf<File>()
        private val instance = MediaStandIn()

        fun add(file: File): Uri {
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, instance)
            files += file
            return Uri.parse("content://media/external/images/media/${files.size}")
        }

        /**
         * A non-numeric, zero or too large last segment gives null.
         */
        private fun file(uri: Uri) = uri.lastPathSegment?.toIntOrNull()?.let { files.getOrNull(it - 1) }
    }

    /**
     * An unknown URI gives a null cursor. A null projection uses the five default columns. The
     * single row holds null for any column it does not know, and _size is the file length in
     * bytes.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor? {
        val f = file(uri) ?: return null
        val columns = projection ?: arrayOf("_id", "_data", "_display_name", "_size", "mime_type")
        val values = columns.map {
            when (it) { "_id" -> uri.lastPathSegment; "_data" -> f.path; "_display_name" -> f.name; "_size" -> f.length()
                "mime_type" -> getType(uri); else -> null }
        }
        return MatrixCursor(columns).apply { addRow(values) }
    }

    /**
     * The file opens read-only whatever mode is asked for. An unknown URI throws
     * FileNotFoundException.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri) ?: throw FileNotFoundException(uri.toString()), ParcelFileDescriptor.MODE_READ_ONLY)

    /**
     * Only a .png extension gives image/png. Every other file, and an unknown URI, gives
     * image/jpeg.
     */
    override fun getType(uri: Uri) = if (file(uri)?.extension?.lowercase() == "png") "image/png" else "image/jpeg"
    /**
     * Returns true without setup. The companion's list holds all state.
     */
    override fun onCreate() = true
    /**
     * Stores nothing and returns no URI.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    /**
     * Removes nothing and reports zero rows.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    /**
     * Changes nothing and reports zero rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
