/*
 * Response model for an advert list whose result may be null. Each Advert carries placement index,
 * display text, image, link type and target, tags and region fields parsed from the API.
 */
package com.zhy.qianyan.shorthand.bean

data class AdvertsBean(val result: List<Advert>?) : BaseApiBean() {

    data class Advert(
        val id: Int,
        val advert_id: Int,
        val show_places_index: Int,
        val advert_logo: String,
        val advert_name: String,
        val advert_profile: String,
        val title: String,
        val advert_content: String,
        val img_url: String,
        val url_type: Int,
        val url: String,
        val advert_tags: String,
        val remark: String,
        val region_code: String,
        val show_code: String
    )
}
