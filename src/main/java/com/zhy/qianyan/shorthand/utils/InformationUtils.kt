/*
 * Wraps agreement text so the markers 《服务条款》 and 《隐私政策》 become links without underlines. Tapping
 * either one opens BaseWebViewActivity with a fixed title and the matching URL from URLConstant.
 */
package com.zhy.qianyan.shorthand.utils

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import com.zhy.qianyan.shorthand.activity.BaseWebViewActivity
import com.zhy.qianyan.shorthand.constant.URLConstant
import com.zhy.qianyan.shorthand.view.NonUnderlineClickableSpan

object InformationUtils {

    fun getInformationContent(context: Context, content: String): SpannableStringBuilder {
        val spannableString = SpannableStringBuilder(content)
        // Only the first occurrence of each marker becomes a link.
        val index1 = content.indexOf("《服务条款》")
        if (index1 != -1) {
            val clickableSpan1: ClickableSpan = NonUnderlineClickableSpan {
                BaseWebViewActivity.start(context, "浅言速记版服务条款", URLConstant.termsService)
            }
            // 6 is the character length of the bracketed marker, so the span covers exactly the
            // marker including its brackets.
            if (index1 + 6 > content.length) return spannableString
            spannableString.setSpan(clickableSpan1, index1, index1 + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val index2 = content.indexOf("《隐私政策》")
        if (index2 != -1) {
            // The lambda captures context, so the span keeps it for as long as the returned text
            // is held.
            val clickableSpan2: ClickableSpan = NonUnderlineClickableSpan {
                BaseWebViewActivity.start(context, "隐私政策", URLConstant.privacyPolicy)
            }
            if (index2 + 6 > content.length) return spannableString
            spannableString.setSpan(clickableSpan2, index2, index2 + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableString
    }

}
