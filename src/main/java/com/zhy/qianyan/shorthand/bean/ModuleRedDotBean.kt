/*
 * Holds one response whose Result carries two same-shaped records, MSG and COMMENT, each with a
 * refresh time, a read time and a showRedDot integer.
 */
package com.zhy.qianyan.shorthand.bean

import java.io.Serializable

data class ModuleRedDotBean(
    val result: Result
): BaseApiBean(), Serializable {
    data class Result(
        val MSG: Msg,
        val COMMENT: Comment
    ) : Serializable

    /**
     * Msg and Comment share identical fields yet are distinct classes, so neither can be passed
     * where the other is expected.
     */
    data class Msg(
        val refreshTime: String,
        val readTime: String,
        val showRedDot: Int
    ) : Serializable

    data class Comment(
        val refreshTime: String,
        val readTime: String,
        val showRedDot: Int
    ) : Serializable
}
