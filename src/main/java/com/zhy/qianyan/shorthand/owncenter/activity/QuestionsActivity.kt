/*
 * Shows a paged list of questions below a header that opens the feedback screen, with
 * pull-to-refresh and automatic load-more. A fresh load resets mPage to 0 and requests the first
 * page, and loadMore asks for the next page. The two LiveData observers then read mPage to decide
 * whether to replace or append the list, and set the load-more state to end, complete or fail.
 * Tapping an item sends anonymous users to login, sends questions whose answer is "0" to the
 * close-account screens, and opens a detail page for any other question.
 */
package com.zhy.qianyan.shorthand.owncenter.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.bean.QuestionsBean
import com.zhy.qianyan.shorthand.login.activity.LoginActivity
import com.zhy.qianyan.shorthand.owncenter.adapter.QuestionAdapter
import com.zhy.qianyan.shorthand.owncenter.viewmodel.OwnCenterViewModel
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.view.ListLoadMoreView
import kotlinx.android.synthetic.main.activity_questions.*

class QuestionsActivity : BaseActivityKt() {

    companion object {
        //单页数量
        private const val MAX_LIMIT = 10

        fun start(context: Context) {
            context.startActivity(Intent(context, QuestionsActivity::class.java))
        }
    }

    //当前页数
    private var mPage = 0
    //适配器
    private val mAdapter: QuestionAdapter by lazy {
        QuestionAdapter()
    }
    //viewModel
    private val mViewModel: OwnCenterViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.activity_questions
    }

    override fun initView() {
        toolbar.setTitle("帮助与反馈")
        toolbar.setOnTitleBarClickListener({
            finish()
        })
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mAdapter

        // Inflating with a null parent means the header's root layout params are not resolved
        // against the RecyclerView.
        val headerView = layoutInflater.inflate(R.layout.header_questions, null)
        initHeaderView(headerView)
        mAdapter.addHeaderView(headerView)
        mAdapter.setOnItemClickListener { adapter, _, position ->
            if (UserAccount.instance.isAnonymousAccount) {//未登录则直接前往登录
                LoginActivity.start(this)
            } else {
                val question = adapter.data[position] as QuestionsBean.Question
                // Which close-account screen opens depends on UserAccount.instance.isCloseAccount.
                // The question itself is not passed on here, unlike the detail branch.
                if (question.answer == "0") {
                    if (UserAccount.instance.isCloseAccount) CloseAccountStatusActivity.start(this)
                    else CloseAccountActivity.start(this)
                } else {
                    QuestionDetailActivity.start(this, question)
                }
            }
        }
        // Auto load-more also fires when the first page does not fill the screen, so a short list
        // still reaches loadMore and, through the observer, loadMoreEnd.
        mAdapter.loadMoreModule.apply {
            setOnLoadMoreListener { loadMore() }
            isAutoLoadMore = true
            isEnableLoadMoreIfNotFullPage = true
            loadMoreView = ListLoadMoreView()
        }
        swipeRefresh.setOnRefreshListener {
            initData()
        }
    }

    override fun initData() {
        // Pull-to-refresh also runs this reset, so a refresh after several pages makes the success
        // observer replace the list rather than append to it.
        mPage = 0
        swipeRefresh.isRefreshing = true
        mViewModel.getQuestions(mPage, MAX_LIMIT)
    }

    override fun initObserver() {
        //获取问题列表成功
        mViewModel.getQuestionsSuccessLiveData.observe(this) { questionsBean ->
            swipeRefresh.isRefreshing = false
            // For example, a refresh or first load (page 0) replaces the rows, while page 2 from
            // loadMore is appended after pages 0 and 1.
            if (mPage == 0) mAdapter.setList(questionsBean.questions)
            else mAdapter.addData(questionsBean.questions)
            // Load-more is re-enabled on both success and failure, so the next scroll to the end
            // can request again.
            mAdapter.loadMoreModule.isEnableLoadMore = true
            // A short page means no more data. For example, 7 results with MAX_LIMIT 10 end
            // loading, while exactly 10 allow another request, which ends loading only once it
            // comes back short.
            if (questionsBean.questions.size < MAX_LIMIT) {
                //加载完毕
                mAdapter.loadMoreModule.loadMoreEnd(false)
            } else {
                mAdapter.loadMoreModule.loadMoreComplete()
            }
        }
        //获取问题列表失败
        mViewModel.getQuestionsFailLiveData.observe(this) {
            swipeRefresh.isRefreshing = false
            // A failed page is asked again on retry.
            if (mPage > 0) mPage--
            mAdapter.loadMoreModule.isEnableLoadMore = true
            //加载失败
            mAdapter.loadMoreModule.loadMoreFail()
        }
    }

    // The header's feedback row uses the same login check as the list items before it opens
    // FeedbackActivity.
    private fun initHeaderView(headerView: View) {
        headerView.findViewById<ConstraintLayout>(R.id.clFeedback).setOnClickListener {
            if (UserAccount.instance.isAnonymousAccount) {//未登录则直接前往登录
                LoginActivity.start(this)
            } else {
                FeedbackActivity.start(this)
            }
        }
    }

    private fun loadMore() {
        // The page number goes up before the request, so the success observer sees a non-zero page
        // and appends; a failure steps it back.
        mPage++
        mViewModel.getQuestions(mPage, MAX_LIMIT)
    }
}
