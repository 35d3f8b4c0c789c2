/*
 * Shows the images picked for a diary being edited in a three-column grid, where an empty string
 * item serves as the add-picture cell. Each non-empty item is loaded as a bundled resource when
 * getDiaryDefaultImg returns a non-zero id, or else as an image path. It also gets a delete icon
 * whose taps go to the child click listener.
 */
package com.zhy.qianyan.shorthand.diary.adapter

import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.constant.URLConstant
import com.zhy.qianyan.shorthand.utils.ScreenUtils
import com.zhy.qianyan.shorthand.utils.image.GlideImageLoader

/**
 * 编辑浅记的图片布局adapter
 */
class EditDiaryImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_edit_diary_image){
    init {
        addChildClickViewIds(R.id.ivDelete)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val ivContent = holder.getView<ImageView>(R.id.ivContent)
        val ivDelete = holder.getView<ImageView>(R.id.ivDelete)
        // Three cells share the screen width less 64dp; on a 1080px screen at density 3 that is
        // (1080 - 192) / 3 = 296px.
        val width = ((ScreenUtils.getScreenWidth(context) - ConvertUtils.dp2px(64f)) / 3f).toInt()
        ScreenUtils.setViewLay(ivContent, width)
        if(item.isNotEmpty()){
            val resImage = URLConstant.getDiaryDefaultImg(item)
            if(resImage != 0){
                GlideImageLoader.create(ivContent).loadLocalImage(resImage)
            }else{
                GlideImageLoader.create(ivContent).loadImage(item)
            }
            ivDelete.visibility = View.VISIBLE
        }else{
            GlideImageLoader.create(ivContent).loadLocalImage(R.mipmap.icon_picture_add)
            ivDelete.visibility = View.GONE
        }
    }
}
