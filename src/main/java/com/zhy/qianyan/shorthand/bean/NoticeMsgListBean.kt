/*
 * Holds a response whose result is a list of notice messages, each with sender, target, display
 * text, image, click type and URL, and timestamps.
 */
package com.zhy.qianyan.shorthand.bean

data class NoticeMsgListBean(
        val result: List<NoticeMsg>
) : BaseApiBean() {
    /**
     * Unlike the nested classes of the other beans, NoticeMsg declares no Serializable supertype,
     * so instances cannot go through Java serialization.
     */
    data class NoticeMsg(
        val id: Int,
        val msg_type: Int,
        val send_user: String,
        val source_id: String,
        val to_target: String,
        val icon: String,
        val name: String,
        val content: String,
        val img: String,
        val clickType: Int,
        val clickUrl: String,
        val create_time: String,
        val modify_time: String
    )
}
