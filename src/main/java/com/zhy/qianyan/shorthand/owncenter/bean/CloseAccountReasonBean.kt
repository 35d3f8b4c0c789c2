/*
 * Holds one close-account reason: its id, its text and whether it is selected.
 */
package com.zhy.qianyan.shorthand.owncenter.bean

//提交注销账户的原因
class CloseAccountReasonBean {
    var id = 0
    var msg = ""
    var choose = false
}
