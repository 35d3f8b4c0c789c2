/*
 * Shows one diary note, passed in as JSON through the launching Intent, and lets the user play its
 * first voice clip, view its images, and delete, edit, share or upload it. getLayoutId parses the
 * note before initView binds it to the layout and wires the buttons, so parseIntent must run
 * first. Upload and share results come back as RxBus events to rxCall, which matches them against
 * the note's sd_id and swaps the upload controls for the share controls. Voice playback is started
 * and stopped in coroutines on the IO dispatcher, while a CountDownTimer on the main thread counts
 * seconds down and stops playback when it ends.
 */
package com.zhy.qianyan.shorthand.diary.activity

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.asr.AudioTrackManager
import com.zhy.qianyan.shorthand.constant.URLConstant
import com.zhy.qianyan.shorthand.databinding.ActivityDiaryDetailBinding
import com.zhy.qianyan.shorthand.diary.DiaryManager
import com.zhy.qianyan.shorthand.diary.DiaryPushHelper
import com.zhy.qianyan.shorthand.diary.view.DiaryCloudDialog
import com.zhy.qianyan.shorthand.diary.view.DiaryDetailImagesView
import com.zhy.qianyan.shorthand.diary.viewmodel.DiaryViewModel
import com.zhy.qianyan.shorthand.greendao.QianNote
import com.zhy.qianyan.shorthand.utils.StringUtils
import com.zhy.qianyan.shorthand.utils.ToastUtil
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.utils.image.GlideImageLoader
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import com.zhy.qianyan.shorthand.view.CustomDialog
import com.zhy.qianyan.shorthand.view.CustomShareDialog
import com.zhy.qianyan.shorthand.view.photoview.PhotoDetailActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class DiaryDetailActivity : BaseActivityKt() {

    /**
     * Must equal the literal extra key written in start, since parseIntent reads the note back
     * under this key.
     */
    private val KEY_NOTE = "key_note"

    private val mViewModel by viewModels<DiaryViewModel>()

    /**
     * Read once from UserAccount on first use, then reused for the share URL and for share events.
     */
    private val mUserId by lazy { UserAccount.instance.userId }

    private val mNickname by lazy { UserAccount.instance.nickName }

    private val mAvatar by lazy { UserAccount.instance.avatar }

    private var mDataBinding: ActivityDiaryDetailBinding? = null

    lateinit var mNote: QianNote

    /**
     * Set true only after startPlayVoice's main-thread block has run, and reset by stopPlayVoice;
     * the voice button toggles on it.
     */
    var mPlayVoice: Boolean = false

    /**
     * Holds the running countdown so that a new playback or a stop can cancel it before another
     * one is created.
     */
    var mTimer: CountDownTimer? = null

    override fun getLayoutId(): Int {
        // parseIntent runs here, so mNote is filled in once getLayoutId has been called; initView
        // reads it without checks.
        parseIntent()
        return R.layout.activity_diary_detail
    }

    override fun initView() {
        mDataBinding = DataBindingUtil.bind(rootView)
        mDataBinding?.apply {
            lifecycleOwner = this@DiaryDetailActivity
            createTime = TimeUtils.string2Millis(mNote.create_time)
            feelColor = mNote.feelcolor
            content = mNote.content
            // showVoice is GONE when the note has no audio, which hides the whole voice row.
            showVoice = if (mNote.audio_path.isEmpty()) View.GONE else View.VISIBLE
        }
        if (mNote.audio_path.isNotEmpty()) {
            val tvDuration = findViewById<TextView>(R.id.tvDuration)
            // The label shows the first clip's duration, for example 12 becomes "12s";
            // stopPlayVoice restores this same text after playback.
            tvDuration.text = "${mNote.audio_path.first().audioDuration}s"
            findViewById<ImageView>(R.id.ivVoice).setOnClickListener {
                if (mPlayVoice) {
                    stopPlayVoice()
                } else {
                    startPlayVoice()
                }
            }
        }
        if (mNote.img_path.isEmpty()) {
            findViewById<DiaryDetailImagesView>(R.id.ivs).visibility = View.GONE
        } else {
            findViewById<DiaryDetailImagesView>(R.id.ivs).visibility = View.VISIBLE
            // For each image, the local file is used if it still exists on disk, otherwise the
            // remote path, so the viewer gets one URL per img_path entry in the same order as the
            // tapped position.
            val urlList = mNote.img_path.map {
                (it.localFileRealPath.takeIf {
                    File(it).exists()
                } ?: it.remotePath)
            }

            findViewById<DiaryDetailImagesView>(R.id.ivs).setData(mNote.img_path) { position ->
                PhotoDetailActivity.start(this, urlList, position, true)
            }
        }

        // Share is offered only for a synced note on a non-anonymous account; every other note
        // gets the upload controls instead.
        if (mNote.isDiarySynced && UserAccount.instance.isAnonymousAccount.not()) {
            findViewById<TextView>(R.id.tvShare).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.clShare).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvUpload).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.clUpload).visibility = View.VISIBLE
        }
        // Runs after the share/upload branch, so a default note loses edit, delete, share and
        // upload even if they were just made visible.
        if (mNote.isDefault) {
            findViewById<ImageView>(R.id.ivDelete).visibility = View.GONE
            findViewById<ImageView>(R.id.ivEdit).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.clShare).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.clUpload).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
            CustomDialog.showDialog(
                this,
                StringUtils.getDialogSpannable("30天内可去回收站恢复~", 6, 9),
                R.string.confirm2,
                R.string.cancel,
                object : CustomDialog.DialogListener {
                    override fun onPositiveListener() {
                        // Deletes by the current sd_id, which may already be the cloud id if an
                        // upload event replaced it.
                        DiaryManager.instance.deleteDiary(mNote.sd_id)
                        finish()
                    }

                    override fun onNegativeListener() {
                    }
                }
            )
        }
        findViewById<ImageView>(R.id.ivEdit).setOnClickListener {
            EditDiaryActivity.start(this, mNote.sd_id)
        }
        findViewById<ConstraintLayout>(R.id.clShare).setOnClickListener {
            // Text over 30 characters is cut to its first 29, so a 40-character diary gives 29; a
            // 30-character one is kept whole.
            val description =
                if (mNote.content.length > 30) mNote.content.substring(0, 29) else mNote.content
            CustomShareDialog(
                this@DiaryDetailActivity,
                URLConstant.getDiaryShareUrl(mNote.sd_id, mNote.md5, mUserId),
                "来自${mNickname}的浅记",
                description,
                1,
                mAvatar,
                mNote.sd_id
            ).showAlert()
        }
        findViewById<ConstraintLayout>(R.id.clUpload).setOnClickListener {
            // The lambda shows the loading dialog; only the 4004 or 4005 event in rxCall hides it
            // again.
            DiaryPushHelper.push(this, mNote.sd_id) {
                showDialogLoading()
            }
        }
    }

    override fun rxCall(event: RxBusEvent) {
        when (event.what) {
            // share the diary
            2004 -> {
                // The sender must put an Int sync flag first and the md5 String second; otherwise
                // these casts throw.
                val isSync = event.objects[0] as Int
                val md5 = event.objects[1] as String
                mViewModel.share(mUserId, isSync, md5)
            }

            // diary upload succeeded
            4004 -> {
                val sdId = event.objects[0] as String
                val cloudId = event.objects[1] as String
                // Events for other diaries are ignored, so several open screens each react only to
                // their own note.
                if (sdId != mNote.sd_id) {
                    return
                }
                // The view changes are posted to the main thread, whatever thread delivered the
                // event.
                runOnUiThread {
                    hideDialogLoading()
                    // Replacing sd_id with the cloud id means later share URLs, edits, deletes and
                    // event matches all use the cloud id.
                    mNote.sd_id = cloudId
                    findViewById<TextView>(R.id.tvShare).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.clShare).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvUpload).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.clUpload).visibility = View.GONE
                    if (UserAccount.instance.isAlmostExpired) {
                        DiaryCloudDialog(this@DiaryDetailActivity, 1).show()
                    }
                }
            }

            // diary upload failed
            4005 -> {
                val sdId = event.objects[0] as String
                val errorCode = event.objects[1] as Int
                if (sdId != mNote.sd_id) {
                    return
                }
                runOnUiThread {
                    hideDialogLoading()
                    when (errorCode) {
                        -2 -> {
                            ToastUtil.showShort(this@DiaryDetailActivity, "登录签名失效，请重新登录")
                        }

                        10 -> {
                            // Code 10 removes the diary locally and closes the screen before the
                            // toast is shown.
                            DiaryManager.instance.deleteDiary(sdId)
                            finish()
                            ToastUtil.showShort(this@DiaryDetailActivity, "内容不合法,已自动删除")
                        }

                        3 -> {
                            ToastUtil.showShort(this@DiaryDetailActivity, "稍后再试")
                        }

                        4 -> {
                            ToastUtil.showShort(this@DiaryDetailActivity, "表情/字数超过限制~")
                        }

                        5 -> {
                            DiaryCloudDialog(this@DiaryDetailActivity, 3).show()
                        }

                        else -> {
                            ToastUtil.showShort(this@DiaryDetailActivity, R.string.network_fail)
                        }
                    }
                }
            }

            4007 -> {
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen stops audio and the countdown, so playback never outlives the visible
        // page.
        stopPlayVoice()
    }

    private fun parseIntent() {
        // The Intent JSON is turned back into a QianNote; if jsonToBean gives null, the activity
        // is finished instead.
        mNote = QianNote().jsonToBean(JSONObject(intent.getStringExtra(KEY_NOTE))) ?: run {
            finish()
            return
        }
    }

    companion object {

        fun start(context: Context, note: QianNote) {
            context.startActivity(Intent(context, DiaryDetailActivity::class.java).apply {
                putExtra("key_note", note.toJSON())
            })
        }
    }

    private fun startPlayVoice() {
        if (mPlayVoice) {
            return
        }
        if (mNote.audio_path.isEmpty()) {
            return
        }
        val voice = mNote.audio_path.first()
        // Resolving the path and starting playback run on IO; the timer and the animated icon
        // follow on Main once startPlay returns.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val localPath = voice.localFileRealPath
                val remotePath = voice.remoteFileRealPath
                val path: String =
                    (localPath.takeIf { File(localPath).exists() }
                        ?: remotePath)
                AudioTrackManager.getInstance(this@DiaryDetailActivity).startPlay(path)
            }
            withContext(Dispatchers.Main) {
                mTimer?.cancel()
                // audioDuration is taken in whole seconds, so 5 gives a 5000 ms countdown ticking
                // once per second.
                val duration = voice.audioDuration.toInt() * 1000L
                mTimer = MyTimer(duration)
                mTimer?.start()
                Glide.with(findViewById<ImageView>(R.id.ivVoice))
                    .asGif()
                    .load(R.mipmap.ic_voice_playing)
                    .into(findViewById<ImageView>(R.id.ivVoice))
                mPlayVoice = true
            }
        }
    }

    private fun stopPlayVoice() {
        // The timer is cancelled before the flag check, so a countdown stops even when playback
        // was never flagged as running.
        mTimer?.cancel()
        if (mPlayVoice.not()) {
            return
        }
        if (mNote.audio_path.isEmpty()) {
            return
        }
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                AudioTrackManager.getInstance(this@DiaryDetailActivity).stopPlay()
            }
            withContext(Dispatchers.Main) {
                // Puts back the static voice icon in place of the playing gif loaded by
                // startPlayVoice.
                GlideImageLoader.create(findViewById<ImageView>(R.id.ivVoice)).loadLocalImage(R.mipmap.ic_voice_normal)
                val tvDuration = findViewById<TextView>(R.id.tvDuration)
                tvDuration.text = "${mNote.audio_path.first().audioDuration}s"
                mPlayVoice = false
            }
        }
    }

    inner class MyTimer constructor(duration: Long) : CountDownTimer(duration, 1000L) {

        override fun onTick(millisUntilFinished: Long) {
            // Integer division rounds down, so adding one shows the remaining seconds rounded up:
            // 4999 ms left gives 4 + 1, "5s".
            val time = "${(millisUntilFinished / 1000) + 1}s"
            findViewById<TextView>(R.id.tvDuration).text = time
        }

        override fun onFinish() {
            // At the end of the countdown, playback stops and the icon and label are reset, just
            // as when the user taps the button to stop.
            stopPlayVoice()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands activity results to the Tencent SDK so its QQ share flow can finish; the listener
        // ignores every outcome.
        Tencent.onActivityResultData(
            requestCode,
            resultCode,
            data,
            object : IUiListener {
                override fun onComplete(o: Any) {
                }

                override fun onError(uiError: UiError) {
                }

                override fun onCancel() {

                }

                override fun onWarning(code: Int) {
                }
            }
        )
    }
}
