/*
 * Binds diary notes into list rows with load-more support, showing the text, mood colour, place,
 * weather, an image banner and an audio badge. convert fills one row from a QianNote, and the
 * full-text button is set later from a layout callback once the text's line count is known. Clicks
 * on the audio and upload icons go to the adapter's child click listener, and while audio plays
 * the host can push the remaining seconds into a row with notifyRemainingDuration.
 */
package com.zhy.qianyan.shorthand.diary.adapter

import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.constant.URLConstant
import com.zhy.qianyan.shorthand.databinding.ItemDiaryListBinding
import com.zhy.qianyan.shorthand.diary.view.NumIndicator
import com.zhy.qianyan.shorthand.greendao.QianNote
import com.zhy.qianyan.shorthand.utils.NetUtil
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.utils.image.GlideImageLoader
import java.io.File

/**
 * 浅记列表adapter
 */
class DiaryListAdapter : BaseQuickAdapter<QianNote, BaseDataBindingHolder<ItemDiaryListBinding>>(R.layout.item_diary_list), LoadMoreModule {

    /**
     * Registering these ids routes taps on the audio and upload icons to the adapter's child click
     * listener.
     */
    init {
        addChildClickViewIds(R.id.ivAudio)
        addChildClickViewIds(R.id.ivUpload)
    }

    override fun convert(helper: BaseDataBindingHolder<ItemDiaryListBinding>, item: QianNote) {
        // create_time is parsed with the default TimeUtils pattern and handed to the binding as
        // milliseconds.
        val milliseconds = TimeUtils.string2Millis(item.create_time)
        helper.dataBinding?.apply {
            createTime = milliseconds
            feelColor = item.feelcolor
            address = item.address
            weather = item.weather
            // A note with no audio entry hides the voice area.
            showVoice = if(item.audio_path.isEmpty()) View.GONE else View.VISIBLE
            // Applies the bound values right away instead of waiting for the next frame.
            executePendingBindings()
        }
        // The upload icon shows only when note_state is non-zero, the user is not anonymous and a
        // network is connected; if any one of these fails it is hidden.
        helper.getView<ImageView>(R.id.ivUpload).visibility =
            if (item.note_state != 0 && !UserAccount.instance.isAnonymousAccount && NetUtil.isNetworkConnected()) View.VISIBLE else View.GONE
        val tvContent = helper.getView<TextView>(R.id.tvContent)
        tvContent.text = item.content
        // lineCount is only known after layout, so the full-text button is updated from a layout
        // callback instead of right after setting the text. The callback removes itself after
        // its first layout, so rebinding a recycled row leaves no listeners behind.
        tvContent.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                tvContent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                updateMoreVisibility(helper, tvContent)
            }
        })
        // An empty image list hides both banner and counter; a single image shows the banner
        // without the counter.
        if (item.img_path.isEmpty()) {
            helper.setGone(R.id.banner, true)
            helper.setGone(R.id.indicator, true)
        } else {
            helper.setVisible(R.id.banner, true)
            if (item.img_path.size == 1) {
                helper.setGone(R.id.indicator, true)
            } else {
                helper.setVisible(R.id.indicator, true)
            }
            val resultPath = ArrayList<String>()
            // Each image uses its local file while that file still exists on disk and falls back
            // to the remote path otherwise, keeping the list order.
            item.img_path.forEach {
                if (!File(it.localFileRealPath).exists()) {
                    resultPath.add(it.remoteFileRealPath)
                } else {
                    resultPath.add(it.localFileRealPath)
                }
            }
            val banner = helper.getView<Banner<String, MyBanner>>(R.id.banner)
            // Swiping inside the banner is turned off.
            banner.viewPager2.isUserInputEnabled = false
            banner.setAdapter(MyBanner(resultPath))
            // Both branches round the banner corners by 5dp; API 21 and above use setBannerRound2.
            if (Build.VERSION.SDK_INT >= 21) {
                banner.setBannerRound2(ConvertUtils.dp2px(5f).toFloat())
            } else {
                banner.setBannerRound(ConvertUtils.dp2px(5f).toFloat())
            }
            banner.setIndicator(NumIndicator(context))
        }
        if (item.audio_path.isNotEmpty()) {
            // Only the first audio entry is shown.
            val audioBean = item.audio_path.first()
            val ivAudio = helper.getView<ImageView>(R.id.ivAudio)
            // A playing note shows the animated gif and leaves tvTime to notifyRemainingDuration;
            // an idle one shows the static icon and the full duration in seconds.
            if (item.isPlay) {
                Glide.with(ivAudio).asGif().load(R.mipmap.ic_voice_playing).into(ivAudio)
            } else {
                GlideImageLoader.create(ivAudio).loadLocalImage(R.mipmap.ic_voice_normal)
                helper.setText(R.id.tvTime, "${audioBean.audioDuration}s")
            }
        }
    }

    /**
     * 更新全文显示按钮的显隐
     */
    private fun updateMoreVisibility(helper: BaseDataBindingHolder<ItemDiaryListBinding>, tvContent: TextView) {
        // The button appears only above five lines, so text that wraps to 6 lines shows it and
        // text of exactly 5 does not.
        helper.getView<TextView>(R.id.tvContentMore).visibility = if (tvContent.lineCount > 5) View.VISIBLE else View.GONE
    }

    /**
     * 更新录音剩余播放时间
     */
    fun notifyRemainingDuration(position: Int, remainingDuration: Int) {
        // getViewByPosition only finds rows that are currently bound; if the row is not shown or
        // the view is not a TextView, nothing is updated.
        val view = getViewByPosition(position, R.id.tvTime)
        (view as? TextView)?.apply {
            text = "${remainingDuration}s"
        }
    }

    /**
     * Each banner string is checked with getDiaryDefaultImg; a non-zero result is loaded as a
     * bundled resource, otherwise the string itself is loaded as an image path.
     */
    private class MyBanner(mDatas: List<String>) : BannerImageAdapter<String>(mDatas) {
        override fun onBindView(holder: BannerImageHolder, data: String, position: Int, size: Int) {
            val imgResId = URLConstant.getDiaryDefaultImg(data)
            if (imgResId != 0) {
                GlideImageLoader.create(holder.imageView).loadLocalImage(imgResId)
            } else {
                GlideImageLoader.create(holder.imageView).loadImage(data)
            }
        }

    }
}
