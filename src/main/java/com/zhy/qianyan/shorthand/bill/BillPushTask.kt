/*
 * Queues bill ids and uploads the matching locally stored bills to the server one at a time on IO
 * coroutines. pushBill(id) creates the channel if needed, starts the polling loop once, and then
 * sends either the given id or the id of every edited bill. On each pass the loop receives one id,
 * loads that bill and sends an add, update or delete request according to its state. It then
 * writes the server result back to the local database and posts RxBus events. mChannel, mJob and
 * mStartPoll are shared by all callers, and cancel() clears them so that the next pushBill starts
 * a new loop.
 */
package com.zhy.qianyan.shorthand.bill

import com.blankj.utilcode.util.TimeUtils
import com.zhy.qianyan.shorthand.bean.PushBillResultBean
import com.zhy.qianyan.shorthand.greendao.QianBill
import com.zhy.qianyan.shorthand.manager.GreenDaoManager
import com.zhy.qianyan.shorthand.repository.remote.request.CommonRepository
import com.zhy.qianyan.shorthand.utils.LogUtil
import com.zhy.qianyan.shorthand.utils.NetUtil
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.channels.Channel
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

object BillPushTask : CoroutineScope {

    /**
     * The getter builds a new SupervisorJob on each access, so every launch gets its own parent
     * and cancel() stops only the loop held in mJob.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + SupervisorJob() + mExceptionHandler
    private val mExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        LogUtil.d(TAG, "推送浅记异常:$throwable")
    }
    private val TAG by lazy { javaClass.simpleName }
    private var mJob: Job? = null
    private var mChannel: Channel<String>? = null
    private var mStartPoll = false
    fun pushBill(id: String = "") {
        if (mChannel == null) {
            // Channel() is a rendezvous channel, so each send suspends until the loop receives the
            // id.
            mChannel = Channel()
        }
        launch {
            // The lock makes the check of mStartPoll and its setting inside poll() one step, so
            // concurrent calls start only one loop.
            synchronized(this@BillPushTask) {
                if (!mStartPoll) {
                    poll()
                }
            }
            if (id.isNotEmpty()) {
                LogUtil.d(TAG, "推送账单：$id")
                mChannel?.send(id)
            } else {
                // An empty or null list ends this call without posting the event or sending
                // anything.
                val billList = GreenDaoManager.getInstance().editedBill
                if (billList.isNullOrEmpty()) {
                    return@launch
                }
                RxBus.getDefault().post(RxBusEvent(3006))
                for (item in billList) {
                    LogUtil.d(TAG, "推送账单：${item.bill_id}")
                    mChannel?.send(item.bill_id)
                }
            }
        }
    }

    fun cancel() {
        LogUtil.d(TAG, "取消账单浅记")
        mJob?.cancel()
        // Dropping the channel makes pending receives in the loop end through the null check, and
        // a later pushBill creates a new channel.
        mChannel = null
        mStartPoll = false
    }

    private fun poll() {
        LogUtil.d(TAG, "开始推送账单")
        mStartPoll = true
        mJob = launch {
            while (isActive) {
                // Each pass runs in its own supervisor scope, so an exception goes to
                // mExceptionHandler and the while loop keeps running.
                supervisorScope {
                    launch {
                        // Offline, nothing is received, so a waiting sender stays suspended until
                        // a later pass, a second later.
                        if (!NetUtil.isNetworkConnected()) {
                            delay(1000)
                            return@launch
                        }
                        // Waits here until a sender supplies an id.
                        val bid = mChannel?.receive() ?: return@launch
                        // An id with no local bill is skipped.
                        val bill = GreenDaoManager.getInstance().queryBillByBid(bid) ?: return@launch
                        if (bill.bill_state == 0) {
                            // 账单已经推送过了
                            return@launch
                        }
                        LogUtil.d(TAG, "准备推送账单:$bid")
                        pushBill(bill)
                        val editBillList = GreenDaoManager.getInstance().editedBill
                        // A null list is not treated as completion, so event 3007 is posted only
                        // when the query returns an empty list.
                        if (editBillList != null && editBillList.isEmpty()) {
                            LogUtil.d(TAG, "所有账单推送完成")
                            RxBus.getDefault().post(RxBusEvent(3007))
                        }
                    }
                }
            }
        }
    }

    // 0=无状态 1=添加 2=修改 3=删除
    private suspend fun pushBill(bill: QianBill) {
        val origin_bid = bill.bill_id
        when (bill.bill_state) {
            1, 2 -> {
                LogUtil.d(TAG, "推送账单到服务器:$origin_bid")
                val bean = pushBill(0, bill)
                // On failure the bill keeps its id and state, and only event 3008 is posted.
                if (bean == null || bean.billInfo == null) {
                    RxBus.getDefault().post(RxBusEvent(3008))
                } else {
                    // The server id replaces the local id, for example a temporary "BillId_" id,
                    // and origin_bid is passed so that the update can find the stored row.
                    bill.bill_id = bean.billInfo.b_id
                    bill.push_time = TimeUtils.string2Millis(bean.billInfo.push_time)
                    // State 0 makes later passes skip this bill at the check in poll().
                    bill.bill_state = 0
                    GreenDaoManager.getInstance().updateQianBill(bill, origin_bid)
                    RxBus.getDefault().post(RxBusEvent(3005))
                    LogUtil.d(TAG, "推送账单到服务器成功，原 id:$origin_bid 现 id:${bill.bill_id}")
                }
            }
            3 -> {
                LogUtil.d(TAG, "删除服务器账单:$origin_bid")
                // The local row is deleted only after the server returns a result, and here a null
                // billInfo still counts as success.
                val bean = pushBill(1, bill)
                if (bean == null) {
                    RxBus.getDefault().post(RxBusEvent(3008))
                } else {
                    GreenDaoManager.getInstance().deleteQianBill(origin_bid)
                    LogUtil.d(TAG, "删除服务器账单成功:$origin_bid")
                }
            }
        }
    }

    /**
     * type is 0 for add or update and 1 for delete, and a null return means the request gave no
     * result.
     */
    private suspend fun pushBill(type: Int, bill: QianBill): PushBillResultBean? {
        return coroutineScope {
            val json = JSONObject()
            json.put("type", type)
            // locally created bills carry a temporary id that the server must not receive
            if (!bill.bill_id.startsWith("BillId_", false)) {
                json.put("b_id", bill.bill_id)
            }
            json.put("remark", bill.content)
            json.put("pay_type", bill.pay_type)
            json.put("bill_type", bill.bill_type)
            json.put("amount", bill.amount)
            // bill_time is sent as a string in TimeUtils' default format, not as millis.
            json.put("bill_time", TimeUtils.millis2String(bill.bill_time))
            CommonRepository.getInstance().pushBill(json.toString())
        }
    }
}
