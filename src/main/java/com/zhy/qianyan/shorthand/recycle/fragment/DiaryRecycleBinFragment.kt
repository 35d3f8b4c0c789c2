/*
 * Lists the diary entries held in the recycle bin and lets the user restore or permanently delete
 * one through a bottom picker. initView sets up the RecyclerView, its footer and the item-click
 * handler, and initData loads the entries from RecycleBinDiaryManager into the adapter. After each
 * load or removal, setIsEmpty switches between the list and an empty-state image and text. The
 * lazily created adapter is shared by all three paths, and every view lookup goes through
 * requireView, so they only work once the layout exists.
 */
package com.zhy.qianyan.shorthand.recycle.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.fragment.BaseFragmentKt
import com.zhy.qianyan.shorthand.greendao.RecycleBinQianNote
import com.zhy.qianyan.shorthand.recycle.RecycleBinDiaryManager
import com.zhy.qianyan.shorthand.recycle.adapter.DiaryRecycleBinAdapter
import com.zhy.qianyan.shorthand.utils.MobClickAgentUtil
import com.zhy.qianyan.shorthand.view.CustomBottomPicker

class DiaryRecycleBinFragment : BaseFragmentKt() {

    /**
     * Lazy, so initView and initData get the same adapter instance whichever of them touches it
     * first.
     */
    private val mAdapter by lazy {
        DiaryRecycleBinAdapter()
    }

    override fun initView() {

        requireView().findViewById<RecyclerView>(R.id.rv).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mAdapter
            mAdapter.run {
                setFooterView(LayoutInflater.from(requireContext()).inflate(R.layout.footer_diary_list, null))
                setOnItemClickListener { adapter, _, position ->
                    val selectDiary = adapter.data[position] as RecycleBinQianNote
                    val customBottomPicker = CustomBottomPicker(requireContext())
                    customBottomPicker.showAlert(this@DiaryRecycleBinFragment.resources.getStringArray(R.array.recycle_bin_array), 1, object : CustomBottomPicker.OnPickerSelectListener{
                        override fun onSelectItem(position: Int) {
                            // Option 0 restores and option 1 deletes for good; any other index
                            // does nothing.
                            when (position) {
                                0 -> {
                                    MobClickAgentUtil.onEvent(requireContext(),"73","弹窗-点击恢复")
                                    // The store is changed first, then the same object is removed
                                    // from the adapter, so the list stays in step with the bin
                                    // without a reload.
                                    RecycleBinDiaryManager.INSTANCE.restore(selectDiary.id)
                                    mAdapter.remove(selectDiary)
                                    setIsEmpty()
                                }
                                1 -> {
                                    MobClickAgentUtil.onEvent(requireContext(),"73","弹窗-点击彻底删除")
                                    // Same order as restore, but the id goes to deleteDiary
                                    // instead.
                                    RecycleBinDiaryManager.INSTANCE.deleteDiary(selectDiary.id)
                                    mAdapter.remove(selectDiary)
                                    setIsEmpty()
                                }
                            }
                        }

                        override fun onCancel() {
                            MobClickAgentUtil.onEvent(requireContext(),"73","弹窗-点击取消")
                        }
                    })
                }
            }
        }

    }

    override fun initData() {
        mAdapter.run {
            // Replaces the whole list with the current bin contents; setIsEmpty must follow so
            // that an empty result shows the empty state.
            setList(RecycleBinDiaryManager.INSTANCE.queryDiarys())
            setIsEmpty()
        }
    }

    /**
     * All or nothing: with zero entries in adapter.data the image and text show and the list is
     * gone, and with one or more it is the reverse.
     */
    private fun setIsEmpty() {
        if (mAdapter.data.isEmpty()) {
            requireView().findViewById<ImageView>(R.id.iv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.iv).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv).visibility = View.VISIBLE
        }
    }

    override fun getLayoutId() = R.layout.fragment_diary_recycle_bin
}
