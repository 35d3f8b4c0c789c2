/*
 * Shows a swipeable gallery of image URLs that start passes in through an Intent. getLayoutId
 * reads the extras, and initView then builds one PhotoDetailFragment per URL, jumps to the
 * requested index and shows an "n/total" counter. initData keeps mIndex in step with paging. When
 * the save button is pressed and write access is granted, the current image is downloaded. It is
 * then copied into the DCIM Camera folder under a random name with the URL's extension.
 */
package com.zhy.qianyan.shorthand.view.photoview

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.utils.FileUtil
import com.zhy.qianyan.shorthand.utils.IOLib
import com.zhy.qianyan.shorthand.utils.PermissionUtil
import com.zhy.qianyan.shorthand.utils.ToastUtil
import com.zhy.qianyan.shorthand.utils.image.FileListener
import com.zhy.qianyan.shorthand.utils.image.GlideDownloadImageTask
import com.zhy.qianyan.shorthand.view.MyFragmentPagerAdapter
import kotlinx.android.synthetic.main.photo_detail_layout.*
import java.io.File

/**
 * 图片详情界面
 */
class PhotoDetailActivity : BaseActivityKt() {

    /**
     * These are filled from the intent by parseIntent, and mIndex is the zero-based page that both
     * the counter and save() use.
     */
    private var mUrls = ArrayList<String>()
    private var mIndex: Int = 0
    private var mShowSave = false

    companion object {
        private const val KEY_URLS = "key_urls"
        private const val KEY_INDEX = "key_index"
        private const val KEY_SHOW_SAVE = "key_show_save"

        /**
         * 图片浏览界面
         * @param context Context
         * @param urls List<String> 图片List
         * @param index Int 当前显示图片的index
         * @param showSave Boolean 是否展示保存按钮
         */
        fun start(context: Context, urls: List<String>, index: Int, showSave: Boolean) {
            val intent = Intent(context, PhotoDetailActivity::class.java)
            // The list must be an ArrayList at runtime; otherwise this cast throws
            // ClassCastException.
            intent.putStringArrayListExtra(KEY_URLS, urls as ArrayList<String>)
            intent.putExtra(KEY_INDEX, index)
            intent.putExtra(KEY_SHOW_SAVE, showSave)
            context.startActivity(intent)
        }
    }

    /**
     * Reading the extras here fills mUrls, mIndex and mShowSave before initView reads them.
     */
    override fun getLayoutId(): Int {
        parseIntent()
        return R.layout.photo_detail_layout
    }

    override fun initView() {
        ivSave.visibility = if (mShowSave) View.VISIBLE else View.GONE
        // The counter is one-based, so index 0 of 5 URLs shows "1/5".
        tvNum.text = "${mIndex + 1}/${mUrls.size}"
        val mList = ArrayList<PhotoDetailFragment>()
        for (item in mUrls) {
            val fragment = PhotoDetailFragment()
            fragment.setUrl(item)
            mList.add(fragment)
        }
        vpPhotoDetail.adapter = MyFragmentPagerAdapter(supportFragmentManager, mList)
        // An index at or past the list size leaves the pager on its first page, but the counter
        // above still shows the passed index.
        if (mIndex < mUrls.size) {
            vpPhotoDetail.currentItem = mIndex
        }

    }

    override fun initData() {
        vpPhotoDetail.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            // Updating in onPageScrolled makes the index and counter follow the drag as it
            // happens, not only the final selection.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                mIndex = position
                tvNum.text = "${mIndex + 1}/${mUrls.size}"
            }

            override fun onPageSelected(position: Int) {
            }

        })
        ivSave.setOnClickListener {
            // requestEach emits one result per permission, and only the write grant calls save, so
            // granting both saves once. A denial with no rationale to show opens PermissionUtil's
            // failure dialog.
            RxPermissions(this)
                    .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe({ permission ->
                if (permission.granted) {
                    when (permission.name) {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                            save()
                        }
                    }
                } else if (!permission.shouldShowRequestPermissionRationale) {
                    PermissionUtil.showRequestPermissionFailedDialogForRead(this)
                }
            })
        }
    }

    private fun parseIntent() {
        // There is no default here, so the !! throws if the activity was started without the URL
        // list.
        mUrls = intent.getStringArrayListExtra(KEY_URLS)!!
        mIndex = intent.getIntExtra(KEY_INDEX, 0)
        mShowSave = intent.getBooleanExtra(KEY_SHOW_SAVE, false)
    }


    /**
     * 保存图片
     */
    private fun save() {
        // The loading dialog covers the download, and each callback hides it.
        showDialogLoading()
        GlideDownloadImageTask(this,
                object : FileListener {
                    override fun onSuccess(file: File) {
                        // This builds the Camera folder path under the external storage's DCIM
                        // directory, and mkdir creates only that last level.
                        var fileName = Environment.getExternalStorageDirectory()
                                .toString() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator
                        val saveFolder = File(fileName)
                        if (!saveFolder.exists()) {
                            saveFolder.mkdir()
                        }
                        // A URL with no last path segment yields an empty name and therefore no
                        // extension.
                        fileName = Uri.parse(mUrls[mIndex]).lastPathSegment ?: ""
                        // Keeps the extension of the URL path's last segment, e.g.
                        // "http://h/a/b.jpg?v=1" gives ".jpg"; with no dot there it is empty.
                        fileName = fileName.substring(
                                fileName.lastIndexOf(".").takeIf { it >= 0 } ?: fileName.length)
                        // Because of the IOLib.UUID() prefix, saving the same URL twice gives two
                        // separate files.
                        val newFile = File(saveFolder, IOLib.UUID() + fileName)
                        hideDialogLoading()
                        FileUtil.saveFile(file, newFile.absolutePath)
                        FileUtil.remindAlbumRefresh(this@PhotoDetailActivity, newFile.absolutePath)
                    }

                    override fun onFail() {
                        ToastUtil.showShort(this@PhotoDetailActivity, "保存失败，无权限或存储空间不足")
                        hideDialogLoading()
                    }
                }).execute(mUrls[mIndex])
    }
}
