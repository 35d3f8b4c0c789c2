/*
 * Keeps bill records in local GreenDao storage and in step with the server, as a lazily created
 * singleton. Create, update and delete run on IO coroutines: each writes the local row, posts an
 * RxBus event, then pushes that bill by id only if the account is not anonymous and the network is
 * connected. The bill_state value tells pushes and deletes what to do: 1 for a bill not yet
 * uploaded, 2 for a synced bill changed locally, and 3 for a bill waiting for remote deletion.
 * doAllBillSync runs the type fetch, pull and push in order behind the mSync flag, and
 * onLoggedInAccountChanged cancels that work and resets the flag.
 */
package com.zhy.qianyan.shorthand.bill

import com.zhy.qianyan.shorthand.bean.BillTypeListBean
import com.zhy.qianyan.shorthand.greendao.QianBill
import com.zhy.qianyan.shorthand.manager.GreenDaoManager
import com.zhy.qianyan.shorthand.repository.remote.request.CommonRepository
import com.zhy.qianyan.shorthand.utils.LogUtil
import com.zhy.qianyan.shorthand.utils.NetUtil
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class BillManager private constructor() : CoroutineScope {

    private val TAG by lazy { javaClass.simpleName }

    /**
     * 协程异常处理
     */
    private val mExceptionHandler = CoroutineExceptionHandler { _, ex ->
        LogUtil.d(TAG, "协程异常：$ex")
    }

    /**
     * 协程上下文，指定协程运行线程，子协程独立，异常不传递
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + SupervisorJob() + mExceptionHandler

    companion object {
        /**
         * Volatile together with the second null check inside synchronized ensures that only one
         * instance is built, even when several threads call getInstance at the same time.
         */
        @Volatile
        private var sInstance: BillManager? = null

        fun getInstance(): BillManager {
            if (sInstance == null) {
                synchronized(this) {
                    if (sInstance == null) {
                        sInstance = BillManager()
                    }
                }
            }
            return sInstance!!
        }
    }

    /**
     *  创建账单
     */
    fun createBill(bill: QianBill) {
        // The coroutineContext getter builds a new SupervisorJob on each access, so this launch
        // has its own parent and has no link to other bill jobs.
        launch {
            // A new bill starts in state 1 (not uploaded), so a later deleteBill removes it
            // locally without a remote step.
            bill.bill_state = 1

            val insertResult = GreenDaoManager.getInstance().insertQianBill(bill)
            // The event is posted even when the insert failed; only the push below depends on
            // insertResult.
            RxBus.getDefault().post(RxBusEvent(3002))
            LogUtil.d(TAG, "保存本地账单:${bill.bill_id} 到本地结果：$insertResult")

            // 是否上传账单
            val billSyncAllowed = isBillSyncAllowed()
            LogUtil.d(TAG, "是否允许推送账单:$billSyncAllowed")
            if (insertResult && billSyncAllowed) {
                // 推送账单
                BillPushTask.pushBill(bill.bill_id)
            }
        }
    }

    /**
     * 更新账单
     */
    fun updateBill(bill: QianBill) {
        launch {
            val oldBill = GreenDaoManager.getInstance().queryQianBill(bill.bill_id)

            // 本地没有这个账单
            if (oldBill == null) {
                LogUtil.w(TAG, "更新本地账单:${bill.bill_id} 失败，本地没有找到账单")
                return@launch
            }

            // The state comes from the stored row, not the incoming bill. For example, a stored
            // state 1 stays 1, while a stored 2 or 3 becomes 2, so an update clears a pending
            // remote deletion.
            if (oldBill.bill_state != 1) {
//                如果账单已经在本地，且已经云同步，则需要更新到本地账单
                bill.bill_state = 2
            }
            else
            {
//                如果账单还没上传到服务器，则一起更新
                bill.bill_state = 1
            }

            val updateResult = GreenDaoManager.getInstance().updateQianBill(bill)
            LogUtil.d(TAG, "更新本地账单:${bill.bill_id} 到本地结果：$updateResult")
            RxBus.getDefault().post(RxBusEvent(3003))

            // 是否上传账单
            val billSyncAllowed = isBillSyncAllowed()
            LogUtil.d(TAG, "是否允许推送账单:$billSyncAllowed")
            if (updateResult && billSyncAllowed) {
                // 推送更新后的账单
                BillPushTask.pushBill(bill.bill_id)
            }
        }
    }

    /**
     * 删除账单
     */
    fun deleteBill(billId: String) {
        launch {
            val oldBill = GreenDaoManager.getInstance().queryQianBill(billId)

            // 本地没有这个账单
            if (oldBill == null) {
                LogUtil.d(TAG, "删除账单:${billId} 失败，账单不存在")
                return@launch
            }

            // 如果账单还没上传到服务器，走本地删除流程
            if (oldBill.bill_state == 1) {
                // A state-1 bill never reached the server, so removing the row finishes the delete
                // and nothing is pushed.
                GreenDaoManager.getInstance().deleteQianBill(billId)
                RxBus.getDefault().post(RxBusEvent(3004))
                LogUtil.d(TAG, "删除本地账单:${billId} 成功")

            } else { // 更新账单状态，走远程删除流程
                // Any other state keeps the row but marks it 3, so that pushing this id can carry
                // the deletion to the server.
                oldBill.bill_state = 3
                val updateResult = GreenDaoManager.getInstance().updateQianBill(oldBill)

                RxBus.getDefault().post(RxBusEvent(3003))
                LogUtil.d(TAG, "更新本地待删除账单:${oldBill.bill_id} 到本地结果：$updateResult")

                // 是否上传账单
                val billSyncAllowed = isBillSyncAllowed()
                LogUtil.d(TAG, "是否允许推送账单: $billSyncAllowed")
                if (updateResult && billSyncAllowed) {
                    // 推送更新后的账单
                    BillPushTask.pushBill(billId)
                }
            }
        }
    }

    //同步所有的账单
    private var mSyncJob: Job? = null
    private var mSync = false
    /**
     * The sync-allowed check comes before the mSync flag, so a refused call leaves the flag
     * unchanged.
     */
    fun doAllBillSync() {
        LogUtil.d(TAG, "同步所有账单")

        // 是否允许同步账单
        if (!isBillSyncAllowed()) {
            LogUtil.w(TAG, "同步账单失败，未登录账号或网络异常")
            return
        }

        if (mSync) { // 是否正在同步账单
            return
        }
        mSync = true

        // The steps must run in this order: fetch remote bill types, then pull bills (told whether
        // local storage was empty), then push local bills.
        mSyncJob = launch {
            //获取服务器类型信息
            val billTypeList: BillTypeListBean? = CommonRepository.getInstance().getBillTypeList()
            // If the type list fails to load, the sync still goes on to pull and push bills.
            if (billTypeList != null) {
                BillTypeManager.INSTANCE.insertRemoteBillType(billTypeList.result)
            }

            // 本地是否有账单数据
            val billEmpty = GreenDaoManager.getInstance().isBillEmpty()

            // 开启拉取账单任务，拉取账单
            BillPullTask.pullBill(billEmpty)

            // 开启推送账单任务，将本地账单推送到远程
            BillPushTask.pushBill()

            mSync = false
        }
        // A sync that fails part way clears the flag too; a cancelled one is cleared by
        // onLoggedInAccountChanged.
        mSyncJob?.invokeOnCompletion { if (it !is CancellationException) mSync = false }
    }

    /**
     * 当登录账号发生变化时需要停止同步任务
     */
    fun onLoggedInAccountChanged() {
        // 取消拉取账单数据
        BillPullTask.cancel()

        // 取消推送本地账单
        BillPushTask.cancel()

        // 取消掉同步任务
        mSyncJob?.cancel()
        // Clearing the flag here lets the next doAllBillSync start right away, because the
        // completion handler skips cancelled jobs.
        mSync = false
    }

    /**
     * These queries run synchronously on the calling thread and return the DAO results unchanged,
     * unlike the launched writes above.
     */
    fun queryBillByMonthAndType(month: String, typeId: String): List<QianBill> {
        return GreenDaoManager.getInstance().queryBillByDateAndType(month, typeId)
    }

    fun queryBillByMonth(month: String): List<QianBill> {
        return GreenDaoManager.getInstance().queryBillByDate(month)
    }

    fun queryBillByBid(bid: String): QianBill? {
        return GreenDaoManager.getInstance().queryBillByBid(bid)
    }

    fun getUnSyncedBillNum(): Int {
        return GreenDaoManager.getInstance().getUnSyncedBillNum()
    }

    /**
     * Returns the largest numeric suffix among the stored ids, or 0 when there are none. For
     * example, "BillId_17" and "BillId_5" give 17. If an id is not a number after the prefix is
     * stripped, toLong throws NumberFormatException.
     */
    fun getLastBillId() : Long{
        val bills = GreenDaoManager.getInstance().queryBillByBillId()

        val billIds = bills.map {
            it.bill_id.replace("BillId_", "").toLong()
        }.sortedDescending()


        return if (billIds.isNotEmpty())
        {
            billIds.first()
        }
        else
        {
            0
        }

    }

    /**
     * Deletes synchronously and returns the DAO's own success flag. No RxBus event is posted and
     * nothing is pushed.
     */
    fun deleteUserAllBill(): Boolean {

        return GreenDaoManager.getInstance().deleteUserQianBill()
    }

    /**
     * 是否允许同步账单
     */
    private fun isBillSyncAllowed(): Boolean {
        // 是否是匿名账号
        val anonymousAccount = UserAccount.instance.isAnonymousAccount
        // 网络是否正常
        val networkConnected = NetUtil.isNetworkConnected()
        // 是否允许同步账单
        return !anonymousAccount && networkConnected
    }

}
