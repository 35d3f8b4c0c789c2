/*
 * Drives the app's start path under Robolectric by launching real activities through launch, which
 * records each controller so closeActivities can tear them down after every test. Routing is
 * checked by reading the next intent started from the application, after idle has advanced the
 * main looper, so each check depends on idling first. Preferences written through SPUtils choose
 * where the splash goes. The guide's last page brings up the consent dialog, and draw feeds touch
 * events into the lock grid to exercise the gesture check and its lockout timer.
 */
package com.zhy.qianyan.shorthand

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.umeng.commonsdk.UMConfigure
import com.zhy.qianyan.shorthand.activity.GuideActivity
import com.zhy.qianyan.shorthand.activity.SplashActivity
import com.zhy.qianyan.shorthand.main.activity.MainActivity
import com.zhy.qianyan.shorthand.owncenter.activity.LockScreenActivity
import com.zhy.qianyan.shorthand.utils.SPUtils
import com.zhy.qianyan.shorthand.view.PrivacyPolicyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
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
import java.time.Duration

/** The start path: splash routing, the first-run guide and its consent, the gesture lock. */
@RunWith(RobolectricTestRunner::class)
class StartPathTest {
    /**
     * The application under test; its shadow is the queue that every started activity intent is
     * read from.
     */
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()

    /**
     * Every controller that launch created, in creation order, so cleanup can destroy the newest
     * first.
     */
    private val launched = mutableListOf<ActivityController<out Activity>>()

    /**
     * setup() drives create, start, resume and visible, so the returned activity is already
     * resumed and laid out when a test touches its views.
     */
    private fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().also { launched += it }.get()

    /** Closes what a test opened, so the process lifecycle and the activity stack start clean. */
    @After
    fun closeActivities() {
        // Reversed so the last-opened activity goes first, as a stack unwinds; ones already
        // destroyed are skipped rather than driven through the lifecycle again.
        launched.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // A second of looper time lets ProcessLifecycleOwner's delayed stop dispatch run, so the
        // next test starts with the process in the background.
        idle(1000)
    }

    /**
     * Runs main-looper tasks that fall due within millis of the paused clock; with 0 it only
     * drains what is due now.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Pops the oldest intent started from the application, or returns null when none is queued;
     * each call consumes one entry.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Launches a fresh splash and advances 700 ms so its delayed routing runs, then requires that
     * the splash finished itself and returns the intent it started.
     */
    private fun splashRoute(): Intent {
        val splash = launch(SplashActivity::class.java)
        idle(700)
        assertTrue(splash.isFinishing)
        return nextStarted()!!
    }

    @Test
    fun splashRoutesFirstRunToGuideThenLockThenMain() {
        // With no preferences set, the first run goes to the guide.
        assertEquals(GuideActivity::class.java.name, splashRoute().component!!.className)

        // Once the guide is marked as seen, the splash goes straight to the main screen.
        SPUtils.put(app, "show_guide", false)
        assertEquals(MainActivity::class.java.name, splashRoute().component!!.className)

        // With the lock enabled, the lock screen comes first, carrying the stored password and a
        // flag to continue to main on success.
        SPUtils.put(app, "lock_screen", true)
        SPUtils.put(app, "lock_screen_password", "0125")
        val lock = splashRoute()
        assertEquals(LockScreenActivity::class.java.name, lock.component!!.className)
        assertEquals("0125", lock.getStringExtra("key_lock_screen_password"))
        assertTrue(lock.getBooleanExtra("key_start_to_main", false))
    }

    private fun guideLastPage(): Pair<GuideActivity, PrivacyPolicyDialog> {
        val guide = launch(GuideActivity::class.java)
        // Jumps to index 2 without animation; idling runs whatever the page change posted, and the
        // dialog shown as a result is taken as the latest dialog.
        guide.findViewById<ViewPager2>(R.id.vp).setCurrentItem(2, false)
        idle()
        return guide to ShadowDialog.getLatestDialog() as PrivacyPolicyDialog
    }

    @Test
    fun consentAgreeInitsSdksAndLastPageOpensMain() {
        val (guide, dialog) = guideLastPage()
        // Agreeing must dismiss the dialog, store that consent no longer needs asking, clear the
        // application flag and initialise the analytics SDK.
        dialog.findViewById<View>(R.id.ivConfirm).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(SPUtils.getBoolean(app, "show_privacy_policy_dialog", true))
        assertFalse(MainApplication.showPrivacyPolicy)
        assertTrue(UMConfigure.getInitStatus())

        // Discards whatever has been queued so far, so the next read sees only what the last-page
        // image starts.
        nextStarted()
        // Tapping the image on the last page marks the guide as seen, opens main and finishes the
        // guide.
        guide.findViewById<ImageView>(R.id.iv).performClick()
        assertFalse(SPUtils.getBoolean(app, "show_guide", true))
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(guide.isFinishing)
    }

    @Test
    fun consentDeclineClosesTheApp() {
        val (guide, dialog) = guideLastPage()
        // Declining finishes the guide and kills the process, while the stored consent flag stays
        // true.
        dialog.findViewById<View>(R.id.ivCancel).performClick()
        assertTrue(guide.isFinishing)
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
        assertTrue(SPUtils.getBoolean(app, "show_privacy_policy_dialog", true))
    }

    private fun lockScreen(): LockScreenActivity {
        // Opens the lock screen as the splash would, expecting 0125 and asked to go on to main.
        val intent = Intent(app, LockScreenActivity::class.java)
            .putExtra("key_lock_screen_password", "0125").putExtra("key_start_to_main", true)
        return launch(LockScreenActivity::class.java, intent)
    }

    /** Draws through the 3x3 grid's cells (digits 0..8, row by row), as a finger would. */
    private fun draw(activity: Activity, vararg digits: Int) {
        val grid = activity.findViewById<View>(R.id.lockScreen)
        // All events share one down time, and event times step by a millisecond, so the grid reads
        // them as one continuous stroke.
        val t = SystemClock.uptimeMillis()
        digits.forEachIndexed { i, d ->
            val x = (d % 3 + 0.5f) * grid.width / 3
            // Digit d maps to column d % 3 and row d / 3, with the 0.5 centring the touch in the
            // cell; for example, digit 5 on a 300 by 300 grid gives x = (2 + 0.5) * 300 / 3 = 250
            // and y = (1 + 0.5) * 300 / 3 = 150.
            val y = (d / 3 + 0.5f) * grid.height / 3
            // The first digit presses down and later digits move; the up after the last cell ends
            // the stroke, so the grid checks the pattern.
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0))
            if (i == digits.size - 1) {
                grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0))
            }
        }
        idle()
    }

    @Test
    fun rightGestureUnlocksToMain() {
        val lock = lockScreen()
        // 0, 1, 2, 5 runs along the top row and then down to the middle-right cell, which is the
        // expected 0125.
        draw(lock, 0, 1, 2, 5)
        assertTrue(lock.isFinishing)
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun wrongGesturesCountDownThenLockFor30Seconds() {
        val lock = lockScreen()
        val tips = lock.findViewById<TextView>(R.id.tvTips)
        // A first wrong try reports one error and four chances left, so five tries are allowed.
        draw(lock, 0, 1, 2, 3)
        assertEquals("密码错误1次，还剩4次机会", tips.text.toString())
        // Four more wrong patterns make five errors, which shows the 30-second lockout toast and
        // clears the tip.
        repeat(4) { draw(lock, 8, 7, 6, 3) }
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvToast)
        assertEquals("密码错误5次，请30秒后再试！", toast.text.toString())
        assertEquals("", tips.text.toString())

        // During the lockout even the right pattern is ignored: nothing finishes and nothing
        // starts.
        draw(lock, 0, 1, 2, 5)
        assertFalse(lock.isFinishing)
        assertNull(nextStarted())

        // After 30 s of looper time the tip is reset to five chances, and the right pattern
        // unlocks again.
        idle(30_000)
        assertEquals("你有五次绘制机会", tips.text.toString())
        draw(lock, 0, 1, 2, 5)
        assertTrue(lock.isFinishing)
    }

    @Test
    fun returningToForegroundShowsTheLock() {
        // Android creates the app's content providers (here androidx.startup's) at process start
        ShadowContentResolver.getProvider(Uri.parse("content://${app.packageName}.androidx-startup"))
        SPUtils.put(app, "lock_screen", true)
        SPUtils.put(app, "lock_screen_password", "0125")
        // Built by hand rather than with launch, so the test holds the controller and can pause,
        // stop and restart it.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { launched += it }
        nextStarted()
        // Stopping the only activity and idling past the process lifecycle delay moves the process
        // to CREATED, which is the background state.
        main.pause().stop()
        idle(1000)
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().lifecycle.currentState)
        // Coming back to the foreground starts the lock screen, this time without the flag to go
        // on to main.
        main.restart().start().resume()
        idle()
        val lock = nextStarted()!!
        assertEquals(LockScreenActivity::class.java.name, lock.component!!.className)
        assertFalse(lock.getBooleanExtra("key_start_to_main", false))
    }
}
