/*
 * Drives the app's sign-in screens under Robolectric against the shared test server, then checks
 * both what the screens show and what the server stored. The helpers work together. `waitFor`
 * polls while idling the main looper, `started` takes intents off the application's queue of
 * started activities, `follow` launches the activity such an intent names, and `register` makes an
 * account straight through the repository so a test can begin already signed up. The tests cover
 * code and password login, registration with a cropped avatar, phone binding, third-party answers,
 * logout, and diaries kept across anonymous use. Account state is shared through `UserAccount` and
 * the server store.
 */
package com.zhy.qianyan.shorthand

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.zhy.qianyan.shorthand.activity.CropAvatarActivity
import com.zhy.qianyan.shorthand.bean.LoginResultBean
import com.zhy.qianyan.shorthand.greendao.QianNote
import com.zhy.qianyan.shorthand.host.MediaStandIn
import com.zhy.qianyan.shorthand.host.weChatResponse
import com.zhy.qianyan.shorthand.login.activity.BindingPhoneActivity
import com.zhy.qianyan.shorthand.login.activity.ForgetPasswordActivity
import com.zhy.qianyan.shorthand.login.activity.LoginActivity
import com.zhy.qianyan.shorthand.login.activity.RegisterUserActivity
import com.zhy.qianyan.shorthand.main.activity.MainActivity
import com.zhy.qianyan.shorthand.manager.GreenDaoManager
import com.zhy.qianyan.shorthand.manager.QNoteManager
import com.zhy.qianyan.shorthand.owncenter.activity.LockScreenActivity
import com.zhy.qianyan.shorthand.repository.remote.request.CommonRepository
import com.zhy.qianyan.shorthand.utils.SPUtils
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import com.zhy.qianyan.shorthand.view.cropper.CropImageView
import com.zhy.qianyan.shorthand.wxapi.WXEntryActivity
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO

/** Sign-in: phone login, registration with an own avatar, phone binding, password reset, WeChat, QQ, logout. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {
    /**
     * The repository singleton sets up accounts and checks results without going through any
     * screen.
     */
    private val repository = CommonRepository.getInstance()

    /**
     * Polls for up to 30 s. Each round idles the main looper so posted callbacks and UI updates
     * run, then sleeps 20 ms so background answers can arrive. On timeout it returns silently, and
     * the caller's next assert or `started` reports the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Waits until the app starts an activity of [cls] and gives its intent. */
    private fun started(cls: Class<*>): Intent {
        var found: Intent? = null
        waitFor {
            // The sequence pops started intents until it finds one for `cls`, and it ends when the
            // queue returns null. Non-matching intents popped on the way are dropped, so a later
            // `started` for them cannot find them.
            found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            found != null
        }
        return found ?: error("${cls.simpleName} was not started")
    }

    /**
     * Launches the screen with the very intent the app sent, so the screen sees the app's extras.
     */
    private fun <T : Activity> follow(cls: Class<T>): T = launch(cls, started(cls))

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /**
     * The app's toasts use a custom layout, so the text is read from its `tvToast` view. This
     * fails if no toast has been shown.
     */
    private fun toastText() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvToast).text.toString()

    /** Types the phone, taps "get code", waits for the countdown and gives the code the server sent. */
    private fun requestCode(a: Activity, phone: String): String {
        type(a, R.id.etAccount, phone)
        click(a, R.id.tvCode)
        // The countdown suffix shows that the code request was answered, and only then is the
        // server's last code for this phone read.
        waitFor { a.findViewById<TextView>(R.id.tvCode).text.endsWith("s后重新发送") }
        return server.lastSmsCode(phone)
    }

    private fun codeLogin(login: LoginActivity, phone: String) {
        // The agreement box must be ticked first, otherwise a login tap only reveals the hint, as
        // the agreement test shows.
        click(login, R.id.agreeCheckBox)
        type(login, R.id.etCode, requestCode(login, phone))
        click(login, R.id.ivLogin)
    }

    /** A phone account, registered as the app does after an unknown phone's code login (8888). */
    private fun register(phone: String, nickname: String): LoginResultBean {
        // The three calls run in this order: ask for a code, log in with it, then register with
        // the `sign` that the login of an unknown phone returns. Each `!!` fails the test at once
        // if an answer is null.
        await { repository.getMsgCode(5001, phone) }
        val unknown = await { repository.login(2, phone, "", server.lastSmsCode(phone), "test") }!!
        return await { repository.registerUser(unknown.result.sign, phone, "", "1", nickname, "test") }!!
    }

    /**
     * Throws if the store has no user with this id.
     */
    private fun user(id: Int) = server.store().users.values.first { it.user_id == id }

    @Test
    fun mainScreenAsksForLoginAndCodeLoginShowsTheUser() {
        // The account exists before any screen opens, so the code login below finds a known phone.
        register("13900000401", "阿登")
        // Built with a controller, not `launch`, and the controller is kept so that `newIntent`
        // can deliver the app's intent to this same instance later.
        val mainCtl = Robolectric.buildActivity(MainActivity::class.java).setup().also { launched += it }
        val name = mainCtl.get().findViewById<TextView>(R.id.tvName)
        assertEquals("未登录", name.text.toString())
        name.performClick()
        val login = follow(LoginActivity::class.java)
        codeLogin(login, "13900000401")
        val toMain = started(MainActivity::class.java)
        assertTrue(login.isFinishing)
        // The app sends CLEAR_TOP back to main. Robolectric does not route that intent to the
        // running instance, so the test hands it over with `newIntent`, and the name then shows
        // the registered nickname.
        assertTrue(toMain.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        mainCtl.newIntent(toMain)
        assertEquals("阿登", name.text.toString())

        // The lock screen gets a stored gesture through its extra, and its other-login entry must
        // lead to the login screen.
        val lock = launch(LockScreenActivity::class.java,
            Intent(app, LockScreenActivity::class.java).putExtra("key_lock_screen_password", "0125"))
        click(lock, R.id.tvOtherLogin)
        started(LoginActivity::class.java)
    }

    @Test
    fun agreementGatesEveryLoginAndInputIsCheckedBeforeAnyRequest() {
        val login = launch(LoginActivity::class.java)
        val hint = login.findViewById<View>(R.id.user_agree_hint)
        type(login, R.id.etAccount, "13900000402")
        type(login, R.id.etCode, "123456")
        // With the box unticked, each of the three entries only reveals the hint. The hint is
        // reset first so each button is checked on its own.
        for (id in listOf(R.id.ivLogin, R.id.ivWeChat, R.id.ivQQ)) {
            hint.visibility = View.INVISIBLE
            click(login, id)
            assertEquals(View.VISIBLE, hint.visibility)
        }
        assertNull(ShadowToast.getLatestToast()) // not even "WeChat/QQ is not installed"
        click(login, R.id.agreeCheckBox)
        assertEquals(View.INVISIBLE, hint.visibility)

        // A 10-digit number is rejected both for a code request and for login.
        type(login, R.id.etAccount, "1390000040")
        click(login, R.id.tvCode)
        assertEquals("请输入正确的手机号", toastText())
        click(login, R.id.ivLogin)
        assertEquals("请输入正确的手机号", toastText())
        type(login, R.id.etAccount, "13900000402")
        // A 5-digit code is rejected before any request is sent.
        type(login, R.id.etCode, "12345")
        click(login, R.id.ivLogin)
        assertEquals("请输入正确的验证码", toastText())
        // Switches to password mode, where a 5-character password is refused.
        click(login, R.id.tvLoginType)
        type(login, R.id.etPassword, "abc12")
        click(login, R.id.ivLogin)
        assertEquals("密码长度不足6位，请重新输入", toastText())
        assertNull(ShadowDialog.getLatestDialog()) // no request was sent
        // No code exists for the valid phone either, because "get code" was tapped only while the
        // short number was typed.
        assertNull(server.lastSmsCode("13900000402"))
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals `text` exactly. It
     * returns the first match in child order, or null. Dialog items are tapped by their label this
     * way.
     */
    private fun View.withText(text: String): View? = if (this is TextView && this.text.toString() == text) this
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).withText(text) } }

    @Test
    fun unknownPhoneRegistersWithAnOwnCroppedAvatar() {
        val phone = "13900000403"
        // A code login for a phone the server does not know leads to registration and carries the
        // phone as `key_account`.
        codeLogin(launch(LoginActivity::class.java), phone)
        val toRegister = started(RegisterUserActivity::class.java)
        assertEquals(phone, toRegister.getStringExtra("key_account"))
        val reg = launch(RegisterUserActivity::class.java, toRegister)
        // With these permissions granted, the avatar picker goes on to the camera and gallery.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val photo = File(app.cacheDir, "photo.png") // left half red, right half blue
        // A 60x40 picture split at x = 30 gives a crop two known colours to show.
        ImageIO.write(BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB).apply {
            for (x in 0 until 60) for (y in 0 until 40) setRGB(x, y, if (x < 30) 0xFF0000 else 0x0000FF)
        }, "png", photo)
        // Taps the avatar row, taps the labelled item in the dialog that opens, and returns the
        // next activity started for a result.
        fun choose(item: String) = shadowOf(reg).run {
            click(reg, R.id.clAvatar)
            (ShadowDialog.getLatestDialog() as Dialog).window!!.decorView.withText(item)!!.performClick()
            nextStartedActivityForResult
        }

        // camera (PictureSelector) and gallery (ACTION_PICK) both hand the photo to cropping
        val camera = choose("拍照")
        assertEquals(188, camera.requestCode)
        // Both path fields carry the file, so whichever one the app reads leads to it.
        val shot = LocalMedia().apply { path = photo.path; androidQToPath = photo.path }
        shadowOf(reg).receiveResult(camera.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(shot)))
        // After the camera answer, the app starts cropping with the photo's path under "object".
        assertEquals(photo.path, shadowOf(reg).nextStartedActivityForResult.intent.getStringExtra("object"))
        val gallery = choose("相册")
        assertEquals(2002, gallery.requestCode)
        // The gallery answers with the data Uri that `MediaStandIn.add` gives for the file.
        shadowOf(reg).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(MediaStandIn.add(photo)))
        val crop = shadowOf(reg).nextStartedActivityForResult
        assertEquals(2001 to photo.path, crop.requestCode to crop.intent.getStringExtra("object"))

        val cropper = launch(CropAvatarActivity::class.java, crop.intent)
        // A non-empty crop rectangle shows that the cropper has loaded and laid out the picture.
        waitFor { !cropper.findViewById<CropImageView>(R.id.cropImageView).cropRect.isEmpty }
        click(cropper, R.id.iv_confirm)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // it crops 200 ms later
        assertTrue(cropper.isFinishing)
        val result = shadowOf(cropper).resultIntent
        val cropped = File(result.getStringExtra("object")!!)
        val image = ImageIO.read(cropped) // Robolectric (LEGACY graphics) decoded and cropped the real pixels
        // The crop is a 40x40 square, the picture's full height. Its column 0 is red and its
        // column 39 is blue, so it straddles the x = 30 split. `and 0xFFFFFF` drops the alpha byte
        // that getRGB returns.
        assertEquals(listOf(40, 40, 0xFF0000, 0x0000FF),
            listOf(image.width, image.height, image.getRGB(0, 20) and 0xFFFFFF, image.getRGB(39, 20) and 0xFFFFFF))
        // Hands the cropper's result back to registration, as the system would.
        shadowOf(reg).receiveResult(crop.intent, Activity.RESULT_OK, result)

        type(reg, R.id.etNickname, "阿注")
        click(reg, R.id.ivConfirm)
        started(MainActivity::class.java)
        assertEquals("阿注", UserAccount.instance.nickName)
        val avatar = user(UserAccount.instance.userId).avtar
        // The avatar was uploaded under the server's files/ path, and the bytes served there equal
        // the cropped file.
        assertTrue(avatar, avatar.startsWith(server.baseUrl() + "files/"))
        assertArrayEquals(cropped.readBytes(), URL(avatar).readBytes())
    }

    @Test
    fun bindingPhoneAfterLoginOpensMainAndFromProfilePostsThePhone() {
        // A third-party login result whose account has no phone yet, passed on as
        // `key_login_result`.
        val bean = await { repository.thirdPartLogin(2, "wx-code-404", "", "test") }!!
        val bind = launch(BindingPhoneActivity::class.java,
            Intent(app, BindingPhoneActivity::class.java).putExtra("key_login_result", bean))
        val confirm = bind.findViewById<View>(R.id.ivConfirm)
        val code = requestCode(bind, "13900000404")
        // One character short keeps confirm disabled, and the full code enables it.
        type(bind, R.id.etCode, code.drop(1))
        assertFalse(confirm.isEnabled)
        type(bind, R.id.etCode, code)
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        started(MainActivity::class.java)
        assertTrue(bind.isFinishing)
        // With a login result, binding signs that user in and stores the phone both locally and on
        // the server.
        assertEquals(bean.result.user_id, UserAccount.instance.userId)
        assertEquals("13900000404", UserAccount.instance.bindPhone)
        assertEquals("13900000404", user(bean.result.user_id).phone)

        // from profile editing (no login result): the new phone goes back as event 2006
        val phones = mutableListOf<Any?>()
        // Collects the objects of bus events whose `what` is 2006.
        val subscription = RxBus.getDefault().toObservable(RxBusEvent::class.java).filter { it.what == 2006 }
            .subscribe { phones += it.`object` }
        // Launched without a login result, as profile editing opens it.
        val change = launch(BindingPhoneActivity::class.java)
        type(change, R.id.etCode, requestCode(change, "13900000405"))
        click(change, R.id.ivConfirm)
        waitFor { change.isFinishing }
        // Disposed so that later events do not add to the list.
        subscription.dispose()
        assertEquals(listOf("13900000405"), phones)
        assertEquals("13900000405", user(bean.result.user_id).phone)
    }

    @Test
    fun forgottenPasswordIsResetThenPasswordLoginWorks() {
        val phone = "13900000406"
        register(phone, "阿忘")
        val login = launch(LoginActivity::class.java)
        // The forget-password link is reached in password mode.
        click(login, R.id.tvLoginType)
        click(login, R.id.tvForgetPassword)
        val reset = follow(ForgetPasswordActivity::class.java)
        assertEquals("忘记密码", reset.findViewById<TextView>(R.id.tvTitle).text.toString())
        val confirm = reset.findViewById<View>(R.id.ivConfirm)
        val code = requestCode(reset, phone)
        // enabled only for a valid phone, a 6-character code and a repeated password of at least 6
        for ((p, c, pw, again) in listOf(listOf("1390000040", code, "abc123", "abc123"), listOf(phone, code.drop(1), "abc123", "abc123"),
                listOf(phone, code, "abc12", "abc12"), listOf(phone, code, "abc123", "abc124"), listOf(phone, code, "abc123", "abc123"))) {
            // Each row changes one field of the valid set: a short phone, a short code, a short
            // password, a mismatched repeat. Only the last row is fully valid, and the expected
            // value below is true only for it.
            type(reset, R.id.etAccount, p); type(reset, R.id.etCode, c)
            type(reset, R.id.etPassword, pw); type(reset, R.id.etPasswordAgain, again)
            assertEquals(again == "abc123" && p == phone && c == code, confirm.isEnabled)
        }
        // Confirming after the valid row resets the password to "abc123".
        confirm.performClick()
        waitFor { reset.isFinishing }

        // The login screen is still open in password mode from earlier, so the new password is
        // typed straight in.
        click(login, R.id.agreeCheckBox)
        type(login, R.id.etAccount, phone)
        type(login, R.id.etPassword, "abc123")
        click(login, R.id.ivLogin)
        started(MainActivity::class.java)
        assertEquals("阿忘", UserAccount.instance.nickName)

        // changing it (from profile editing) goes the same way under its own title
        ForgetPasswordActivity.start(login, false)
        val change = follow(ForgetPasswordActivity::class.java)
        assertEquals("修改密码", change.findViewById<TextView>(R.id.tvTitle).text.toString())
        type(change, R.id.etCode, requestCode(change, phone))
        type(change, R.id.etPassword, "xyz789")
        type(change, R.id.etPasswordAgain, "xyz789")
        click(change, R.id.ivConfirm)
        waitFor { change.isFinishing }
        // A repository password login with the new password must succeed.
        assertNotNull(await { repository.login(1, phone, "xyz789", "", "test") })
    }

    @Test
    fun weChatAnswerReachesLoginThroughWXEntryActivity() {
        val login = launch(LoginActivity::class.java)
        // The intent that `weChatResponse` builds for this code is what WeChat would hand the
        // entry activity.
        val entry = launch(WXEntryActivity::class.java, weChatResponse(app, "wx-code-407"))
        assertTrue(entry.isFinishing)
        // a new WeChat account has no phone yet: binding first, not signed in meanwhile
        val toBind = started(BindingPhoneActivity::class.java)
        assertTrue(login.isFinishing)
        val bean = toBind.getSerializableExtra("key_login_result") as LoginResultBean
        // The server stored the code as the new user's `wechat` field.
        assertEquals("wx-code-407", user(bean.result.user_id).wechat)
        assertTrue(UserAccount.instance.isAnonymousAccount)
    }

    @Test
    fun qqAnswerSignsABoundAccountStraightIn() {
        // Makes a QQ account first, then gives its stored user a phone so the account counts as
        // bound.
        val bean = await { repository.thirdPartLogin(4, "qq-token", "qq-openid-408", "test") }!!
        user(bean.result.user_id).phone = "13900000408"
        val login = launch(LoginActivity::class.java)
        login.onComplete(JSONObject().put("openid", "qq-openid-408")) // no token: dropped
        // No dialog appeared, so nothing was sent for the answer without a token.
        assertNull(ShadowDialog.getLatestDialog())
        // The full answer signs the bound account straight in and opens main.
        login.onComplete(JSONObject().put("openid", "qq-openid-408").put("access_token", "qq-token"))
        started(MainActivity::class.java)
        assertEquals(bean.result.user_id, UserAccount.instance.userId)
        assertTrue(UserAccount.instance.isThirdPartyLogin)
    }

    @Test
    fun logoutAndForcedLogoutReturnMainToSignedOut() {
        val bean = register("13900000409", "阿退")
        // Signs in locally with the registered result, with no screens involved.
        UserAccount.instance.userLogin(bean)
        val name = launch(MainActivity::class.java).findViewById<TextView>(R.id.tvName)
        assertEquals("阿退", name.text.toString())
        UserAccount.instance.userLogout() // the own centre's logout
        // Event 2012 makes the open main screen show the signed-out name.
        RxBus.getDefault().post(RxBusEvent(2012))
        assertEquals("未登录", name.text.toString())

        // The same account, but with a token the server rejects.
        UserAccount.instance.userLogin(bean.copy(result = bean.result.copy(loginToken = "expired")))
        RxBus.getDefault().post(RxBusEvent(2007)) // the main screen refreshes; the server answers 401
        // The refresh runs in the background, so the name is still shown until its answer arrives.
        // The answer then opens login and clears the name.
        assertEquals("阿退", name.text.toString())
        started(LoginActivity::class.java)
        assertEquals("未登录", name.text.toString())
    }

    @Test
    fun signingInFromAnonymousUseToAnAccountThatHasItsOwnDiariesOnTheDeviceKeepsThem() {
        val bean = register("13900000410", "阿存")
        // a start of the app that remembers no last user
        fun freshStart() {
            SPUtils.remove(app, "last_userid")
            for ((cls, field) in listOf(UserAccount::class.java to "sInstance", GreenDaoManager::class.java to "mInstance",
                    QNoteManager::class.java to "mInstance")) cls.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        // A diary with a fixed id, content and creation time.
        fun note(id: String, content: String) = QianNote().apply { sd_id = id; this.content = content; create_time = "2023-03-01 09:00:00" }
        freshStart()
        UserAccount.instance.userLogin(bean)
        // Written while signed in to the account.
        assertTrue(GreenDaoManager.getInstance().insertQianNote(note("QYDiaryId_1", "账号的日记")))
        UserAccount.instance.userLogout()

        freshStart()
        // Written after a fresh start, with nobody signed in.
        assertTrue(GreenDaoManager.getInstance().insertQianNote(note("QYDiaryId_2", "匿名的日记")))
        // Signing in to the account must find its own earlier diary again.
        UserAccount.instance.userLogin(bean)
        assertEquals("账号的日记", GreenDaoManager.getInstance().queryQianNote("QYDiaryId_1")?.content)
        assertTrue(app.getDatabasePath("qianyansh_0").exists()) // what was written signed out stays in its own file
    }
}
