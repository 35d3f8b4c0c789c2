/*
 * Binds each close-account reason to a row: its text plus a selected or unselected marker, chosen
 * by the bean's choose flag.
 */
package com.zhy.qianyan.shorthand.owncenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.owncenter.bean.CloseAccountReasonBean

//注销账户原因
class CloseAccountReasonAdapter:BaseQuickAdapter<CloseAccountReasonBean, BaseViewHolder>(R.layout.item_close_account_reason) {

    override fun convert(holder: BaseViewHolder, item: CloseAccountReasonBean) {
        holder.setText(R.id.tvContent,item.msg)

        // Both branches set the image so that a recycled row never keeps the previous item's
        // marker.
        if (item.choose){
            holder.setImageResource(R.id.image,R.mipmap.ic_close_account_choose)
        }else{
            holder.setImageResource(R.id.image,R.mipmap.ic_close_account_not_choose)
        }
    }


}
