/*
 * Shows the user's storage history as a paged list with pull-to-refresh and an empty state.
 * initView wires up the list, load-more and refresh; initData requests page 0; initObserver
 * handles the view model's success and failure results. mPage holds the last page asked for: zero
 * means the result replaces the list, and anything larger appends to it. A failure steps the page
 * back, so a retry repeats the same page.
 */
package com.zhy.qianyan.shorthand.pay.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.pay.adapter.StorageDetailAdapter
import com.zhy.qianyan.shorthand.pay.viewmodel.PayViewModel
import com.zhy.qianyan.shorthand.view.CustomTitleBar
import com.zhy.qianyan.shorthand.view.ListLoadMoreView

//存储明细
class StorageDetailActivity : BaseActivityKt() {

    companion object{
        /**
         * Page size for each request; a page shorter than this is treated as the last one.
         */
        private const val MAX_LIMIT=10

        fun start(context: Context){
            val intent=Intent(context,StorageDetailActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val mAdapter by lazy {
        StorageDetailAdapter()
    }
    /**
     * Zero-based page index, reset by refresh and advanced by loadMore.
     */
    private var mPage=0
    private val mViewModel:PayViewModel by viewModels()


    override fun getLayoutId(): Int {
        return R.layout.activity_storage_detail
    }

    override fun initView() {
        val toolbar=findViewById<CustomTitleBar>(R.id.toolbar)
        toolbar.setTitle("存储明细")
        toolbar.setOnTitleBarClickListener({
            finish()
        })

        val rv=findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager=LinearLayoutManager(this)
        rv.adapter=mAdapter
        val load=mAdapter.loadMoreModule
        load.setOnLoadMoreListener {
            loadMore()
        }
        // Load-more fires automatically near the bottom, even when the first page does not fill
        // the screen.
        load.isAutoLoadMore=true
        load.isEnableLoadMoreIfNotFullPage=true
        load.loadMoreView= ListLoadMoreView()

        val swipeRefresh=findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        swipeRefresh.setOnRefreshListener {
            initData()
        }
    }

    /**
     * Also runs on pull-to-refresh. Resetting the page first makes the next success replace the
     * list rather than append to it.
     */
    override fun initData() {
        mPage=0
        val swipeRefresh=findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        swipeRefresh.isRefreshing=true
        mViewModel.getStorageDetail(mPage, MAX_LIMIT)
    }

    override fun initObserver() {
        //获取存储明细成功
        mViewModel.getStorageDetailSuccessLiveData.observe(this){
            val swipeRefresh=findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            swipeRefresh.isRefreshing=false

            if (mPage==0){
                mAdapter.setList(it.result)
            }else{
                mAdapter.addData(it.result)
            }
            val load=mAdapter.loadMoreModule
            load.isEnableLoadMore=true
            // For example, 7 rows with a limit of 10 ends loading with the no-more footer. Exactly
            // 10 rows allows another request, which may come back empty.
            if (it.result.size<MAX_LIMIT){
                load.loadMoreEnd()
            }else{
                load.loadMoreComplete()
            }
            showEmpty()
        }
        //获取存储明细失败
        mViewModel.getStorageDetailFailLiveData.observe(this){
            val swipeRefresh=findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            swipeRefresh.isRefreshing=false
            // A failed page is asked again on retry.
            if (mPage>0) mPage--
            val load=mAdapter.loadMoreModule
            load.isEnableLoadMore=true
            // Shows the load-more failure state. The spinner is stopped before this, so a failed
            // refresh does not leave it spinning.
            load.loadMoreFail()
            showEmpty()
        }
    }

    private fun loadMore(){
        // Incremented before the request, so the success handler sees a non-zero page and appends;
        // a failure steps it back.
        mPage++
        mViewModel.getStorageDetail(mPage,MAX_LIMIT)
    }

    /**
     * Swaps the list for the empty image and text whenever the adapter holds no rows, and switches
     * back otherwise. It is called after every result, so a failed first load also shows the empty
     * state.
     */
    private fun showEmpty(){
        if (mAdapter.data.isEmpty()){
            findViewById<RecyclerView>(R.id.rv).visibility= View.GONE
            findViewById<ImageView>(R.id.iv).visibility= View.VISIBLE
            findViewById<TextView>(R.id.tv).visibility= View.VISIBLE
        }else{
            findViewById<RecyclerView>(R.id.rv).visibility= View.VISIBLE
            findViewById<ImageView>(R.id.iv).visibility= View.GONE
            findViewById<TextView>(R.id.tv).visibility= View.GONE
        }
    }
}
