/*
 * Records a voice note through the shared AsrManager and passes everything it produces to the
 * activity-scoped DiaryViewModel, so sibling screens see the same state. A tap on the VoiceView
 * asks for the recording permission and starts recognition. The listener's onAsrBegin then runs
 * startAsr, which sets mIsRecording and starts the VoiceView. When recording stops, stopAsr turns
 * the saved file path and elapsed time into one string for recordingEndLiveData. Partial
 * recognition text streams into voiceToTextLiveData, and the observed audio file list switches the
 * screen between the recording panel and the playback panel.
 */
package com.zhy.qianyan.shorthand.diary.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.asr.AsrManager
import com.zhy.qianyan.shorthand.asr.RecogListener
import com.zhy.qianyan.shorthand.asr.RecogResult
import com.zhy.qianyan.shorthand.diary.view.VoiceView
import com.zhy.qianyan.shorthand.diary.viewmodel.DiaryViewModel
import com.zhy.qianyan.shorthand.fragment.BaseFragmentKt
import com.zhy.qianyan.shorthand.greendao.FilePath
import com.zhy.qianyan.shorthand.utils.getMonthOrDayStr
import com.zhy.qianyan.shorthand.utils.PermissionUtils
import com.zhy.qianyan.shorthand.utils.ToastUtil
import java.io.File

class AudioFragment : BaseFragmentKt() {

    override fun getLayoutId(): Int = R.layout.fragment_audio


    /**
     * Scoped to the activity, so this fragment shares one DiaryViewModel instance with other
     * fragments of the same activity.
     */
    private val mViewModel by activityViewModels<DiaryViewModel>()

    /**
     * Set only in startAsr and cleared in stopAsr or onAsrExit; it decides whether a tap starts or
     * stops and guards both methods against repeats.
     */
    private var mIsRecording: Boolean = false
    private var mAudioFilePath : FilePath? = null
    private var mStartTime : Long = 0

    override fun initOperate() {
        // AsrManager is a per-context singleton, so this listener receives the callbacks for any
        // recognition session it runs.
        AsrManager.getInstance(requireContext()).setListener(mAsrListener)
    }
    override fun initView() {
        requireView().findViewById<VoiceView>(R.id.voiceView).apply {
            // Recognition is torn down here in stopAsr, not in the click handler.
            setOnStop {
                stopAsr()
            }
            // 60000 matches the millisecond scale that mStartTime and the duration in stopAsr use.
            setMaxDuration(60000)
            setOnClickListener {
                if (mIsRecording){
                    // Resolves to the VoiceView's own stop, because the fragment declares no stop
                    // method.
                    stop()
                }else{
                    startRecord()
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
            // The assignment itself is the signal; observers of deleteVoice react to the change,
            // not to the value.
            mViewModel.deleteVoice.value = ""
        }

        requireView().findViewById<ImageView>(R.id.ivSave).setOnClickListener {
            mViewModel.saveVoice.value = ""
        }

        requireView().findViewById<ImageView>(R.id.ivPlay).setOnClickListener {
            mViewModel.setPlayStatus.value = ""
        }

    }

    override fun initObserver() {
        mViewModel.audioFilePathLiveData.observe(this){
            // A null list becomes empty, which clears mAudioFilePath and brings back the recording
            // panel.
            setAudio(it.orEmpty())
        }

        mViewModel.voicePlayStatusLiveData.observe(this){
            setPlayStatus(it)
        }
    }

    override fun onPause() {
        super.onPause()
        // Halts the VoiceView whenever the fragment pauses, so its animation does not keep running
        // off screen.
        requireView().findViewById<VoiceView>(R.id.voiceView).stop()
    }

    private fun setAudio(list: List<FilePath>) {
        mAudioFilePath = list.firstOrNull()
        setPlayStatus()
    }

    /**
     * The default of -1 means not playing: the play icon and the stored file's duration are shown.
     * Any other value shows the playing icon and that number of seconds.
     */
    private fun setPlayStatus(duration : Int = -1){
        if (mAudioFilePath == null) {
            requireView().findViewById<ConstraintLayout>(R.id.clRecording).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.clPlay).visibility = View.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.clRecording).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.clPlay).visibility = View.VISIBLE
            if (duration != -1){
                requireView().findViewById<ImageView>(R.id.ivPlay).setImageResource(R.mipmap.icon_playing)
                // The minutes field is fixed at 00, and getMonthOrDayStr formats only the seconds.
                requireView().findViewById<TextView>(R.id.tvDuration).text = "00:${duration.getMonthOrDayStr()}"
            } else {
                requireView().findViewById<ImageView>(R.id.ivPlay).setImageResource(R.mipmap.icon_play)
                requireView().findViewById<TextView>(R.id.tvDuration).text = "00:${mAudioFilePath!!.audioDuration.toInt().getMonthOrDayStr()}"
            }
        }
    }

    private fun startRecord() {
        PermissionUtils.recordAudio(requireActivity()) {
            // Recognition starts only inside the permission callback. The UI changes later, when
            // onAsrBegin fires.
            AsrManager.getInstance(requireContext()).start(null)
        }
    }

    private fun startAsr() {
        if (mIsRecording) {
            return
        }
        mIsRecording = true
        requireView().findViewById<TextView>(R.id.tvVoice).text = "点击结束"
        mStartTime = System.currentTimeMillis()
        requireView().findViewById<VoiceView>(R.id.voiceView).start()
    }

    private fun stopAsr() {
        if (!mIsRecording) {
            return
        }

        mIsRecording = false
        AsrManager.getInstance(requireContext()).stop()
        requireView().findViewById<TextView>(R.id.tvVoice).text = "点击开始"
        // Milliseconds, turned into whole seconds below. For example, 12,345 ms gives "path?12".
        val duration = System.currentTimeMillis() - mStartTime
        mStartTime = 0
        val filePath = AsrManager.getInstance(requireContext()).filePath
        // If the file is missing, the recording state has already been reset, so the user can
        // simply tap again.
        if (!File(filePath).exists()) {
            ToastUtil.showShort(requireActivity(), "录制异常，请重试")
            return
        }
        filePath.let { "$it?${duration / 1000}" }.apply {
            mViewModel.recordingEndLiveData.value = this
        }
    }

    private val mAsrListener = object : RecogListener() {
        override fun onAsrPartialResult(results: Array<out String>?, recogResult: RecogResult?) {
            val stringBuilder = StringBuilder()
            // Fragments are joined with no separator, and null results publish an empty string.
            results?.forEach {
                stringBuilder.append(it)
            }
            mViewModel.voiceToTextLiveData.value = stringBuilder.toString()
        }

        override fun onAsrBegin() {
            startAsr()
        }

        override fun onAsrFinishError(
            errorCode: Int,
            subErrorCode: Int,
            descMessage: String?,
            recogResult: RecogResult?
        ) {
            // Codes 3 and 9 show their own toasts, 6 stops the VoiceView, and 7 is ignored. Every
            // other code shows the network_fail message.
            when (errorCode) {
                3 -> {
                    ToastUtil.showShort(requireContext(), "录音设备被占用")
                }
                9 -> {
                    ToastUtil.showShort(requireContext(), "请为浅言速记版打开相关权限~")
                }
                6 -> {
                    requireView().findViewById<VoiceView>(R.id.voiceView).stop()
                }
                7 -> {

                }
                else -> {
                    ToastUtil.showShort(requireContext(), R.string.network_fail)
                }
            }
        }

        override fun onAsrExit() {
            // Resets only the state fields; the label text and VoiceView are left as they are.
            mStartTime = 0
            mIsRecording = false
        }
    }
}
