/*
 * A reusable title bar built by inflating a layout into this LinearLayout, with a back area on the
 * left, a centred title text or image, and two right-side actions (menu and setting). Callers
 * style it through the setters, each of which changes one inflated child and silently does nothing
 * if that child was not found. Clicks on the back, menu and setting areas all arrive at onClick.
 * That method drops rapid repeat taps and hands each remaining click to the matching lambda stored
 * by setOnTitleBarClickListener.
 */
package com.zhy.qianyan.shorthand.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.utils.PhoneUtils
import com.zhy.qianyan.shorthand.utils.image.GlideImageLoader

class CustomTitleBar : LinearLayout, View.OnClickListener {

    private var tvBack: TextView? = null
    private var tvTitle: TextView? = null
    private var tvMenu: TextView? = null
    private var ivBack: ImageView? = null
    private var ivTitle: ImageView? = null
    private var ivMenu: ImageView? = null
    private var ivSetting: ImageView? = null
    private var menuView: View? = null
    private var llSetting: View? = null
    private var mRlyBackground: LinearLayout? = null
    private var redPot: View? = null


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init(context)
    }

    /**
     * Passing this as the root attaches the layout to this bar, so the returned view is the bar
     * itself. The `as` casts throw ClassCastException if the layout gives one of these ids a
     * different view type. The back area's listener is set here without keeping a reference to it.
     */
    private fun init(context: Context) {
        val view = View.inflate(context, R.layout.custom_title_bar, this)
        view.findViewById<View>(R.id.llBack).setOnClickListener(this)
        ivBack = view.findViewById<View>(R.id.ivBack) as ImageView
        tvBack = view.findViewById<View>(R.id.tvBack) as TextView
        menuView = view.findViewById(R.id.llMenu)
        llSetting = view.findViewById(R.id.llSetting)
        tvMenu = view.findViewById<View>(R.id.tvMenu) as TextView
        tvTitle = view.findViewById<View>(R.id.tvTitle) as TextView
        ivTitle = view.findViewById<View>(R.id.title_img) as ImageView
        ivSetting = view.findViewById(R.id.ivSetting)
        ivMenu = view.findViewById<View>(R.id.ivMenu) as ImageView
        mRlyBackground = view.findViewById<View>(R.id.titleBar_parent) as LinearLayout
        redPot = view.findViewById(R.id.ivPot)
        menuView?.setOnClickListener(this)
        llSetting?.setOnClickListener(this)
    }


    /**
     * @param show 是否显示小红点
     */
    fun setRedPot(show: Boolean) {
        if (show) {
            redPot?.visibility = View.VISIBLE
        } else redPot?.visibility = View.GONE
    }

    /**
     * @param resId 返回处的图片
     */
    fun setBackImg(resId: Int) {
        ivBack?.setImageResource(resId)
    }

    /**
     * 设置右边的文字按钮
     */
    fun setMenu(flag: Boolean) {
        // GONE frees the menu's space in the row, whereas showMenuButton(false) uses INVISIBLE and
        // keeps it.
        if (flag)
            menuView?.visibility = View.VISIBLE
        else
            menuView?.visibility = View.GONE
    }

    /**
     * 是否显示设置按钮
     */
    fun setSetting(flag: Boolean) {
        if (flag) {
            llSetting?.visibility = View.VISIBLE
        } else llSetting?.visibility = View.GONE
    }

    /**
     * 右上角的文字大小
     */
    fun setMenuTextSize(size: Float) {
        // TextView.setTextSize(float) takes scaled pixels (sp), so 16f means 16sp.
        tvMenu?.textSize = size
    }

    fun setBackTextSize(size: Float) {
        tvBack?.textSize = size
    }

    /**
     * 设置标题
     */
    fun setTitle(name: String?) {
        tvTitle?.text = name
        tvTitle?.gravity = Gravity.CENTER
    }

    /**
     * 设置标题图
     */
    fun setTitleImg(titleImg: String?) {
        ivTitle?.visibility = View.VISIBLE
        GlideImageLoader.create(ivTitle).loadImage(titleImg)
    }

    /**
     * 标题加粗
     */
    fun setTitleBold(bold: Boolean) {
        // Fake bold is drawn onto the existing paint instead of switching to a bold typeface.
        tvTitle?.paint?.isFakeBoldText = bold
    }

    /**
     * 设置标题
     */
    fun setTitle(resid: Int) {
        tvTitle?.setText(resid)
        tvTitle?.gravity = Gravity.CENTER
    }

    /**
     * 设置标题颜色
     */
    fun setTitleColor(colorId: Int) {
        // Takes a resolved color int, not a resource id, unlike setMenuNameColor(Int), which
        // resolves a resource through ContextCompat.
        tvTitle?.setTextColor(colorId)
    }

    /**
     * 获取标题栏文字
     */
    fun getTitleName(): String {
        // If tvTitle is null, the safe call yields null and Kotlin's toString() returns the string
        // "null".
        return tvTitle?.text.toString()
    }

    /**
     * 设置右边的图片按钮
     */
    fun setMenuImg(resid: Int) {
        ivMenu?.setImageResource(resid)
        ivMenu?.visibility = View.VISIBLE
    }

    /**
     * 设置设置的图片
     */
    fun setSettingImg(resId: Int) {
        ivSetting?.setImageResource(resId)
        ivSetting?.visibility = View.VISIBLE
    }


    /**
     * 设置返回文字
     */
    fun setBackName(backName: String?) {
        tvBack?.text = backName
        tvBack?.visibility = View.VISIBLE
    }

    /**
     * 设置返回的文字
     */
    fun setBackName(resId: Int) {
        // An id of 0 leaves the back text and its visibility unchanged.
        if (resId != 0) {
            tvBack?.setText(resId)
            tvBack?.visibility = View.VISIBLE
        }
    }

    /**
     * 设置标题背景
     */
    fun setTitleBarBackgroundColor(colorId: Int) {
        mRlyBackground?.setBackgroundColor(colorId)
    }

    /**
     * 设置右边文字按钮
     */
    fun setMenuName(resId: Int) {
        if (resId != 0) {
            tvMenu?.setText(resId)
            tvMenu?.gravity = Gravity.CENTER
        }
    }

    /**
     * 设置右边菜单项名称颜色
     */
    fun setMenuNameColor(colorString: String?) {
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
        // an unknown color string.
        tvMenu?.setTextColor(Color.parseColor(colorString))
    }

    /**
     * 更改右边菜单项的颜色
     */
    fun setMenuNameColor(colorId: Int) {
        tvMenu?.setTextColor(ContextCompat.getColor(context, colorId))
    }

    /**
     * @param enabled 菜单项的启用禁用
     */
    fun setMenuEable(enabled: Boolean) {
        menuView?.isEnabled = enabled
    }

    /**
     * 获取右边文字
     * @return 获取右边的文字
     */
    fun getMenuName(): String {
        return tvMenu?.text.toString()
    }

    /**
     * 设置右边文字按钮名字，为空时不修改
     */
    fun setMenuName(name: String?) {
        // Null or empty names keep the current menu text.
        if (!TextUtils.isEmpty(name)) {
            tvMenu?.text = name
        }
    }

    fun hideBackImage() {
        ivBack?.visibility = View.GONE
    }

    fun showMenuButton(flag: Boolean) {
        if (flag) {
            menuView?.visibility = View.VISIBLE
        } else menuView?.visibility = View.INVISIBLE
    }

    fun setMenuTextViewDrawableLeft(
        left: Drawable?,
        resId: Int
    ) {
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its intrinsic size first. A null drawable leaves any existing left drawable in place,
        // but the text is still replaced.
        if (left != null) {
            left.setBounds(
                0, 0,
                left.intrinsicWidth,
                left.intrinsicHeight
            )
            tvMenu?.setCompoundDrawables(
                left, null, null, null
            )
        }
        tvMenu?.setText(resId)
    }

    /**
     * These stay null until setOnTitleBarClickListener is called, so earlier clicks do nothing.
     */
    private var mOnBackClicked: ((View) -> Unit)? = null
    private var mOnMenuClicked: ((View) -> Unit)? = null
    private var mOnSettingClicked: ((View) -> Unit)? = null

    /**
     * Each parameter defaults to an empty lambda, so a call that passes only backClick also turns
     * the menu and setting handlers into no-ops, replacing any set before.
     */
    fun setOnTitleBarClickListener(
        backClick: (View) -> Unit = {},
        menuClick: (View) -> Unit = {},
        settingClick: (View) -> Unit = {}
    ) {
        mOnBackClicked = backClick
        mOnMenuClicked = menuClick
        mOnSettingClicked = settingClick
    }

    override fun onClick(v: View) {
        // When PhoneUtils.isFastClick() reports true, the click is discarded before any handler
        // runs.
        if (PhoneUtils.isFastClick()) {
            return
        }
        when (v.id) {
            R.id.llBack -> mOnBackClicked?.invoke(v)
            R.id.llMenu -> mOnMenuClicked?.invoke(v)
            R.id.llSetting -> mOnSettingClicked?.invoke(v)
        }
    }

}
