/*
 * Lists default diary images in a bottom strip, each a third of the screen width less 32dp wide.
 * init seeds the list with three entries from getDiaryDefaultImg. convert passes each item back
 * through getDiaryDefaultImg and loads a bundled resource for a non-zero id, or else loads the
 * item as an image path.
 */
package com.zhy.qianyan.shorthand.diary.adapter

import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.constant.URLConstant
import com.zhy.qianyan.shorthand.utils.ScreenUtils
import com.zhy.qianyan.shorthand.utils.image.GlideImageLoader

/**
 * 编辑浅记的底部图片布局adapter
 */
class EditDiaryImageBottomAdapter : BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_edit_diary_image_bottom), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: String) {
        val ivContent = holder.getView<ImageView>(R.id.ivContent)
        // On a 1080px screen at density 3 each cell is (1080 - 96) / 3 = 328px wide.
        val itemWidth = ((ScreenUtils.getScreenWidth(context) - ConvertUtils.dp2px(32f)) / 3f).toInt()
        ScreenUtils.setViewWidth(ivContent, itemWidth)
        val imgResId = URLConstant.getDiaryDefaultImg(item)
        if(imgResId != 0){
            GlideImageLoader.create(ivContent).loadLocalImage(imgResId)
        }else{
            GlideImageLoader.create(ivContent).loadImage(item)
        }
        val emptyView =  holder.getView<View>(R.id.emptyView)
        // Only the item at adapter position 0 shows emptyView.
        if(holder.adapterPosition == 0){
            emptyView.visibility = View.VISIBLE
        }else{
            emptyView.visibility = View.GONE
        }
    }

     /**
      * init only appends to data and sends no change notice, so it has to run before the list is
      * shown or be followed by a refresh.
      */
     fun init(){
        data.add(URLConstant.getDiaryDefaultImg(0))
         data.add(URLConstant.getDiaryDefaultImg(1))
         data.add(URLConstant.getDiaryDefaultImg(2))
    }
}
