/*
 * Shows a horizontal, paged list of remote diary images beside camera and album buttons, and
 * reports the user's pick or cancel through the activity-scoped DiaryViewModel. initData requests
 * page 0, the observer appends each returned page to the adapter, and the adapter's load-more
 * callback requests the next one, so mPage is shared by loadMore and the observer. mLeftSelectNum
 * follows the view model's image count and gates all three ways of picking. Camera and album
 * results return through forResult and are not handled in this fragment.
 */
package com.zhy.qianyan.shorthand.diary.fragment

import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.bean.DiaryImgResourceListBean
import com.zhy.qianyan.shorthand.diary.adapter.EditDiaryImageBottomAdapter
import com.zhy.qianyan.shorthand.diary.view.ListHorizontalLoadMoreView
import com.zhy.qianyan.shorthand.diary.viewmodel.DiaryViewModel
import com.zhy.qianyan.shorthand.fragment.BaseFragmentKt
import com.zhy.qianyan.shorthand.greendao.FilePath
import com.zhy.qianyan.shorthand.utils.PermissionUtils
import com.zhy.qianyan.shorthand.utils.ToastUtil
import com.zhy.qianyan.shorthand.view.GlideEngine

class PicturesFragment : BaseFragmentKt() {

    companion object {
        /**
         * Page size sent with every request; a page shorter than this ends paging.
         */
        private const val MAX_LIMIT = 10
        const val MAX_PICTURES_NUM = 6
    }

    /**
     * Zero-based index of the last requested page, raised by loadMore before each request and
     * lowered by the observer when a page fails.
     */
    private var mPage = 0

    /**
     * Shared with the host activity, so these LiveData fields are how choices leave the fragment.
     */
    private val mViewModel: DiaryViewModel by activityViewModels()

    private val mAdapter: EditDiaryImageBottomAdapter by lazy {
        EditDiaryImageBottomAdapter().also { it.init() }
    }

    /**
     * Free picture slots, full until imageSizeLiveData reports; with 4 images already in the diary
     * it becomes 6 - 4 = 2.
     */
    private var mLeftSelectNum = MAX_PICTURES_NUM

    override fun getLayoutId(): Int = R.layout.fragment_pictures

    override fun initView() {
        requireView().apply {
            findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                // Only the update itself matters; the empty string carries no data.
                mViewModel.cancelSelectPicturesLiveData.value = ""
            }
            findViewById<TextView>(R.id.tvCamera).setOnClickListener {
                // The same zero check guards the camera, the album and taps on list items.
                if (mLeftSelectNum == 0) {
                    ToastUtil.showShort(
                        requireContext(),
                        this@PicturesFragment.resources.getString(R.string.picture_message_max_num, MAX_PICTURES_NUM)
                    )
                    return@setOnClickListener
                }
                PermissionUtils.camera(requireActivity()) {
                    // Camera and album use the same request code CHOOSE_REQUEST, so their results
                    // arrive under one code.
                    PictureSelector.create(requireActivity()).openCamera(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .isAndroidQTransform(true)
                        .selectionMode(PictureConfig.SINGLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST)
                }
            }
            findViewById<TextView>(R.id.tvAlbum).setOnClickListener {
                if (mLeftSelectNum == 0) {
                    ToastUtil.showShort(
                        requireContext(),
                        this@PicturesFragment.resources.getString(R.string.picture_message_max_num, MAX_PICTURES_NUM)
                    )
                    return@setOnClickListener
                }
                PermissionUtils.gallery(requireActivity()) {
                    PictureSelector.create(requireActivity()).openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .selectionMode(PictureConfig.MULTIPLE)
                        .maxSelectNum(mLeftSelectNum)
                        .isGif(true)
                        .isAndroidQTransform(true)
                        .previewImage(true)
                        .isCamera(false)
                        .forResult(PictureConfig.CHOOSE_REQUEST)
                }
            }
            val rv = findViewById<RecyclerView>(R.id.rv)
            rv.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            rv.adapter = mAdapter
            rv.overScrollMode = View.OVER_SCROLL_NEVER
            mAdapter.apply {
                setOnItemClickListener { adapter, _, position ->
                    if (mLeftSelectNum == 0) {
                        ToastUtil.showShort(
                            requireContext(),
                            this@PicturesFragment.resources.getString(R.string.picture_message_max_num, MAX_PICTURES_NUM)
                        )
                        return@setOnItemClickListener
                    }
                    // Adapter data are the URL strings mapped in initObserver, which is why the
                    // cast holds.
                    val item = adapter.data[position] as String
                    mViewModel.selectPicturesLiveData.value = FilePath("", item)
                }
                // Auto load-more fires when the list is scrolled to its end, even if the first
                // page does not fill the screen.
                loadMoreModule.setOnLoadMoreListener { loadMore() }
                loadMoreModule.isAutoLoadMore = true
                loadMoreModule.isEnableLoadMoreIfNotFullPage = true
                loadMoreModule.loadMoreView = ListHorizontalLoadMoreView()
            }
        }

    }

    override fun initData() {
        // Restarts paging at the first page each time data is initialised.
        mPage = 0
        mViewModel.getDiaryImgResource(mPage, MAX_LIMIT)
    }

    override fun initObserver() {
        mViewModel.imageSizeLiveData.observe(this) {
            // Recomputed on every count change, so removing a picture frees a slot again.
            mLeftSelectNum = MAX_PICTURES_NUM - it
        }
        mViewModel.diaryImgResourceLiveData.observe(this) {
            if (it != null) {
                mAdapter.addData(it.imgs.map { item -> item.img_url })
                // Load-more is switched back on before the page is marked complete, ended or
                // failed.
                mAdapter.loadMoreModule.isEnableLoadMore = true
                // With 7 images on a page, 7 < 10 ends paging; a full page of 10 only completes
                // it, so the next scroll asks for another page.
                if (it.imgs.size < MAX_LIMIT) {
                    mAdapter.loadMoreModule.loadMoreEnd()
                } else {
                    mAdapter.loadMoreModule.loadMoreComplete()
                }
            } else {
                // A failed page is stepped back so the next load-more asks for the same page
                // again; a failed page 0 goes to -1, so the next load-more asks for page 0.
                mPage--
                mAdapter.loadMoreModule.isEnableLoadMore = true
                mAdapter.loadMoreModule.loadMoreFail()
            }
        }
    }

    private fun loadMore() {
        // Raised before the request so a failed response can step it back.
        mPage++
        mViewModel.getDiaryImgResource(mPage, MAX_LIMIT)
    }

}
