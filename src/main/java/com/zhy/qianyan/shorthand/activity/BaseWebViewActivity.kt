/*
 * Hosts a web page in a WebView and bridges messages between the page and the app. The page passes
 * JSON strings through the "qy_js" interface into nativeH5InteractionMethod. A "status" request is
 * answered by dispatching a MessageEvent carrying the user's token back into the page. Share
 * messages store a JsNativeData.Data in mShareData, or open the share dialog from it. The
 * title-bar menu and the bottom share buttons then read the stored share data. Intent extras are
 * read from getLayoutId, and initData later loads the stored URL.
 */
package com.zhy.qianyan.shorthand.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.blankj.utilcode.util.ClipboardUtils
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.bean.JsNativeData
import com.zhy.qianyan.shorthand.manager.AppToken
import com.zhy.qianyan.shorthand.manager.ShareManager
import com.zhy.qianyan.shorthand.repository.remote.GsonSerializer
import com.zhy.qianyan.shorthand.utils.ToastUtil
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.view.CustomShareDialog
import kotlinx.android.synthetic.main.activity_base_webview.*
import org.json.JSONObject

class BaseWebViewActivity : BaseActivityKt() {
    private var mTitle = ""
    private var mUrl = ""
    private var mShowShare = false
    /**
     * Stays null until the page sends a share-info message, and every share action does nothing
     * while it is null.
     */
    private var mShareData: JsNativeData.Data? = null

    override fun getLayoutId(): Int {
        // Parsing happens here so the fields are set before the layout is used. If the title extra
        // is missing, finish() is called but the layout id is still returned.
        parseIntent()
        return R.layout.activity_base_webview
    }

    override fun initView() {
        webView.settings.javaScriptEnabled = true
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.setAppCacheEnabled(false)
        webView.settings.domStorageEnabled = true
        // The page reaches the app as window.qy_js.nativeH5InteractionMethod(string). Bridge calls
        // arrive on a WebView background thread, which is why the handlers below post UI work with
        // runOnUiThread.
        webView.addJavascriptInterface(JsInterface {
            nativeH5InteractionMethod(it)
        }, "qy_js")
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                super.onReceivedTitle(view, title)
                title?.let { titleBar.setTitle(it) }
                // The bottom share bar is revealed only when the screen was started with showShare
                // = true, and only once the page reports a title.
                if (mShowShare) {
                    llBottom.visibility = View.VISIBLE
                    viewBottom.visibility = View.VISIBLE
                }
            }
        }
        titleBar.setTitle(mTitle)
        // The title-bar back button first steps back through the page history and closes the
        // screen only when there is none.
        titleBar.setOnTitleBarClickListener(backClick = {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        }, menuClick = {
            mShareData?.let {
                CustomShareDialog(this, it.shareInfo.webpageUrl, it.shareInfo.title, it.shareInfo.description, 0, it.shareInfo.thumbImage, it.diary_id.toString()).showAlert()
            }
        })
        llWechat.setOnClickListener {
            mShareData?.let {
                ShareManager.getInstance(this).shareToWeChat(it.shareInfo.webpageUrl
                    , it.shareInfo.title, it.shareInfo.description, false, 0, it.shareInfo.thumbImage, it.diary_id.toString())
            }
        }
        llQQ.setOnClickListener {
            mShareData?.let {
                ShareManager.getInstance(this).shareToQQ(it.shareInfo.webpageUrl,
                    it.shareInfo.title, it.shareInfo.description, false, 0, it.shareInfo.thumbImage, it.diary_id.toString())
            }
        }
        llCopyLink.setOnClickListener {
            mShareData?.let {
                ClipboardUtils.copyText(it.shareInfo.webpageUrl)
                ToastUtil.showShort(this, "复制链接成功")
            }
        }
        llWechatCircle.setOnClickListener {
            mShareData?.let {
                // This is the same call as llWechat except that the boolean argument is true. The
                // QQ pair below differs in the same way.
                ShareManager.getInstance(this).shareToWeChat(it.shareInfo.webpageUrl
                    , it.shareInfo.title, it.shareInfo.description, true, 0, it.shareInfo.thumbImage, it.diary_id.toString())
            }
        }
        llQQZone.setOnClickListener {
            mShareData?.let {
                ShareManager.getInstance(this).shareToQQ(it.shareInfo.webpageUrl,
                    it.shareInfo.title, it.shareInfo.description, true, 0, it.shareInfo.thumbImage, it.diary_id.toString())
            }
        }
    }

    // Handles messages the page posts through the "qy_js" bridge
    private val nativeH5InteractionMethod: (String) -> Unit = { event ->
        if (event.isNotEmpty()) {
            // The two runCatching blocks run independently, so one message can trigger both the
            // status reply and a share action. A parse failure in either block is silently
            // dropped. For example, {"message":"status"} gets a reply, and the Gson parse that
            // follows matches no source.
            runCatching {
                val json = JSONObject(event)
                if (json.has("message") && json.getString("message") == "status") {
                    runOnUiThread {
                        // only the site this screen was opened on gets the user's token and id
                        val page = Uri.parse(webView.url ?: "")
                        val opened = Uri.parse(mUrl)
                        if (page.scheme != opened.scheme || page.authority != opened.authority) return@runOnUiThread
                        val triggerJson = JSONObject()
                        val bodyJson = JSONObject().apply {
                            put("message", "status")
                            put("token", AppToken.getToken(this@BaseWebViewActivity))
                            put("user_id", UserAccount.instance.userId)
                        }
                        triggerJson.put("data", bodyJson)
                        // The page receives the reply as event.data = {message, token, user_id},
                        // because triggerEvent passes this object as the MessageEvent init.
                        triggerEvent(triggerJson)
                    }
                }
            }
            runCatching {
                // Any other source value, or a null source, is ignored.
                GsonSerializer().fromJSON(event, JsNativeData::class.java)
            }.onSuccess { data ->
                when (data.source) {
                    "webToRnShareInfo" -> {
                        webToRnShareInfo(data.data)
                    }
                    "webToRnShareShow" -> {
                        webToRnShareShow(data.data)
                    }
                    "webToAppShareInfo" -> {
                        webToAppShareInfo(data.data)
                    }
                    "webToAppShareShow" -> {
                        webToAppShareShow(data.data)
                    }
                }
            }
        }
    }

    private fun webToAppShareShow(data: JsNativeData.Data) {
        // Only showModal == 1 opens the dialog. It uses the share data stored earlier rather than
        // this message's data, so nothing shows if no share-info message came first.
        if (data.showModal == 1) {
            mShareData?.let {
                runOnUiThread {
                    CustomShareDialog(this, it.shareInfo.webpageUrl, it.shareInfo.title, it.shareInfo.description, 0, it.shareInfo.thumbImage, it.diary_id.toString()).showAlert()
                }
            }
        }
    }

    private fun webToAppShareInfo(data: JsNativeData.Data) {
        // Stores the share data and turns on the share icon in the title bar, so the menu click
        // above can open the dialog.
        mShareData = data
        runOnUiThread {
            titleBar.setMenuImg(R.mipmap.title_share_icon)
        }
    }

    private fun triggerEvent(data: JSONObject) {
        runCatching {
            // The JSONObject's toString is pasted in as a JavaScript object literal. The
            // MessageEvent constructor is tried first, with a fallback to initMessageEvent for
            // engines without it. The event is dispatched on document, so the page must listen
            // there.
            val javascript = "(function () {" +
                    "var event;" +
                    "var data = " + data + ";" +
                    "try {" +
                    "event = new MessageEvent('message', data);" +
                    "} catch (e) {" +
                    "event = document.createEvent('MessageEvent');" +
                    "event.initMessageEvent('message', true, true, data.data, data.origin, data.lastEventId, data.source);" +
                    "}" +
                    "document.dispatchEvent(event);" +
                    "})();"
            webView.evaluateJavascript(javascript) {

            }
        }
    }

    /**
     * Behaves the same as webToAppShareInfo; only the source name differs.
     */
    private fun webToRnShareInfo(data: JsNativeData.Data) {
        mShareData = data
        runOnUiThread {
            titleBar.setMenuImg(R.mipmap.title_share_icon)
        }
    }

    /**
     * Behaves the same as webToAppShareShow, including its reliance on previously stored share
     * data.
     */
    private fun webToRnShareShow(data: JsNativeData.Data) {
        if (data.showModal == 1) {
            mShareData?.let {
                runOnUiThread {
                    CustomShareDialog(this, it.shareInfo.webpageUrl, it.shareInfo.title, it.shareInfo.description, 0, it.shareInfo.thumbImage, it.diary_id.toString()).showAlert()
                }
            }
        }
    }

    private fun parseIntent() {
        // Without a title the screen closes and the fields keep their empty defaults. A missing
        // URL alone is not checked and leaves mUrl empty.
        if (!intent.hasExtra(KEY_TITLE)) {
            finish()
            return
        }
        mTitle = intent.getStringExtra(KEY_TITLE) ?: ""
        mUrl = intent.getStringExtra(KEY_URL) ?: ""
        mShowShare = intent.getBooleanExtra(KEY_SHOW_SHARE, false)
    }


    override fun initData() {
        // Loads the URL read in parseIntent.
        webView.loadUrl(mUrl)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back is consumed only while the WebView has history, and otherwise falls through to the
        // default handling that closes the screen.
        return when (event.keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (webView.canGoBack()) {
                    // a press sends a key down and a key up: one page back for the two
                    if (event.action == KeyEvent.ACTION_UP) webView.goBack()
                    true
                } else {
                    super.dispatchKeyEvent(event)
                }
            }
            else -> {
                super.dispatchKeyEvent(event)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        webView.resumeTimers()
    }

    override fun onPause() {
        super.onPause()
        // pauseTimers pauses JavaScript timers for every WebView in the process, so onResume must
        // resume them.
        webView.pauseTimers()
    }

    companion object {
        private const val KEY_TITLE = "key_title"
        private const val KEY_URL = "key_url"
        private const val KEY_SHOW_SHARE = "key_show_share"

        /**
         * The title extra must be present, or the screen closes itself in parseIntent.
         */
        fun start(context: Context, title: String, url: String, showShare: Boolean = false) {
            val starter = Intent(context, BaseWebViewActivity::class.java)
            starter.putExtra(KEY_TITLE, title)
            starter.putExtra(KEY_URL, url)
            starter.putExtra(KEY_SHOW_SHARE, showShare)
            context.startActivity(starter)
        }
    }

    private class JsInterface(val callback: (String) -> Unit) {
        @JavascriptInterface
        fun nativeH5InteractionMethod(result: String) {
            callback(result)
        }
    }
}
