/*
 * Renders announcement rows for a paged list: avatar, name, date, optional text and an optional
 * banner image. Each bind sizes the banner to the screen width minus 32dp and gives it a fixed
 * height-to-width ratio. It then hides the text or the banner when that field is empty.
 * Implementing LoadMoreModule lets the hosting screen drive paging through the adapter's load-more
 * module.
 */
package com.zhy.qianyan.shorthand.owncenter.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.bean.NoticeMsgListBean
import com.zhy.qianyan.shorthand.utils.ScreenUtils
import com.zhy.qianyan.shorthand.utils.image.GlideImageLoader

/**
 * 公告
 */
class NoticeMsgAdapter: BaseQuickAdapter<NoticeMsgListBean.NoticeMsg, BaseViewHolder>(
    R.layout.item_notice_msg), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: NoticeMsgListBean.NoticeMsg) {
        val ivIcon = holder.getView<ImageView>(R.id.iv_icon)
        val tvName = holder.getView<TextView>(R.id.tvName)
        val tvDate = holder.getView<TextView>(R.id.tvDate)
        val tvContent = holder.getView<TextView>(R.id.tvContent)
        val imageView = holder.getView<ImageView>(R.id.ivContent)

        //公告宽度
        val screenWidth = ScreenUtils.getScreenWidth(context)
        val padding=ConvertUtils.dp2px(32f)
        val imageWidth = screenWidth -padding
        ScreenUtils.setViewWidth(imageView, imageWidth)

        // Height follows width by 45/164. For example, a width of 984px gives 984*45/164 = 270px.
        val rate = 45 / 164f
        val height = (imageWidth * rate).toInt()
        ScreenUtils.setViewHeight(imageView, height)

        // A missing icon falls back to the app logo, and both are cropped to a circle.
        if (item.icon.isNotEmpty()) {
            Glide.with(context).load(item.icon).circleCrop().into(ivIcon)
        } else {
            Glide.with(context).load(R.mipmap.logo).circleCrop().into(ivIcon)
        }
        tvName.text = item.name
        tvDate.text = item.create_time
        tvContent.text = item.content
        tvContent.visibility = if (item.content.isEmpty()) View.GONE else View.VISIBLE
        // Visibility is set on both branches because rows are recycled and may carry the last
        // item's state.
        if (item.img.isNotEmpty()) {
            imageView.visibility = View.VISIBLE
            GlideImageLoader.create(imageView).loadImage(item.img)
        } else {
            imageView.visibility = View.GONE
        }
    }
}
