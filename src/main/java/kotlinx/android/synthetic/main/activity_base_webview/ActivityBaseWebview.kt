/*
 * Typed view lookups for the activity_base_webview layout. Nothing is cached: each property read
 * runs findViewById on the activity, so the views are found only once a layout containing these
 * ids is set.
 */
package kotlinx.android.synthetic.main.activity_base_webview

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.view.CustomTitleBar

// Stands in for the Kotlin Android Extensions synthetics of layout activity_base_webview.
val Activity.titleBar: CustomTitleBar get() = findViewById<CustomTitleBar>(R.id.titleBar)
val Activity.webView: WebView get() = findViewById<WebView>(R.id.webView)
val Activity.viewBottom: View get() = findViewById<View>(R.id.viewBottom)
val Activity.llBottom: LinearLayout get() = findViewById<LinearLayout>(R.id.llBottom)
/**
 * These share buttons are typed only as View, so layout-specific calls need a cast.
 */
val Activity.llWechat: View get() = findViewById<View>(R.id.llWechat)
val Activity.llWechatCircle: View get() = findViewById<View>(R.id.llWechatCircle)
val Activity.llQQ: View get() = findViewById<View>(R.id.llQQ)
val Activity.llQQZone: View get() = findViewById<View>(R.id.llQQZone)
val Activity.llCopyLink: View get() = findViewById<View>(R.id.llCopyLink)
