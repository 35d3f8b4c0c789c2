/*
 * A clickable text span that runs the supplied lambda when tapped and is drawn in the link color
 * without an underline.
 */
package com.zhy.qianyan.shorthand.view

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class NonUnderlineClickableSpan(val listener: () -> Unit) : ClickableSpan() {

    override fun onClick(widget: View) {
        listener()
    }

    //这里修改了默认的link字体颜色，并且去除了下划线。
    override fun updateDrawState(ds: TextPaint) {
        ds.color = ds.linkColor
        ds.isUnderlineText = false
    }

}
