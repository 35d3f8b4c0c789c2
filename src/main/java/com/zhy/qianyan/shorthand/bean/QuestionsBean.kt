/*
 * Models a list of questions with a count, where each Question carries its own QuestionImg list.
 */
package com.zhy.qianyan.shorthand.bean

import java.io.Serializable

/**
 * Only the nested classes are Serializable; QuestionsBean itself extends BaseApiBean alone.
 */
data class QuestionsBean(
    val count: Int,
    val questions: List<Question>,
) : BaseApiBean() {
    /**
     * Serializing a Question also writes its questionsImgs list, so each QuestionImg must be
     * Serializable as well.
     */
    data class Question(
        val answer: String,
        val create_time: String,
        val id: Int,
        val img_flag: Int,
        val is_show: Int,
        val question: String,
        val questionsImgs: List<QuestionImg>,
        val sort: Int,
        val update_time: String
    ) : Serializable

    data class QuestionImg(
        val create_time: String,
        val id: Int,
        val img: String,
        val question_id: Int,
        val sort: Int,
        val update_time: String
    ) : Serializable
}
