/*
 * Shows one month of diary entries under a month calendar and a week calendar, and plays an
 * entry's voice note. setDate loads a month's entries from DiaryManager into mData, marks the days
 * that have entries on both calendars and scrolls the month calendar to a day. The calendar select
 * listener then fills the adapter with that day's entries. Both calendars share the current year,
 * month and day fields, and scrolling the page swaps which calendar header is visible. Voice
 * playback keeps the playing row in mLastPlayPosition and a countdown timer for its remaining
 * seconds, and sends start and stop calls through a one-thread dispatcher.
 */
package com.zhy.qianyan.shorthand.diary.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.asr.AudioTrackManager
import com.zhy.qianyan.shorthand.diary.DiaryManager
import com.zhy.qianyan.shorthand.diary.DiaryPushHelper
import com.zhy.qianyan.shorthand.diary.activity.DiaryDetailActivity
import com.zhy.qianyan.shorthand.diary.activity.EditDiaryActivity
import com.zhy.qianyan.shorthand.diary.adapter.DiaryListAdapter
import com.zhy.qianyan.shorthand.diary.view.DiaryCloudDialog
import com.zhy.qianyan.shorthand.fragment.BaseFragmentKt
import com.zhy.qianyan.shorthand.greendao.QianNote
import com.zhy.qianyan.shorthand.utils.DensityUtils
import com.zhy.qianyan.shorthand.utils.getMonthOrDayStr
import com.zhy.qianyan.shorthand.utils.ToastUtil
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DiaryListFragment : BaseFragmentKt() {

  private val mAdapter by lazy {
    DiaryListAdapter()
  }

  /**
   * Zero means unset; the first initCalendar call fills each from the calendar's today, and after
   * that they hold the selected date.
   */
  private var mCurrentYear = 0
  private var mCurrentMonth = 0
  private var mCurrentDay = 0

  private var mWeekIvUpon: ImageView? = null
  private var mWeekIvNext: ImageView? = null
  private var mWeekCalendar: CalendarView? = null
  private var mWeekTvDate: TextView? = null
  private var mWeekFl: FrameLayout? = null

  private var mMonthIvUpon: ImageView? = null
  private var mMonthIvNext: ImageView? = null
  private var mMonthCalendar: CalendarView? = null
  private var mMonthTvDate: TextView? = null

  /**
   * One month of entries, keyed by strings whose characters 8 and 9 are the day of month; null
   * makes the select listener show an empty list.
   */
  private var mData: Map<String, List<QianNote>?>? = null
  /**
   * True while the week header is shown, so the scroll listener acts only when the threshold is
   * crossed.
   */
  private var mIsShowWeek = false

  /**
   * Makes the select listener refill the list even when it already shows the selected day; the
   * listener clears it.
   */
  private var mForcedRefresh = false

  /**
   * Set when an upload starts from this list, so only then can event 4004 show the cloud dialog.
   */
  private var mUpload = false

  /**
   * Adapter position of the row last started, or -1 for none; stopPlayVoice uses it to clear that
   * row's play state.
   */
  private var mLastPlayPosition = -1
  private var mTimer: CountDownTimer? = null
  // Stopping and starting playback run one at a time, in the order they were asked for
  private val mAudioDispatcher = Dispatchers.IO.limitedParallelism(1)

  /**
   * Counts down a voice note's length, reports the remaining seconds to the row at position once a
   * second, and stops playback when it ends.
   */
  inner class MyTimer(millisInFuture: Long, private val position: Int) :
    CountDownTimer(millisInFuture, 1000) {

    override fun onFinish() {
      stopPlayVoice()
    }

    override fun onTick(millisUntilFinished: Long) {
      // Integer division drops the fraction and one is added, so 4500 ms left shows 5 and anything
      // under 1000 ms shows 1.
      mAdapter.notifyRemainingDuration(position, (millisUntilFinished / 1000).toInt() + 1)
    }
  }

  override fun getLayoutId(): Int {
    return R.layout.fragment_diary_list
  }

  override fun initView() {
    initMonthHeaderView()
    initWeekHeaderView()

    // Opens the editor preset to the selected year, month and day.
    view!!.findViewById<ImageView>(R.id.ivEdit)
        .setOnClickListener {
          EditDiaryActivity.start(requireContext(), "", mCurrentYear, mCurrentMonth, mCurrentDay)
        }

    view!!.findViewById<RecyclerView>(R.id.rv)
        .apply {
          layoutManager = LinearLayoutManager(requireContext())
          adapter = mAdapter
        }

    // Past the month header, show the week calendar instead
    val mScrollView = view!!.findViewById<NestedScrollView>(R.id.scrollView)
    // scrollY is in pixels, so the 144 dp threshold is converted first; each calendar is scrolled
    // to the current date only when the header switches, not on every scroll event.
    mScrollView.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
      if (scrollY > DensityUtils.dp2px(requireContext(), 144f)) {
        if (!mIsShowWeek) {
          mWeekCalendar?.scrollToCalendar(mCurrentYear, mCurrentMonth, mCurrentDay)
          mWeekFl?.visibility = View.VISIBLE
        }
        mIsShowWeek = true
      } else {
        if (mIsShowWeek) {
          mMonthCalendar?.scrollToCalendar(mCurrentYear, mCurrentMonth, mCurrentDay)
          mWeekFl?.visibility = View.GONE
        }
        mIsShowWeek = false
      }
    }

    mAdapter.setEmptyView(R.layout.empty_diary_list)
    val footView = LayoutInflater.from(requireContext())
        .inflate(R.layout.footer_diary_list, null)
    mAdapter.setFooterView(footView)

    mAdapter.setOnItemClickListener { adapter, _, position ->
      DiaryDetailActivity.start(requireContext(), adapter.data[position] as QianNote)
    }
    mAdapter.setOnItemChildClickListener { adapter, view, position ->
      val item = adapter.data[position] as QianNote
      when (view.id) {
        // Playback needs these permissions; if they are refused, only a toast is shown.
        R.id.ivAudio -> RxPermissions(requireActivity())
            .request(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE
            )
            .subscribe { granted ->
              if (granted) {
                // Tapping the row that was last started toggles it: stop if it is playing,
                // otherwise replay its first audio file.
                if (mLastPlayPosition == position) {
                  if (item.isPlay) {
                    stopPlayVoice()
                  } else if (item.audio_path.isNotEmpty()) {
                    item.isPlay = true
                    val path = item.audio_path.first()
                    // The local copy is used when that file exists; otherwise the remote path goes
                    // to the player.
                    val realUrl = if (File(path.localFileRealPath).exists()) {
                      path.localFileRealPath
                    } else {
                      path.remoteFileRealPath
                    }
                    // The row is redrawn before playback starts so its play state shows at once.
                    adapter.notifyItemChanged(position)
                    startPlayVoice(realUrl, path.audioDuration, position)
                  }
                } else {
                  // For a different row, the previous one is stopped and reset before this one
                  // starts.
                  stopPlayVoice()
                  if (item.audio_path.isNotEmpty()) {
                    item.isPlay = true
                    val path = item.audio_path.first()
                    val realUrl = if (File(path.localFileRealPath).exists()) {
                      path.localFileRealPath
                    } else {
                      path.remoteFileRealPath
                    }
                    adapter.notifyItemChanged(position)
                    startPlayVoice(realUrl, path.audioDuration, position)
                  }
                }
                // Recorded after any stopPlayVoice call above, so the row just tapped is the one a
                // later stop resets.
                mLastPlayPosition = position
              } else {
                ToastUtil.showShort(requireContext(), "请为浅言速记版打开相关权限~")
              }
            }

        R.id.ivUpload -> {
          mUpload = true
          // The callback shows the loading dialog, which events 4004 and 4005 hide again.
          DiaryPushHelper.push(requireActivity(), item.sd_id) { showDialogLoading() }
        }
        else -> {
        }
      }
    }
  }

  override fun initData() {
    // The day argument is 0 here, so the month calendar moves to a day with entries or falls back
    // to today.
    setDate(mCurrentYear, mCurrentMonth)
  }

  override fun onPause() {
    super.onPause()
    // Leaving the screen stops any voice note and its countdown.
    stopPlayVoice()
  }

  override fun rxCall(event: RxBusEvent) {
    when (event.what) {
      // Passing a day skips setDate's month cache, and mForcedRefresh makes the select listener
      // refill the list for the selected date.
      4001,
      4002, 4003 -> requireActivity().runOnUiThread {
        mForcedRefresh = true
        setDate(mCurrentYear, mCurrentMonth, mCurrentDay)
      }
      4004 -> requireActivity().runOnUiThread {
        hideDialogLoading()
        mForcedRefresh = true
        setDate(mCurrentYear, mCurrentMonth, mCurrentDay)

        // The cloud dialog shows only when the account is almost expired and the upload began
        // here; the flag is cleared only in that case.
        if (UserAccount.instance
                .isAlmostExpired && mUpload
        ) {
          DiaryCloudDialog(requireActivity(), 1).show()
          mUpload = false
        }
      }
      4005 -> requireActivity().runOnUiThread {
        hideDialogLoading()
      }
    }
  }

  @SuppressLint("SetTextI18n")
  private fun initWeekHeaderView() {
    mWeekFl = rootView.findViewById(R.id.flWeek)
    mWeekTvDate = rootView.findViewById(R.id.tvWeekDate)
    mWeekIvUpon = rootView.findViewById(R.id.ivWeekUpon)
    mWeekIvNext = rootView.findViewById(R.id.ivWeekNext)
    mWeekCalendar = rootView.findViewById(R.id.calendarWeekView)
    initCalendar(mWeekCalendar)
    mWeekTvDate?.text = "$mCurrentYear / ${mCurrentMonth.getMonthOrDayStr()}"
    // The week arrows page the month calendar and scroll back to the top, and the scroll listener
    // then hides the week header.
    mWeekIvUpon?.setOnClickListener {
      mMonthCalendar?.scrollToPre(true)
      val mScrollView = view!!.findViewById<NestedScrollView>(R.id.scrollView)
      mScrollView.smoothScrollTo(0, 0)
    }
    mWeekIvNext?.setOnClickListener {
      mMonthCalendar?.scrollToNext(true)
      val mScrollView = view!!.findViewById<NestedScrollView>(R.id.scrollView)
      mScrollView.smoothScrollTo(0, 0)
    }
  }

  @SuppressLint("SetTextI18n")
  private fun initMonthHeaderView() {
    mMonthTvDate = rootView.findViewById(R.id.tvDate)
    mMonthIvUpon = rootView.findViewById(R.id.ivUpon)
    mMonthIvNext = rootView.findViewById(R.id.ivNext)
    mMonthCalendar = rootView.findViewById(R.id.calendarView)

    initCalendar(mMonthCalendar)

    mMonthTvDate?.text = "$mCurrentYear / ${mCurrentMonth.getMonthOrDayStr()}"
    mMonthIvUpon?.setOnClickListener {
      mMonthCalendar?.scrollToPre(true)
    }
    mMonthIvNext?.setOnClickListener {
      mMonthCalendar?.scrollToNext(true)
    }
  }

  /**
   * Runs for both calendars. The range runs from the first day of 2011 to the current date set on
   * the first call, so later days cannot be selected.
   */
  private fun initCalendar(calendar: CalendarView?) {
    calendar?.apply {
      if (mCurrentYear == 0) {
        mCurrentYear = curYear
      }
      if (mCurrentMonth == 0) {
        mCurrentMonth = curMonth
      }
      if (mCurrentDay == 0) {
        mCurrentDay = curDay
      }
      setRange(2011, 1, 1, mCurrentYear, mCurrentMonth, mCurrentDay)
      // Paging to another month updates both date labels and loads that month; with no day given,
      // setDate skips the query when the month is already loaded.
      setOnMonthChangeListener { year, month ->
        val date = "$year / ${month.getMonthOrDayStr()}"
        mWeekTvDate?.text = date
        mMonthTvDate?.text = date
        setDate(year, month)
      }
      setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
        override fun onCalendarOutOfRange(calendar: Calendar?) {}

        override fun onCalendarSelect(
          calendar: Calendar,
          isClick: Boolean
        ) {
          // Stored first so setDate and the edit button use the selected day.
          mCurrentYear = calendar.year
          mCurrentMonth = calendar.month
          mCurrentDay = calendar.day

          // Skip reloading when the list already shows the selected day
          if (mForcedRefresh
              || mAdapter.data.isNullOrEmpty()
              || !mAdapter.data.first().create_time.contains(
                  "$mCurrentYear-${mCurrentMonth.getMonthOrDayStr()}-${mCurrentDay.getMonthOrDayStr()}"
              )
          ) {
            // Playback stops because the rows are about to be replaced.
            mForcedRefresh = false
            stopPlayVoice()
            if (mData == null) {
              mAdapter.setList(emptyList())
              return
            }
            // Finds the key whose day digits match the selected day; if none matches or its list
            // is empty, an empty list is shown.
            mData!!.keys.forEach {
              if (it.substring(8, 10)
                      .toInt() == mCurrentDay
              ) {
                val dayList = mData!![it]
                if (dayList.isNullOrEmpty()) {
                  mAdapter.setList(emptyList())
                } else {
                  mAdapter.setList(dayList)
                }
                return
              }
            }
            mAdapter.setList(emptyList())
          }
        }
      })
    }
  }

  private fun setDate(
    year: Int,
    month: Int,
    day: Int = 0
  ) {
    // The requested month is already loaded
    if (day == 0 && !mData.isNullOrEmpty() && mData!!.keys.isNotEmpty() && mData!!.keys.first()
            .contains("$year-${month.getMonthOrDayStr()}")
    ) {
      return
    }
    // A non-zero day or a different month queries again and replaces mData; the list is refilled
    // by the select listener, not here.
    mData = DiaryManager.instance
        .queryDiaryByMonth("$year-${month.getMonthOrDayStr()}")
    val map = HashMap<String, Calendar>()
    var isScroll = false
    mData?.keys?.forEach {
      val dayStr = it.substring(8, 10)
          .toInt()
      // Days later than now are neither marked nor scrolled to.
      val time = TimeUtils.string2Millis("$year-$month-$dayStr", "yyyy-MM-dd")
      if (time <= System.currentTimeMillis()) {
        // With no day given, the first past day in the map's key order is scrolled to, once.
        if ((day == 0) && !isScroll) {
          mMonthCalendar?.scrollToCalendar(year, month, dayStr)
          isScroll = true
        }
        val schemeCalendar = getSchemeCalendar(
            year, month, dayStr
        )
        // Markers are keyed by the Calendar's string form, one per day.
        map[schemeCalendar.toString()] = schemeCalendar
      }
    }
    mMonthCalendar?.setSchemeDate(map)
    mWeekCalendar?.setSchemeDate(map)
    // When a day with entries was scrolled to, the fallback below is skipped.
    if (isScroll) {
      return
    }
    if (day != 0) {
      mMonthCalendar?.scrollToCalendar(year, month, day)
    } else {
      // Otherwise the month calendar stays on the remembered day when the month number matches it,
      // else it goes to the 1st.
      mMonthCalendar?.scrollToCalendar(
          year, month, if (month == mCurrentMonth) {
        mCurrentDay
      } else {
        1
      }
      )
    }
  }

  /**
   * Builds a bare year-month-day Calendar, used only as a day marker.
   */
  private fun getSchemeCalendar(
    year: Int,
    month: Int,
    day: Int
  ): Calendar {
    val calendar = Calendar()
    calendar.year = year
    calendar.month = month
    calendar.day = day
    return calendar
  }

  private fun startPlayVoice(
    url: String,
    duration: String,
    position: Int
  ) {
    // The timer is replaced on the main thread, then playback is queued on mAudioDispatcher so it
    // runs after any stop queued earlier. duration must be whole seconds as text, because toInt
    // throws on anything else.
    lifecycleScope.launch {
      withContext(Dispatchers.Main) {
        mTimer?.cancel()
        mTimer = MyTimer(duration.toInt() * 1000L, position)
        mTimer?.start()
      }
      withContext(mAudioDispatcher) {
        AudioTrackManager.getInstance(requireActivity())
            .startPlay(url)
      }
    }
  }

  private fun stopPlayVoice() {
    // Cancelled at once, so no further ticks update the row that is being reset.
    mTimer?.cancel()
    lifecycleScope.launch {
      // Runs at once (not posted), so a row started right after this call is not reset too.
      withContext(Dispatchers.Main.immediate) {
        // The bounds check covers a list that has shrunk since playback began.
        if (mLastPlayPosition != -1 && mLastPlayPosition < mAdapter.data.size) {
          mAdapter.data[mLastPlayPosition].isPlay = false
          mAdapter.notifyItemChanged(mLastPlayPosition)
          mLastPlayPosition = -1
        }
      }
      withContext(mAudioDispatcher) {
        AudioTrackManager.getInstance(requireActivity())
            .stopPlay()
      }
    }
  }

}
