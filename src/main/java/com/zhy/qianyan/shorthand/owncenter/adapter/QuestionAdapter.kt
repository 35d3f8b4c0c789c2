/*
 * Lists question texts, one per row, and exposes the load-more module so the host screen can page
 * through questions.
 */
package com.zhy.qianyan.shorthand.owncenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.bean.QuestionsBean

/**
 *问题交流
 */
class QuestionAdapter: BaseQuickAdapter<QuestionsBean.Question, BaseViewHolder>(R.layout.item_question),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: QuestionsBean.Question) {
        holder.setText(R.id.tvContent,item.question)
    }
}
