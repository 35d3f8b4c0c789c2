/*
 * Bottom share sheet that sends one link to WeChat chat, WeChat moments, QQ or QQ Zone through
 * ShareManager. showAlert builds a fresh dialog each time and wires every target to dismiss first,
 * then share with the same url, title, description, share type, image URL and object id. It also
 * sizes the top tip image and places the window at the bottom before showing it.
 */
package com.zhy.qianyan.shorthand.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.manager.ShareManager
import com.zhy.qianyan.shorthand.utils.QYBitmapUtil
import com.zhy.qianyan.shorthand.utils.ScreenUtils

class CustomShareDialog(
    private val context: Context,
    private val url: String,
    private val title: String,
    private val desc: String,
    private val shareType:Int,
    private val imageUrl:String,
    private val objId:String
) {

    fun showAlert() {
        val mDialog = Dialog(context, R.style.bottom_picker_dialog_style)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        @SuppressLint("InflateParams") val layout =
            inflater.inflate(R.layout.custom_bottom_share_layout, null) as LinearLayout
        layout.minimumWidth = 10000

        // Each service's two buttons differ only in the boolean passed to ShareManager: false
        // here, true for the moments or zone button.
        layout.findViewById<View>(R.id.rlWechat).setOnClickListener {
            mDialog.dismiss()
            ShareManager.getInstance(context).shareToWeChat(url, title, desc, false,shareType,imageUrl, objId)
        }
        layout.findViewById<View>(R.id.rlWechatCircle).setOnClickListener {
            mDialog.dismiss()
            ShareManager.getInstance(context).shareToWeChat(url, title, desc, true,shareType,imageUrl, objId)
        }
        layout.findViewById<View>(R.id.rlQq).setOnClickListener {
            mDialog.dismiss()
            ShareManager.getInstance(context).shareToQQ(url, title, desc, false,shareType,imageUrl, objId)
        }
        layout.findViewById<View>(R.id.rlQqZone).setOnClickListener {
            mDialog.dismiss()
            ShareManager.getInstance(context).shareToQQ(url, title, desc, true,shareType,imageUrl, objId)
        }
        layout.findViewById<View>(R.id.tvCancel).setOnClickListener {
            mDialog.dismiss()
        }
        val ivTip: ImageView = layout.findViewById(R.id.ivTip)
        setTopTip(ivTip)

        // Content setup and show all run inside this block, so when the dialog has no window
        // attributes it is never shown.
        val lp: WindowManager.LayoutParams? = mDialog.window?.attributes
        lp?.apply {
            x = 0
            y = -1000
            gravity = Gravity.BOTTOM
            mDialog.onWindowAttributesChanged(this)
            mDialog.setCanceledOnTouchOutside(true)
            mDialog.setContentView(layout)
            mDialog.show()
        }
    }

    private fun setTopTip(ivTip: ImageView) {
        // Keeps the tip at a 720:88 width-to-height ratio. For example, a 1080 px wide screen
        // gives 1080 * 88 / 720 = 132 px, and integer division drops any fraction.
        val height = ScreenUtils.getScreenWidth(context) * 88 / 720
        QYBitmapUtil.setViewHeight(ivTip, height)
        ivTip.setImageResource(R.mipmap.share_invite_tip_img)
    }

}
