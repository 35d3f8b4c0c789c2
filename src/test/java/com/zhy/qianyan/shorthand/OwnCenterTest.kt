/*
 * Drives the own-centre screens reached from the main screen under Robolectric, against the shared
 * test server. It covers the signed-out and signed-in hub, the gesture lock, profile editing with
 * avatar cropping, paged notices and help, feedback uploads, account closing, a web page's JS
 * bridge and the photo viewer. Its helpers poll the main looper, take intents off the
 * application's queue of started activities, type and click by view id, and register accounts
 * through the repository. Further helpers stand in for gestures that Robolectric does not produce:
 * touch sequences on the lock grid and the pager, a direct call of the refresh listener, and
 * reflective calls into the web bridge. State is shared through `UserAccount`, `SPUtils`
 * preferences and the server store, and the test that shortens the store's closing timings
 * restores them in `finally`.
 */
package com.zhy.qianyan.shorthand

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.graphics.Bitmap
import android.graphics.Canvas
import org.json.JSONObject
import android.net.Uri
import android.os.Environment
import android.webkit.WebView
import com.blankj.utilcode.util.ClipboardUtils
import com.zhy.qianyan.shorthand.greendao.FilePath
import com.zhy.qianyan.shorthand.manager.AppToken
import com.zhy.qianyan.shorthand.manager.DiaryFileUpDownloader
import com.zhy.qianyan.shorthand.view.photoview.PhotoDetailActivity
import com.zhy.qianyan.shorthand.owncenter.activity.CloseAccountActivity
import com.zhy.qianyan.shorthand.owncenter.activity.CloseAccountReasonActivity
import com.zhy.qianyan.shorthand.owncenter.activity.CloseAccountStatusActivity
import com.zhy.qianyan.shorthand.owncenter.activity.CloseAccountVerifyActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zhy.qianyan.shorthand.activity.BaseWebViewActivity
import com.zhy.qianyan.shorthand.bean.NoticeMsgListBean
import com.zhy.qianyan.shorthand.bean.QuestionsBean
import com.zhy.qianyan.shorthand.constant.URLConstant
import com.zhy.qianyan.shorthand.owncenter.activity.AboutUsActivity
import com.zhy.qianyan.shorthand.owncenter.activity.FeedbackActivity
import com.zhy.qianyan.shorthand.owncenter.activity.NoticeMsgActivity
import com.zhy.qianyan.shorthand.owncenter.activity.QuestionDetailActivity
import com.zhy.qianyan.shorthand.owncenter.activity.QuestionsActivity
import org.junit.Assert.assertNull
import stubs.server.Store
import android.Manifest
import android.app.Dialog
import android.view.ViewGroup
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.zhy.qianyan.shorthand.activity.CropAvatarActivity
import com.zhy.qianyan.shorthand.host.MediaStandIn
import com.zhy.qianyan.shorthand.login.activity.BindingPhoneActivity
import com.zhy.qianyan.shorthand.login.activity.ForgetPasswordActivity
import com.zhy.qianyan.shorthand.owncenter.activity.EditUserInfoActivity
import com.zhy.qianyan.shorthand.view.cropper.CropImageView
import org.junit.Assert.assertArrayEquals
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.youth.banner.Banner
import com.zhy.qianyan.shorthand.bean.LoginResultBean
import com.zhy.qianyan.shorthand.login.activity.LoginActivity
import com.zhy.qianyan.shorthand.main.activity.MainActivity
import com.zhy.qianyan.shorthand.owncenter.activity.OwnCenterActivity
import com.zhy.qianyan.shorthand.owncenter.activity.PrivacyActivity
import com.zhy.qianyan.shorthand.owncenter.activity.SetLockScreenActivity
import com.zhy.qianyan.shorthand.repository.remote.request.CommonRepository
import com.zhy.qianyan.shorthand.utils.SPUtils
import com.zhy.qianyan.shorthand.utils.UserAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Own centre and settings: the hub from the main screen, gesture lock, privacy, profile, notices, help, closing. */
@RunWith(RobolectricTestRunner::class)
class OwnCenterTest : AppTest() {
    /**
     * Sets up accounts and closing applications without screens.
     */
    private val repository = CommonRepository.getInstance()

    /**
     * Polls for up to 30 s, idling the main looper and sleeping 20 ms each round. On timeout it
     * returns silently, so the caller's next check reports the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun started(cls: Class<*>): Intent {
        var found: Intent? = null
        waitFor {
            // Pops started intents until one for `cls`. Intents popped before it are dropped.
            found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            found != null
        }
        return found ?: error("${cls.simpleName} was not started")
    }

    /**
     * Launches the screen with the app's own intent and extras.
     */
    private fun <T : Activity> follow(cls: Class<T>): T = launch(cls, started(cls))

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /**
     * The view's text as a plain string.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as hidden.
     */
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Asks for a code, logs in with it, then registers with the `sign` that the unknown phone's
     * login returns. Each `!!` fails the test at once on a null answer.
     */
    private fun register(phone: String, nickname: String): LoginResultBean {
        await { repository.getMsgCode(5001, phone) }
        val unknown = await { repository.login(2, phone, "", server.lastSmsCode(phone), "test") }!!
        return await { repository.registerUser(unknown.result.sign, phone, "", "1", nickname, "test") }!!
    }

    /** Opens the own centre from the main screen's 我的 entry. */
    private fun ownCenter(): OwnCenterActivity {
        // A fresh main screen each time, so the own centre reads the account as it is now.
        val main = launch(MainActivity::class.java)
        click(main, R.id.llOwnCenter)
        return follow(OwnCenterActivity::class.java)
    }

    @Test
    fun ownCentreSignedOutThenSignedInWithBannerRemindAndLogout() {
        // The reminder starts off, so the first tap below turns it on.
        SPUtils.put(app, "remind_write_diary", false)
        ownCenter().let { oc ->
            assertEquals("登录/注册", text(oc, R.id.tvName))
            assertTrue(shown(oc, R.id.tvUnLoginTips))
            assertFalse(shown(oc, R.id.progressBar))
            click(oc, R.id.ivBottom)
            started(LoginActivity::class.java)
        }

        // Signs in first, then opens a new own centre so it loads the account.
        UserAccount.instance.userLogin(register("13900000801", "小八"))
        val oc = ownCenter()
        // The banner appears only once the server's answer has arrived.
        waitFor { shown(oc, R.id.ivBanner) }
        assertTrue(shown(oc, R.id.ivBanner))
        // The banner holds exactly one item.
        assertEquals(1, oc.findViewById<Banner<*, *>>(R.id.ivBanner).realCount)
        assertEquals("小八", text(oc, R.id.tvName))
        // Storage use and the expiry date are shown only when signed in.
        assertTrue(shown(oc, R.id.progressBar))
        assertTrue(text(oc, R.id.tvNumDesc).startsWith("可用空间"))
        assertTrue(text(oc, R.id.tvExpireTime).startsWith("储存时长：有效期至"))

        // the remind switch: turning on asks first, turning off does not
        click(oc, R.id.clRemind)
        // Turning the reminder on needs the dialog's confirm.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        assertTrue(SPUtils.getBoolean(app, "remind_write_diary", false))
        assertTrue(shown(oc, R.id.tvRemindTime))
        // Turning it off takes effect at once, with no dialog.
        click(oc, R.id.clRemind)
        assertFalse(SPUtils.getBoolean(app, "remind_write_diary", true))
        assertFalse(shown(oc, R.id.tvRemindTime))

        // Signed in, the bottom button logs out and the hub returns to the login label.
        click(oc, R.id.ivBottom)
        assertTrue(UserAccount.instance.isAnonymousAccount)
        assertEquals("登录/注册", text(oc, R.id.tvName))
    }

    /** Draws through the 3x3 grid's cells (digits 0..8, row by row), as a finger would. */
    private fun draw(activity: Activity, digits: String) {
        val grid = activity.findViewById<View>(R.id.lockScreen)
        val t = SystemClock.uptimeMillis()
        digits.map { it.digitToInt() }.forEachIndexed { i, d ->
            val x = (d % 3 + 0.5f) * grid.width / 3
            val y = (d / 3 + 0.5f) * grid.height / 3
            // The first point goes down and the others move, one millisecond apart.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x, y, 0))
            // The finger lifts where the last point was.
            if (i == digits.length - 1) grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The resource id the ImageView's drawable was made from, which tells the switch and button
     * images apart.
     */
    private fun switchRes(a: Activity, id: Int) =
        shadowOf(a.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun gestureLockIsSetInPrivacySettingsByDrawingTwiceAndClearedByTurningItOff() {
        // The lock starts off.
        SPUtils.put(app, "lock_screen", false)
        val oc = ownCenter()
        click(oc, R.id.clPrivacy)
        val privacy = follow(PrivacyActivity::class.java)
        assertEquals(R.mipmap.ic_switch_close, switchRes(privacy, R.id.unlock_switch_icon))
        click(privacy, R.id.unlock_layout)
        val set = follow(SetLockScreenActivity::class.java)
        assertEquals("请绘制手势密码", text(set, R.id.tvDesc))
        // Three cells are refused, because at least four must be joined.
        draw(set, "012")
        assertEquals("至少连接4个点", text(set, R.id.tvErr))
        // The first valid drawing moves the screen to the repeat stage.
        draw(set, "0125")
        assertEquals("请再次绘制手势密码", text(set, R.id.tvDesc))
        // A different repeat is refused.
        draw(set, "0124")
        assertEquals("两次绘制手势不一致，请重试！", text(set, R.id.tvErr))
        // After the mismatch, repeating the first pattern still completes, so the first drawing
        // was kept.
        draw(set, "0125")
        assertTrue(set.isFinishing)
        assertTrue(SPUtils.getBoolean(app, "lock_screen", false))
        // The gesture is stored as its cell digits in drawing order.
        assertEquals("0125", SPUtils.getString(app, "lock_screen_password"))
        // The privacy screen updated its switch after returning.
        assertEquals(R.mipmap.ic_switch_open, switchRes(privacy, R.id.unlock_switch_icon))

        // turning it off clears the stored gesture
        click(privacy, R.id.unlock_layout)
        assertFalse(SPUtils.getBoolean(app, "lock_screen", true))
        // The stored gesture becomes an empty string.
        assertEquals("", SPUtils.getString(app, "lock_screen_password"))
        assertEquals(R.mipmap.ic_switch_close, switchRes(privacy, R.id.unlock_switch_icon))
    }

    /**
     * A 40x40 PNG in one colour, written to the cache directory.
     */
    private fun photo(name: String, rgb: Int): File = File(app.cacheDir, name).also { f ->
        ImageIO.write(BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB).apply {
            for (x in 0 until 40) for (y in 0 until 40) setRGB(x, y, rgb)
        }, "png", f)
    }

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /**
     * The app's custom toast layout keeps its text in `tvToast`.
     */
    private fun toastText() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvToast).text.toString()

    private fun phoneShown(edit: Activity) = // the id-less text beside the row's arrow
        ((edit.findViewById<View>(R.id.ivBindingPhoneMore).parent as ViewGroup).getChildAt(0) as TextView).text.toString()

    /**
     * Depth-first search of the view tree for a TextView with exactly this text. It returns the
     * first match in child order, or null.
     */
    private fun View.withText(text: String): View? = if (this is TextView && this.text.toString() == text) this
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).withText(text) } }

    /**
     * Throws if the store has no user with the id.
     */
    private fun user(id: Int) = server.store().users.values.first { it.user_id == id }

    @Test
    fun profileEditedWithACroppedAvatarIsSavedAndShownOnTheOwnCentre() {
        // a phone account sets its password from here and has its phone bound already
        UserAccount.instance.userLogin(register("13900000802", "小九"))
        click(ownCenter(), R.id.ivEdit)
        follow(EditUserInfoActivity::class.java).let { edit ->
            assertEquals("1390000****", phoneShown(edit))
            click(edit, R.id.clSetPassword)
            // The password row opens the reset screen with `key_forget_password` set to false. The
            // default of `true` makes a missing extra fail.
            assertFalse(started(ForgetPasswordActivity::class.java).getBooleanExtra("key_forget_password", true))
            click(edit, R.id.clBindingPhone)
            // A phone account already has its phone bound, so only a toast appears.
            assertEquals("您已绑定手机号", toastText())
        }

        // a WeChat account: no password row; it binds a phone, changes avatar, name, gender and signature
        val bean = await { repository.thirdPartLogin(2, "wx-code-802", "", "test") }!!
        UserAccount.instance.userLogin(bean)
        // The third-party flag is set by hand, because a repository login alone does not go
        // through the screens.
        UserAccount.instance.setThirdPartyLogin(true)
        val oc = ownCenter()
        click(oc, R.id.ivAvatar)
        val edit = follow(EditUserInfoActivity::class.java)
        // A third-party account has no password row.
        assertFalse(shown(edit, R.id.clSetPassword))
        click(edit, R.id.clBindingPhone)
        val bind = follow(BindingPhoneActivity::class.java)
        type(bind, R.id.etAccount, "13900000803")
        click(bind, R.id.tvCode)
        waitFor { bind.findViewById<TextView>(R.id.tvCode).text.endsWith("s后重新发送") }
        type(bind, R.id.etCode, server.lastSmsCode("13900000803"))
        click(bind, R.id.ivConfirm)
        waitFor { bind.isFinishing }
        // The profile shows the newly bound phone, masked, once the binding screen has handed it
        // back.
        waitFor { phoneShown(edit) == "1390000****" }
        assertEquals("1390000****", phoneShown(edit))

        // without storage rights the album first explains them; a tap beside that dialog's card leaves it open
        click(edit, R.id.clAvatar)
        (ShadowDialog.getLatestDialog() as Dialog).window!!.decorView.withText("相册")!!.performClick()
        val explain = ShadowDialog.getLatestDialog()
        // A tap on the dialog's card area must not dismiss it.
        explain.findViewById<View>(R.id.rlDialog).performClick()
        assertTrue(explain.isShowing)
        // Only cancel closes it.
        explain.findViewById<View>(R.id.btnCancel).performClick()
        assertFalse(explain.isShowing)

        // With the rights granted, the avatar items go on to the camera and gallery.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val picture = photo("avatar802.png", 0x00FF00)
        // Taps the avatar row and the labelled dialog item, then returns the next activity started
        // for a result.
        fun choose(item: String) = shadowOf(edit).run {
            click(edit, R.id.clAvatar)
            (ShadowDialog.getLatestDialog() as Dialog).window!!.decorView.withText(item)!!.performClick()
            nextStartedActivityForResult
        }
        val camera = choose("拍照")
        val shot = LocalMedia().apply { path = picture.path; androidQToPath = picture.path }
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(shot)))
        // The camera answer starts cropping with the photo's path under "object".
        assertEquals(picture.path, shadowOf(edit).nextStartedActivityForResult.intent.getStringExtra("object"))
        val gallery = choose("相册")
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(MediaStandIn.add(picture)))
        // The gallery answer also starts cropping, and that crop intent is the one carried on.
        val crop = shadowOf(edit).nextStartedActivityForResult
        val cropper = launch(CropAvatarActivity::class.java, crop.intent)
        // The cropper has loaded the picture once its rectangle is non-empty.
        waitFor { !cropper.findViewById<CropImageView>(R.id.cropImageView).cropRect.isEmpty }
        click(cropper, R.id.iv_confirm)
        // Cropping is posted with a delay, so the looper is run past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val cropped = File(shadowOf(cropper).resultIntent.getStringExtra("object")!!)
        // Hands the cropper's result back to the profile screen.
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).resultIntent)

        type(edit, R.id.etNickname, "改名了")
        // Remembers the gender label so the tap can be shown to toggle it.
        val gender = text(edit, R.id.tvGender)
        click(edit, R.id.tvGender)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) // the binding redraws on the next frame
        assertTrue(gender != text(edit, R.id.tvGender))
        type(edit, R.id.etRemark, "新的签名")
        // Four characters of the 30 allowed.
        assertEquals("4/30", text(edit, R.id.tvRemarkLength))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) // past the title bar's fast-click guard
        edit.findViewById<View>(R.id.llMenu).performClick() // 保存
        waitFor { edit.isFinishing }
        assertTrue(edit.isFinishing)
        val stored = user(bean.result.user_id)
        // The stored sex is 2 if the label read "男" before the tap, and 1 otherwise. So "男"
        // toggled gives 2.
        assertEquals(listOf("改名了", if (gender == "男") 2 else 1, "新的签名"), listOf(stored.nickname, stored.sex, stored.sign))
        // The server serves the cropped bytes at the stored avatar address.
        assertArrayEquals(cropped.readBytes(), URL(stored.avtar).readBytes())
        assertEquals("改名了", text(oc, R.id.tvName)) // event 2007 refreshed the own centre
        // The local account took the server's avatar address.
        assertEquals(stored.avtar, UserAccount.instance.avatar)
    }

    /**
     * The list's adapter, cast so that its data list can be read.
     */
    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.rv).adapter as BaseQuickAdapter<*, *>

    /**
     * Scrolls to the position and idles for layout so a view holder exists for it, then taps that
     * row. The `!!` fails if the row is still not laid out.
     */
    private fun tapRow(a: Activity, position: Int) {
        val rv = a.findViewById<RecyclerView>(R.id.rv)
        rv.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Scrolls the list to its end, where the load-more row asks for the next page. */
    private fun scrollToEnd(a: Activity) {
        val rv = a.findViewById<RecyclerView>(R.id.rv)
        // Showing the last item brings the end of the list into view.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Stands in for the pull gesture on the list: calls the listener a completed pull calls. */
    private fun pullToRefresh(a: Activity) =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(a.findViewById(R.id.swipeRefresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    @Test
    fun noticesArePagedByTheServersCursorRefreshedByPullingAndALinkOpensTheWebPage() {
        val bean = register("13900000804", "小通")
        UserAccount.instance.userLogin(bean)
        // Ten minutes back, one second apart, so a higher index is a newer notice.
        val base = System.currentTimeMillis() - 600_000
        fun notice(i: Int) = Store.Notice().apply {
            // Ids run from 8041, and each notice targets this user by id.
            id = 8040 + i; time = base + i * 1000L; to_target = "${bean.result.user_id}"; name = "通知$i"; content = "第${i}条"
            // Only notice 12 has a link, set as clickType 0 with a URL. The others have clickType
            // 1 and no URL.
            clickType = if (i == 12) 0 else 1; clickUrl = if (i == 12) "https://example.com/notice12" else ""
        }
        // Eleven notices, one more than a page.
        server.store().notices.addAll((1..11).map(::notice))
        // The order the list must show: notices for everyone or for this user, newest first.
        fun expected() = server.store().notices.filter { it.to_target == "all" || it.to_target == "${bean.result.user_id}" }
            .sortedByDescending { it.time }.map { it.name }

        val oc = ownCenter()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) // past the title bar's fast-click guard
        click(oc, R.id.llMenu) // the bell
        val notices = follow(NoticeMsgActivity::class.java)
        // The first page holds ten rows.
        waitFor { rows(notices).data.size >= 10 }
        assertEquals(expected().take(10), rows(notices).data.map { (it as NoticeMsgListBean.NoticeMsg).name })
        scrollToEnd(notices) // the next page starts below the cursor the server sent back
        waitFor { rows(notices).data.size > 10 }
        // After the second page, every expected notice is listed in order.
        assertEquals(expected(), rows(notices).data.map { (it as NoticeMsgListBean.NoticeMsg).name })

        // A new newest notice, which only a refresh can show.
        server.store().notices.add(notice(12))
        pullToRefresh(notices)
        fun names() = rows(notices).data.map { (it as NoticeMsgListBean.NoticeMsg).name }
        // page 1 again, from the top; the next page may follow at once, as the list's end is in view
        waitFor { "通知12" in names() && names().size in listOf(10, expected().size) }
        assertEquals(expected().take(10), names().take(10))

        // Taps the plain notice 11 first, then the linked notice 12.
        tapRow(notices, rows(notices).data.indexOfFirst { (it as NoticeMsgListBean.NoticeMsg).name == "通知11" })
        tapRow(notices, rows(notices).data.indexOfFirst { (it as NoticeMsgListBean.NoticeMsg).name == "通知12" })
        // The linked notice opens the web page with its URL under `key_url`.
        assertEquals("https://example.com/notice12", started(BaseWebViewActivity::class.java).getStringExtra("key_url"))
        assertNull(shadowOf(app).nextStartedActivity) // the plain notice opened nothing
    }

    @Test
    fun aboutShowsTheVersionOpensItsDocumentsAndSharesThroughTheDialog() {
        click(ownCenter(), R.id.clAbout)
        val about = follow(AboutUsActivity::class.java)
        assertEquals("v1.0", text(about, R.id.tvVersion)) // the manifest's versionName
        click(about, R.id.tvTermsService)
        started(BaseWebViewActivity::class.java).let {
            // Title and address reach the web screen through `key_title` and `key_url`.
            assertEquals("浅言速记版服务条款" to URLConstant.termsService, it.getStringExtra("key_title") to it.getStringExtra("key_url"))
        }
        click(about, R.id.tvBeian)
        // The registration-number link is handed to the system as a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
        // WeChat and QQ are not installed here: each share target says so
        click(about, R.id.ivBottom)
        // The moments target checks for WeChat, and the QQ zone target checks for QQ.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rlWechatCircle).performClick()
        assertEquals("您还未安装微信客户端~", toastText())
        click(about, R.id.ivBottom)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rlQqZone).performClick()
        assertEquals("您还未安装QQ客户端~", toastText())
    }

    @Test
    fun helpIsPagedItsHeaderLeadsToFeedbackWithFourUploadedPicturesAndADetailShowsImages() {
        val bean = register("13900000805", "小帮")
        UserAccount.instance.userLogin(bean)
        val withImages = server.store().questions.first()
        // Makes sure the first stored question has an image, adding one under files/ if it has
        // none.
        if (withImages.questionsImgs.isEmpty()) withImages.questionsImgs.add(Store.QuestionImg().apply { img = server.baseUrl() + "files/none.png" })
        // Ten extra questions with high `sort` values, so that they fall on a second page.
        val more = (1..10).map { i -> Store.Question().apply { id = 8050 + i; sort = 8050 + i; question = "问题$i"; answer = "答$i" } }
        server.store().questions.addAll(more) // a second page
        click(ownCenter(), R.id.clHelp)
        val help = follow(QuestionsActivity::class.java)
        // The list's expected order: shown questions (`is_show` 1) sorted by `sort`.
        val shownQuestions = server.store().questions.filter { it.is_show == 1 }.sortedBy { it.sort }.map { it.question }
        // The first page is ten rows.
        waitFor { rows(help).data.size == 10 }
        // the network drops while the next page loads: the failure row shows, and a retry asks the same page
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Keeps the current network so it can be restored.
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // With no active network, the next page's request fails.
        connectivity.setActiveNetworkInfo(null)
        // Each poll scrolls to the end again, so load-more keeps being asked for until its failure
        // row shows.
        waitFor { scrollToEnd(help); help.findViewById<View>(R.id.loadMoreFail)?.visibility == View.VISIBLE }
        connectivity.setActiveNetworkInfo(network)
        (help.findViewById<View>(R.id.loadMoreFail).parent as View).performClick()
        waitFor { rows(help).data.size == shownQuestions.size }
        assertEquals(shownQuestions, rows(help).data.map { (it as QuestionsBean.Question).question })
        // Takes the added questions out of the store again. The loaded list keeps them.
        server.store().questions.removeAll(more)

        tapRow(help, 1) // row 0 is the header
        val detail = follow(QuestionDetailActivity::class.java)
        // The detail shows the question and answer, and one image row for each stored image.
        assertEquals(withImages.question to withImages.answer, text(detail, R.id.tvQuestion) to text(detail, R.id.tvAnswer))
        assertEquals(withImages.questionsImgs.size, rows(detail).data.size)

        // the header's feedback entry: text, four pictures (each through cropping), contact
        rows(help).headerLayout!!.findViewById<View>(R.id.clFeedback).performClick()
        val feedback = follow(FeedbackActivity::class.java)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Four single-colour pictures, one per slot.
        val pictures = listOf(0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00).mapIndexed { i, c -> photo("feedback805-$i.png", c) }
        pictures.forEach { picture ->
            tapRow(feedback, rows(feedback).data.size - 1) // the add button is last
            (ShadowDialog.getLatestDialog() as Dialog).window!!.decorView.withText("相册")!!.performClick()
            val gallery = shadowOf(feedback).nextStartedActivityForResult
            shadowOf(feedback).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(MediaStandIn.add(picture)))
            val crop = shadowOf(feedback).nextStartedActivityForResult
            assertEquals(picture.path, crop.intent.getStringExtra("object"))
            // The crop answer is given directly as the original path, without running the cropper.
            shadowOf(feedback).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra("object", picture.path))
        }
        // Four of four pictures.
        assertEquals("4/4张", text(feedback, R.id.tvPictureCount))
        assertEquals(pictures.map { it.path }, rows(feedback).data) // no add button left
        // Committing without text only toasts.
        click(feedback, R.id.ivCommit)
        assertEquals("请输入遇到的问题或建议", toastText())
        type(feedback, R.id.etContent, "同步太慢")
        // Four characters of the 300 allowed.
        assertEquals("4/300", text(feedback, R.id.tvContentCount))
        type(feedback, R.id.etPhone, "13900000805")
        click(feedback, R.id.ivCommit)
        waitFor { feedback.isFinishing }
        assertEquals("提交反馈成功~", toastText())
        // The newest stored feedback holds this user, the text and the contact.
        val stored = server.store().feedback.last()
        assertEquals(listOf(bean.result.user_id, "同步太慢", "13900000805"), listOf(stored.user_id, stored.content, stored.contact))
        // The picture addresses come comma-joined, and empty pieces are dropped.
        val urls = stored.img_urls.split(",").filter { it.isNotEmpty() }
        // Each uploaded picture is served byte for byte, in the order it was picked.
        assertEquals(pictures.map { it.readBytes().toList() }, urls.map { URL(it).readBytes().toList() })
    }

    @Test
    fun accountClosingGoesFromRulesAndReasonsThroughSmsVerificationToStatusRevokeAndFinalConfirm() {
        val phone = "13900000806"
        val bean = register(phone, "小注")
        UserAccount.instance.userLogin(bean)
        click(ownCenter(), R.id.clHelp)
        val help = follow(QuestionsActivity::class.java)
        waitFor { rows(help).data.isNotEmpty() }
        scrollToEnd(help)
        // The next page may be needed before the question whose answer is "0" is listed.
        waitFor { rows(help).data.any { (it as QuestionsBean.Question).answer == "0" } }
        // One is added because row 0 is the header. That question leads to the closing rules.
        tapRow(help, 1 + rows(help).data.indexOfFirst { (it as QuestionsBean.Question).answer == "0" })
        val rules = follow(CloseAccountActivity::class.java)
        // Without the box ticked, the bottom button only toasts.
        click(rules, R.id.ivBottom)
        assertEquals("请确认您已阅读并同意《注销须知》~", toastText())
        click(rules, R.id.ivChoose)
        // Ticking the box swaps in the enabled button image.
        assertEquals(R.mipmap.bg_close_account_btn_enable, switchRes(rules, R.id.ivBottom))
        click(rules, R.id.ivBottom)
        val reasons = follow(CloseAccountReasonActivity::class.java)
        // The rules screen closes as the reasons screen opens.
        assertTrue(rules.isFinishing)

        // a reason or a text is needed; both are passed on
        click(reasons, R.id.ivBottom)
        assertEquals("请记得选择注销原因哦~", toastText())
        // Row 0 tapped twice toggles on and off, and the button image follows.
        tapRow(reasons, 0)
        assertEquals(R.mipmap.bg_close_account_reason_btn_enable, switchRes(reasons, R.id.ivBottom))
        tapRow(reasons, 0)
        assertEquals(R.mipmap.bg_close_account_reason_btn_disable, switchRes(reasons, R.id.ivBottom))
        // Rows 2 and 5 are chosen, and the text has spaces around it.
        tapRow(reasons, 2)
        tapRow(reasons, 5)
        type(reasons, R.id.etContent, " 换个号 ")
        click(reasons, R.id.ivBottom)
        val verify = follow(CloseAccountVerifyActivity::class.java)
        // The phone is masked to its first three and last four digits.
        assertEquals("需要验证的手机号：139****0806", text(verify, R.id.tvSubtitle))
        click(verify, R.id.tvGetCode)
        // The label leaves "获取验证码" once the code request is answered.
        waitFor { text(verify, R.id.tvGetCode) != "获取验证码" }
        val code = server.lastSmsCode(phone)
        type(verify, R.id.etCode, code.dropLast(1))
        click(verify, R.id.ivBottom)
        // With one digit missing, no confirm dialog appears.
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog().findViewById<View>(R.id.ivConfirm) != null)
        type(verify, R.id.etCode, code)
        click(verify, R.id.ivBottom)
        // With the full code, the confirm dialog appears and is accepted.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ivConfirm).performClick()
        var status = follow(CloseAccountStatusActivity::class.java)
        val stored = user(bean.result.user_id)
        // The stored status is 1. The reasons are the tapped positions plus one, so rows 2 and 5
        // give "3" and "6", and the text is trimmed.
        assertEquals(listOf(1, listOf("3", "6"), "换个号"), listOf(stored.logoffStatus, stored.logoffReasons, stored.logoffReasonStr))
        assertTrue(UserAccount.instance.isCloseAccount)

        // under review: one stage reached, confirming does nothing; revoking returns to the main screen
        waitFor { switchRes(status, R.id.ivProgress1) == R.mipmap.ic_close_account_choose }
        assertTrue(switchRes(status, R.id.ivProgress2) != R.mipmap.ic_close_account_choose)
        click(status, R.id.ivConfirm)
        // Revoking resets the stored status to 0 and clears the local closing flag.
        click(status, R.id.ivRevoke)
        started(MainActivity::class.java)
        assertEquals(0, stored.logoffStatus)
        assertFalse(UserAccount.instance.isCloseAccount)

        // applied again with review and cooling over: the final confirm closes the account
        val store = server.store()
        // The store's review and cooling times are saved so `finally` can put them back for other
        // tests.
        val (review, cooling) = store.logoffReviewMs to store.logoffCoolingMs
        try {
            store.logoffReviewMs = 0; store.logoffCoolingMs = 0
            // Applies again through the repository: a code for 5004, then reason list [1] and no
            // text.
            await { repository.getMsgCode(5004, phone) }
            await { repository.userLogOffApply(server.lastSmsCode(phone), listOf(1), "") }
            // The lock screen is switched on so that the closing can be seen to clear it.
            SPUtils.put(app, "lock_screen", true)
            status = launch(CloseAccountStatusActivity::class.java)
            // With both times at zero, the third stage is reached and the final confirm is
            // enabled.
            waitFor { switchRes(status, R.id.ivProgress3) == R.mipmap.ic_close_account_choose }
            assertEquals(R.mipmap.bg_close_account_status_commit_btn_enable, switchRes(status, R.id.ivConfirm))
            click(status, R.id.ivConfirm)
            started(MainActivity::class.java)
        } finally {
            store.logoffReviewMs = review; store.logoffCoolingMs = cooling
        }
        // The final confirm removed the user from the store, left the app anonymous and switched
        // the lock off.
        assertTrue(store.users.values.none { it.user_id == bean.result.user_id })
        assertTrue(UserAccount.instance.isAnonymousAccount)
        assertFalse(SPUtils.getBoolean(app, "lock_screen", true))
    }

    @Test
    fun webPageBridgeAnswersTheStatusRequestAndTakesShareDataAndTheShareDialog() {
        val bean = register("13900000807", "小网")
        UserAccount.instance.userLogin(bean)
        // Opens the web screen with a title, a page on the test server, and `true`.
        BaseWebViewActivity.start(launch(MainActivity::class.java), "活动", server.baseUrl() + "page.html", true)
        val page = follow(BaseWebViewActivity::class.java)
        val web = shadowOf(page.findViewById<WebView>(R.id.webView))
        assertEquals(server.baseUrl() + "page.html", web.lastLoadedUrl)
        // the page's JS calls window.qy_js.nativeH5InteractionMethod(json), on the web view's bridge thread; Robolectric's WebView runs no JS
        val bridge = web.getJavascriptInterface("qy_js")
        // Calls the bridge method by reflection on a new thread and waits for that thread. It then
        // idles the main looper so any work the bridge posted there runs.
        fun post(json: String) = Thread { bridge.javaClass.getMethod("nativeH5InteractionMethod", String::class.java)
            .apply { isAccessible = true }.invoke(bridge, json) }.apply { start(); join() }.also { shadowOf(Looper.getMainLooper()).idle() }

        post("""{"message":"status"}""")
        // The status answer is the last script the web view evaluated.
        val script = web.lastEvaluatedJavascript
        assertTrue(script, script.contains("document.dispatchEvent(event)"))
        // The JSON sits between "var data = " and ";try", and the answer is its inner `data`
        // object.
        val answer = JSONObject(script.substringAfter("var data = ").substringBefore(";try")).getJSONObject("data")
        // The answer carries the message, the app's token and the user id.
        assertEquals(listOf("status", AppToken.getToken(app), bean.result.user_id),
            listOf(answer.getString("message"), answer.getString("token"), answer.getInt("user_id")))

        assertFalse(shown(page, R.id.ivMenu))
        post("""{"source":"webToAppShareInfo","data":{"diary_id":7,"shareInfo":{"title":"标题","description":"说明","webpageUrl":"https://example.com/s/7"}}}""")
        // Share data from the page shows the share icon.
        assertTrue(shown(page, R.id.ivMenu)) // the share icon in the title bar
        click(page, R.id.llCopyLink)
        assertEquals("复制链接成功", toastText())
        // Copying puts the page's `webpageUrl` on the clipboard.
        assertEquals("https://example.com/s/7", ClipboardUtils.getText().toString())
        // The `webToAppShareShow` source opens the share dialog, whose WeChat target checks for
        // WeChat.
        post("""{"source":"webToAppShareShow","data":{"showModal":1}}""")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rlWechat).performClick()
        assertEquals("您还未安装微信客户端~", toastText())
        // Reset so that the next latest dialog can only be a new one.
        ShadowDialog.reset()
        // The `webToRnShareShow` source also opens a dialog.
        post("""{"source":"webToRnShareShow","data":{"showModal":1}}""")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // the page's links lead on twice (the web view's history); one press of back (a key down, then up) goes one page back
        val view = page.findViewById<WebView>(R.id.webView)
        // Three history entries, so one back press ends on the middle one.
        for (p in listOf("page.html", "page2.html", "page3.html")) web.pushEntryToHistory(server.baseUrl() + p)
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(server.baseUrl() + "page2.html", view.url)
    }

    /** A finger drags the pager a page left; the pager settles in computeScroll, which runs only when frames are drawn (Robolectric lays out but does not draw). */
    private fun swipeLeft(a: Activity, id: Int) {
        val pager = a.findViewById<View>(id)
        // Start time, pager width, and the pager's vertical middle.
        val (t, w, y) = Triple(SystemClock.uptimeMillis(), pager.width.toFloat(), pager.height / 2f)
        // Eleven events 10 ms apart, with x moving from 0.9 w to 0.3 w. That is a leftward drag of
        // 0.6 of the width: down first, up last.
        for (i in 0..10) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10,
            if (i == 0) MotionEvent.ACTION_DOWN else if (i == 10) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE, w * (0.9f - 0.06f * i), y, 0))
        // A 1x1 canvas, enough to make the view tree draw.
        val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // Forty 16 ms frames, each drawing the window so that the pager's `computeScroll` settles
        // it.
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); a.window.decorView.draw(frame) }
    }

    @Test
    fun photoViewerSwipesToTheNextPictureAndSavesItToTheAlbumWhichIsRefreshed() {
        val files = listOf(photo("viewer808a.png", 0xFF00FF), photo("viewer808b.png", 0x00FFFF))
        val pictures = files.map { FilePath(it.path, "") }
        var uploaded = false
        // Uploads both pictures and waits for the callback to report success, after which each
        // path holds its served address.
        DiaryFileUpDownloader().startUpload(pictures) { success, _ -> uploaded = success }
        waitFor { uploaded }
        val urls = ArrayList(pictures.map { it.remoteFileRealPath })
        urls[1] += "?x-oss-process=image/resize,w_1080" // a served picture's address may carry a query
        // Opens the viewer on both addresses at index 0.
        PhotoDetailActivity.start(launch(MainActivity::class.java), urls, 0, true)
        val viewer = follow(PhotoDetailActivity::class.java)
        assertEquals("1/2", text(viewer, R.id.tvNum))
        swipeLeft(viewer, R.id.vpPhotoDetail)
        assertEquals("2/2", text(viewer, R.id.tvNum))

        // The saved picture is looked for in DCIM/Camera on external storage.
        val camera = File(Environment.getExternalStorageDirectory(), "DCIM/Camera")
        camera.parentFile!!.mkdirs() // a device has DCIM
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With storage rights granted, saving shows its toast once done.
        click(viewer, R.id.ivSave)
        waitFor { ShadowToast.getTextOfLatestToast() == "已保存至相册" }
        assertEquals("已保存至相册", ShadowToast.getTextOfLatestToast())
        // Exactly one file was saved.
        val saved = camera.listFiles()!!.single()
        assertArrayEquals(files[1].readBytes(), saved.readBytes()) // the picture swiped to
        assertEquals(pictures[1].remoteFileRealPath.substringAfterLast("."), saved.extension) // the path's, not the query's
        // The last media-scan broadcast names the saved file's Uri, so the album is told of it.
        val scan = shadowOf(app).broadcastIntents.last { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
        assertEquals(Uri.fromFile(saved), scan.data)
    }
}
