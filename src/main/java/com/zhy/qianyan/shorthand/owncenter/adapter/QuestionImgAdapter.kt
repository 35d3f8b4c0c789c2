/*
 * Displays each question's detail images at the screen width minus 48dp, with the height fixed at
 * 156/275 of that width, loaded from the item's image path.
 */
package com.zhy.qianyan.shorthand.owncenter.adapter

import android.widget.ImageView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.bean.QuestionsBean
import com.zhy.qianyan.shorthand.utils.ScreenUtils
import com.zhy.qianyan.shorthand.utils.image.GlideImageLoader

//问题交流内容详情图片
class QuestionImgAdapter:BaseQuickAdapter<QuestionsBean.QuestionImg, BaseViewHolder>(R.layout.item_question_img) {

    override fun convert(holder: BaseViewHolder, item: QuestionsBean.QuestionImg) {
        val imageView=holder.getView<ImageView>(R.id.image)
        //图片宽度
        val screenWidth = ScreenUtils.getScreenWidth(context)
        val padding=ConvertUtils.dp2px(48f)
        val imageWidth = screenWidth -padding
        ScreenUtils.setViewWidth(imageView, imageWidth)

        val rate = 156/275f
        // toInt truncates. For example, a 1080px screen at 3x density gives a width of 936px and a
        // height of 936*156/275 = 530.97, so 530px.
        val height = (imageWidth * rate).toInt()
        ScreenUtils.setViewHeight(imageView, height)

        GlideImageLoader.create(imageView).loadImage(item.img)
    }
}
