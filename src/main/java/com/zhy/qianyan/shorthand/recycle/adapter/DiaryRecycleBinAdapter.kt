/*
 * Binds each recycle bin entry to the shared diary list item layout. Date, colour, place, weather
 * and voice visibility go through data binding. Text, images and audio are set directly on the
 * holder's views. Image paths become a non-swipeable rounded banner that prefers local files over
 * remote copies. A one-shot layout listener decides whether the "more" marker shows once the text
 * has been measured.
 */
package com.zhy.qianyan.shorthand.recycle.adapter

import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.databinding.ItemDiaryListBinding
import com.zhy.qianyan.shorthand.diary.view.NumIndicator
import com.zhy.qianyan.shorthand.greendao.RecycleBinQianNote
import com.zhy.qianyan.shorthand.utils.image.GlideImageLoader
import java.io.File

class DiaryRecycleBinAdapter : BaseQuickAdapter<RecycleBinQianNote, BaseDataBindingHolder<ItemDiaryListBinding>>(R.layout.item_diary_list) {
    override fun convert(holder: BaseDataBindingHolder<ItemDiaryListBinding>, item: RecycleBinQianNote) {
        // Converts the stored create_time string to epoch millis for the binding's createTime.
        val createTimeMillis = TimeUtils.string2Millis(item.create_time)
        holder.dataBinding?.apply {
            this.createTime = createTimeMillis
            feelColor = item.feelcolor
            address = item.address
            weather = item.weather
            // Shows the voice area only when the note has at least one audio entry.
            showVoice = if (item.audio_path.isEmpty()) View.GONE else View.VISIBLE
            // Applies the binding values now rather than on the next frame, before the direct view
            // changes below.
            executePendingBindings()
        }
        val tvContent = holder.getView<TextView>(R.id.tvContent)
        tvContent.text = item.content
        // lineCount is only known after layout, so the "more" view is set in a layout listener,
        // which removes itself after its first layout. More than 5 lines shows it.
        tvContent.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                tvContent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                holder.getView<TextView>(R.id.tvContentMore).visibility = if (tvContent.lineCount > 5) View.VISIBLE else View.GONE
            }
        })
        // Three cases follow: no images hides both banner and indicator, one image shows the
        // banner alone, and two or more show the indicator too.
        if (item.img_path.isEmpty()) {
            //setGone(int viewId, boolean isGone)
            holder.setGone(R.id.banner, true)
            holder.setGone(R.id.indicator, true)
        } else {
            holder.setVisible(R.id.banner, true)
            if (item.img_path.size == 1) {
                holder.setGone(R.id.indicator, true)
            } else {
                holder.setVisible(R.id.indicator, true)
            }
            val mImages = ArrayList<String>()
            // Prefers the local copy of each image and falls back to the remote path when the file
            // is absent. For three images whose second file is missing, the list reads local,
            // remote, local.
            item.img_path.forEach {
                if (File(it.localFileRealPath).exists()) {
                    mImages.add(it.localFileRealPath)
                } else {
                    mImages.add(it.remoteFileRealPath)
                }
            }
            holder.getView<Banner<String, MyBanner>>(R.id.banner).apply {
                // Blocks swiping, so users cannot page between images by touch.
                viewPager2.isUserInputEnabled = false
                setAdapter(MyBanner(mImages))
                // Uses setBannerRound2 on Lollipop and later and setBannerRound before that, both
                // with a 5dp corner radius converted to pixels.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    setBannerRound2(ConvertUtils.dp2px(5f).toFloat())
                } else {
                    setBannerRound(ConvertUtils.dp2px(5f).toFloat())
                }
                setIndicator(NumIndicator(this@DiaryRecycleBinAdapter.context))
            }
        }
        if (item.audio_path.isNotEmpty()) {
            // Shows the first audio entry's duration with an "s" suffix, so a duration of 12 reads
            // "12s".
            holder.setText(R.id.tvTime, "${item.audio_path.first().audioDuration}s")
            holder.setImageResource(R.id.ivAudio, R.mipmap.ic_voice_normal)
        }
    }

    /**
     * Each banner page loads its string, a local path or a remote address, through
     * GlideImageLoader.
     */
    private class MyBanner(data: List<String>) : BannerImageAdapter<String>(data) {

        override fun onBindView(holder: BannerImageHolder, data: String, position: Int, size: Int) {
            GlideImageLoader.create(holder.imageView).loadImage(data)
        }

    }
}
