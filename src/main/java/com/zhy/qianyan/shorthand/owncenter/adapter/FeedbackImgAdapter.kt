/*
 * Shows feedback image paths as thumbnails, each sized to a quarter of the usable screen width. An
 * empty path draws the add-picture placeholder, and a divider shows before every cell except the
 * first.
 */
package com.zhy.qianyan.shorthand.owncenter.adapter

import android.view.View
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.utils.ScreenUtils
import com.zhy.qianyan.shorthand.utils.image.GlideImageLoader
import com.zhy.qianyan.shorthand.view.RoundCornerImageView

//意见反馈图片
class FeedbackImgAdapter:BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_feedback_img) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val image=holder.getView<RoundCornerImageView>(R.id.image)
        val line=holder.getView<View>(R.id.line)
        val screenWidth=ScreenUtils.getScreenWidth(context)

        val padding=ConvertUtils.dp2px(80f)
        // Four cells share the screen width minus 80dp. For example, 1080px at 3x density leaves
        // 1080-240=840, so each cell is 210px.
        val imageWidth=((screenWidth-padding)/4f).toInt()

        ScreenUtils.setViewLay(image,imageWidth)


        if (item.isNotEmpty()){
            GlideImageLoader.create(image).loadImage(item)
        }else{
            GlideImageLoader.create(image).loadLocalImage(R.mipmap.bg_feedback_add)
        }

        // Position 0 hides its divider, and any other position shows it, including the -1 of an
        // unbound holder.
        val position=holder.adapterPosition
        line.visibility = if (position==0){
            View.GONE
        }else{
            View.VISIBLE
        }
    }

}
