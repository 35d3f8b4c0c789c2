/*
 * Builds a centered two-second toast announcing extra free storage time. The isPay flag selects
 * the artwork, the unit (years when paid, days for an ad reward) and whether the expiry date line
 * appears.
 */
package com.zhy.qianyan.shorthand.owncenter.view

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.hjq.xtoast.XToast
import com.zhy.qianyan.shorthand.R

class AddStorageDateDialog(private val activity: Activity,
                           //是否支付 false 广告 true支付
                           private val isPay:Boolean,
                           //增加的时长，支付为年，广告为天
                           private val num:Int,
                           //有效期至
                           private val date:String) {

    /**
     * Inflates a fresh view on each call. The date is used only on the paid branch, so an ad
     * reward ignores it.
     */
    fun show(){
        val v = LayoutInflater.from(activity).inflate(R.layout.dialog_add_storage_date, null)
        val imageView = v.findViewById<ImageView>(R.id.ivCenter)
        val tvDate = v.findViewById<TextView>(R.id.tvValidPeriod)
        val tvContent = v.findViewById<TextView>(R.id.tvRemark)
        val tvDay = v.findViewById<TextView>(R.id.tvAddTime)

        if (isPay){
            imageView.setImageResource(R.mipmap.bg_add_storage_date_pay)
            tvDate.visibility=View.VISIBLE
            tvContent.text="恭喜获得${num}年免费存储时长"
            tvDay.text="+${num}年"
            tvDate.text="有效期至${date}"
        }else{
            imageView.setImageResource(R.mipmap.bg_add_storage_date_ad)
            // With isPay false and num 7, the badge reads +7天 and no validity line is shown.
            tvDate.visibility=View.GONE
            tvContent.text="恭喜获得${num}天免费存储时长"
            tvDay.text="+${num}天"
        }



        val toaster = XToast<XToast<*>>(activity)
        toaster.setView(v)
            .setDuration(2000)
            .setGravity(Gravity.CENTER)
            .show()
    }
}
