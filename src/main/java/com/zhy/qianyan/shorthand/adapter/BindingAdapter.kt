/*
 * Data binding adapters that turn bill types, epoch-millisecond timestamps, weather codes,
 * position strings and flags into TextView text and colour, ImageView images and visibility. Each
 * function is registered under a layout attribute name, and the generated binding code calls it
 * whenever the bound value changes. No state is kept between calls.
 */
package com.zhy.qianyan.shorthand.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.BindingAdapter

import com.blankj.utilcode.util.TimeUtils
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.greendao.QianBillType
import com.zhy.qianyan.shorthand.utils.getWeather
import com.zhy.qianyan.shorthand.utils.image.GlideImageLoader

@BindingAdapter(value = ["setBillTypeNameAndColor"])
fun bindBillTypeNameAndColor(view: TextView, billType: QianBillType? = null) {
    // With no type chosen, the view shows the grey filter label. A chosen type shows its own name
    // in blue.
    if (null == billType) {
        view.text = "筛选"
        view.setTextColor(Color.parseColor("#666666"))
    } else {
        view.text = billType.type_name
        view.setTextColor(Color.parseColor("#359CFF"))
    }
}

@BindingAdapter(value = ["setBillTypeName"])
fun bindBillTypeName(view: TextView, billType: QianBillType? = null) {
    // A null type falls back to the "other" label.
    view.text = billType?.type_name ?: "其他"
}


@BindingAdapter(value = ["setDay"])
fun bindDay(view: TextView, millis: Long) {
    view.text = TimeUtils.millis2String(millis, "dd")
}

@BindingAdapter(value = ["setDate"])
fun bindDate(view: TextView, millis: Long) {
    view.text = TimeUtils.millis2String(millis, "yyyy年MM月  HH:mm")
}

@BindingAdapter(value = ["setYYMM"])
fun bindYYMM(view: TextView, millis: Long) {
    view.text = TimeUtils.millis2String(millis, "yyyy年MM月")
}

@BindingAdapter(value = ["setWeek"])
fun bindWeek(view: TextView, time: Long) {
    // Any 周 prefix becomes 星期 and 日 becomes 天, so Sunday always reads 星期天.
    val week = TimeUtils.getChineseWeek(time)
        .replace("周", "星期")
        .replace("日", "天")
    view.text = week
}

@BindingAdapter(value = ["setTime"])
fun bindTime(view: TextView, time: Long) {
    view.text = TimeUtils.millis2String(time, "HH:mm")
}

@BindingAdapter(value = ["setBillTypeIcon"])
fun bindBillTypeIcon(view: ImageView, billType: QianBillType? = null) {
    // Icons are picked in order: first a non-empty remote URL, then a nonzero resource id, else
    // the generic "other" icon. The early returns mean only one image source is applied.
    if (null == billType) {
        view.setImageResource(R.drawable.ic_classification_other)
        return
    }
    if (null != billType.icon_url && billType.icon_url.isNotEmpty()) {
        //图片地址
        GlideImageLoader.create(view).loadImage(billType.icon_url)
        return
    }
    if (0 != billType.icon_res) {
        //图片资源id
        view.setImageResource(billType.icon_res)
    } else view.setImageResource(R.drawable.ic_classification_other)
}

@BindingAdapter(value = ["setWeather"])
fun bindWeather(view: ImageView, weather: Int) {
    // A weather value of 99 hides the icon. Any other value is mapped to a drawable by getWeather.
    if (weather == 99) {
        view.visibility = View.GONE
    } else {
        view.setImageResource(weather.getWeather())
        view.visibility = View.VISIBLE
    }
}

@BindingAdapter(value = ["setPosition"])
fun bindPosition(view: TextView, position: String) {
    // An empty position hides the label, so it takes no space in the layout.
    if (position.isEmpty()) {
        view.visibility = View.GONE
    } else {
        view.text = position
        view.visibility = View.VISIBLE
    }
}

@BindingAdapter(value = ["setPositionIcon"])
fun bindPositionIcon(view: ImageView, position: String) {
    // This matches bindPosition, so the icon and its text show or hide together.
    view.visibility = if (position.isEmpty()) View.GONE else View.VISIBLE
}

@BindingAdapter(value = ["setTextColor"])
fun bindTextColor(view: TextView, colorString: String) {
    // Color.parseColor throws IllegalArgumentException on a malformed string such as "#12".
    view.setTextColor(Color.parseColor(colorString))
}

@BindingAdapter(value = ["setPayUpgradePayTypeChoose"])
fun bindPayUpgradePayTypeChoose(view: ImageView, choose: Boolean) {
    if (choose) view.setImageResource(R.mipmap.ic_pay_upgrade_choose)
    else view.setImageResource(R.mipmap.ic_pay_upgrade_choose_normal)
}
