/*
 * Lists notice messages in pages of ten, with pull-to-refresh and automatic load-more. initData
 * resets the page and time cursor and requests page 0, and loadMore advances mPage and requests
 * the next page, both through OwnCenterViewModel. The success observer replaces the list for page
 * 0 and appends otherwise, keeps return_msg, parsed as a Long, as the cursor for later requests,
 * and ends load-more on a short page. Tapping a message with clickType 0 opens its clickUrl in a
 * web view.
 */
package com.zhy.qianyan.shorthand.owncenter.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.activity.BaseWebViewActivity
import com.zhy.qianyan.shorthand.bean.NoticeMsgListBean
import com.zhy.qianyan.shorthand.owncenter.adapter.NoticeMsgAdapter
import com.zhy.qianyan.shorthand.owncenter.viewmodel.OwnCenterViewModel
import com.zhy.qianyan.shorthand.view.ListLoadMoreView
import kotlinx.android.synthetic.main.activity_notice_msg.*

class NoticeMsgActivity: BaseActivityKt() {

    companion object {
        /**
         * Page size; a response with fewer items than this means there are no more pages.
         */
        private const val MAX_LIMIT = 10

        fun start(context: Context) {
            context.startActivity(Intent(context, NoticeMsgActivity::class.java))
        }
    }

    // Zero-based; the success observer uses mPage == 0 to decide between replacing and appending.
    private var mPage = 0
    // Sent as 0 on a fresh load, then holds the value parsed from the last successful response's
    // return_msg.
    private var mCurTime = 0L

    private val mAdapter by lazy {
        NoticeMsgAdapter()
    }

    private val mViewModel by viewModels<OwnCenterViewModel>()

    override fun getLayoutId(): Int = R.layout.activity_notice_msg

    override fun initView() {
        toolbar.setTitle("消息通知")
        toolbar.setOnTitleBarClickListener({
            finish()
        })

        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mAdapter
        // Only clickType 0 has an action, and it passes an empty title; other types do nothing.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val msg = adapter.data[position] as NoticeMsgListBean.NoticeMsg
            when(msg.clickType) {
                0 -> {
                    BaseWebViewActivity.start(this, "", msg.clickUrl)
                }
            }
        }
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            loadMore()
        }
        // isEnableLoadMoreIfNotFullPage lets load-more fire even when the first page does not fill
        // the screen.
        mAdapter.loadMoreModule.apply {
            isAutoLoadMore = true
            isEnableLoadMoreIfNotFullPage = true
            loadMoreView = ListLoadMoreView()
        }

        swipeRefresh.setOnRefreshListener {
            initData()
        }
    }

    // Also the pull-to-refresh handler; setting mPage to 0 makes the next success replace the
    // list.
    override fun initData() {
        mPage = 0
        mCurTime = 0L
        swipeRefresh.isRefreshing = true
        mViewModel.getNoticeMsgList(mPage, MAX_LIMIT, mCurTime)
    }

    override fun initObserver() {
        mViewModel.getNoticeMsgListSuccessLiveData.observe(this) {
            swipeRefresh.isRefreshing = false
            // If return_msg is not a number, the previous mCurTime is kept.
            kotlin.runCatching {
                mCurTime = it.return_msg.toLong()
            }
            if (mPage == 0) {
                mAdapter.setList(it.result)
            } else {
                mAdapter.addData(it.result)
            }
            mAdapter.loadMoreModule.isEnableLoadMore = true
            // Example: 7 items is under 10, so loadMoreEnd stops further loads; exactly 10 calls
            // loadMoreComplete and the next scroll asks for page mPage + 1.
            if (it.result.size < MAX_LIMIT) {
                mAdapter.loadMoreModule.loadMoreEnd()
            } else {
                mAdapter.loadMoreModule.loadMoreComplete()
            }
            showEmpty()
        }

        mViewModel.getNoticeMsgListFailLiveData.observe(this) {
            swipeRefresh.isRefreshing = false
            // A failed page is asked again on retry.
            if (mPage > 0) mPage--
            mAdapter.loadMoreModule.isEnableLoadMore = true
            // Puts the load-more footer in its failed state so the user can retry.
            mAdapter.loadMoreModule.loadMoreFail()
            showEmpty()
        }
    }

    private fun loadMore() {
        // Incremented before the request; the fail observer steps it back.
        mPage++
        mViewModel.getNoticeMsgList(mPage, MAX_LIMIT, mCurTime)
    }

    // Called after every response; with no items the list is hidden and iv and tv are shown.
    private fun showEmpty() {
        if (mAdapter.data.isEmpty()) {
            rv.visibility = View.GONE
            iv.visibility = View.VISIBLE
            tv.visibility = View.VISIBLE
        } else {
            rv.visibility = View.VISIBLE
            iv.visibility = View.GONE
            tv.visibility = View.GONE
        }
    }


}
