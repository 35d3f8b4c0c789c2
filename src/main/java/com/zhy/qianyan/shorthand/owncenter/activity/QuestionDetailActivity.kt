/*
 * Shows one help question passed in through the intent. start() puts a QuestionsBean.Question in
 * as a serializable extra, parseIntent reads it back into mQuestion, and initView fills the
 * question and answer text. It also hands the question's image list to a QuestionImgAdapter laid
 * out as a two-column grid.
 */
package com.zhy.qianyan.shorthand.owncenter.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.bean.QuestionsBean
import com.zhy.qianyan.shorthand.owncenter.adapter.QuestionImgAdapter
import com.zhy.qianyan.shorthand.view.CustomTitleBar

class QuestionDetailActivity : BaseActivityKt() {

    companion object {
        private const val KEY_QUESTION = "key_question"

        fun start(context: Context, question: QuestionsBean.Question) {
            val intent = Intent(context, QuestionDetailActivity::class.java)
            intent.putExtra(KEY_QUESTION, question)
            context.startActivity(intent)
        }
    }

    /**
     * This stays null until parseIntent runs, and initView reads it.
     */
    private var mQuestion: QuestionsBean.Question? = null

    /**
     * The adapter is created on first access, and that same instance is both attached to the
     * RecyclerView and given the image list.
     */
    private val mAdapter by lazy { QuestionImgAdapter() }

    override fun getLayoutId(): Int {
        // The extra is parsed here, so mQuestion is filled in whenever the layout id is requested.
        parseIntent()
        return R.layout.activity_question_detail
    }

    override fun initView() {
        findViewById<CustomTitleBar>(R.id.toolbar).apply {
            this.setTitle("帮助与反馈")
            this.setOnTitleBarClickListener({
                finish()
            })
        }

        findViewById<RecyclerView>(R.id.rv).apply {
            this.layoutManager = GridLayoutManager(this@QuestionDetailActivity, 2)
            this.adapter = mAdapter
        }

        // If mQuestion is null, the text views and grid keep their layout defaults.
        mQuestion?.apply {
            findViewById<TextView>(R.id.tvQuestion).text = this.question
            findViewById<TextView>(R.id.tvAnswer).text = this.answer
            mAdapter.setList(this.questionsImgs)
        }

    }

    private fun parseIntent() {
        mQuestion = intent.getSerializableExtra(KEY_QUESTION) as QuestionsBean.Question
    }
}
