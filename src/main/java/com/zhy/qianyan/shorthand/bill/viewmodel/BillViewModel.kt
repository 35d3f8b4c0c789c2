/*
 * Loads and saves bills through the BillManager singleton and publishes the results in LiveData
 * fields for observers. Each public method starts a coroutine on the IO dispatcher within
 * viewModelScope, which cancels it when the ViewModel is cleared. It does the storage call there,
 * then switches to Main to set values. The calls do not depend on each other, and their results
 * arrive asynchronously.
 */
package com.zhy.qianyan.shorthand.bill.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.TimeUtils
import com.zhy.qianyan.shorthand.bill.BillManager
import com.zhy.qianyan.shorthand.greendao.QianBill
import com.zhy.qianyan.shorthand.utils.getMonthOrDayStr
import com.zhy.qianyan.shorthand.utils.toRMB
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BillViewModel : ViewModel() {

    val amountLiveData = MutableLiveData<String>()
    /**
     * Keys are the bills' yyyy-MM-dd day strings, and values are that day's total formatted with
     * toRMB.
     */
    val dailyExpenditureLiveData = MutableLiveData<Map<String, String>>()
    val dataLiveData = MutableLiveData<List<QianBill>>()
    val saveBillSuccessLiveData = MutableLiveData<QianBill>()
    val billByMonthLiveData = MutableLiveData<List<QianBill>>()

    /**
     * The empty default for type is passed to BillManager unchanged.
     */
    fun queryBillByMonthAndType(date: String, type: String = "") {

        viewModelScope.launch(Dispatchers.IO) {

            val data = BillManager.getInstance().queryBillByMonthAndType(date, type)

            var amount = 0L

            val dailyExpenditure = HashMap<String, String>()

            var curTime = ""

            var dailyAmount = 0L

            // Sum consecutive bills of the same day into one daily total
            data.forEachIndexed { index, b ->

                amount += b.amount

                if (index == 0) {
                    curTime = b.bill_time_year_month_day
                }
                if (curTime != b.bill_time_year_month_day) {
                    dailyExpenditure[curTime] = dailyAmount.toRMB()
                    curTime = b.bill_time_year_month_day
                    dailyAmount = 0L
                }
                dailyAmount += b.amount

                if (index == (data.lastIndex)) {
                    dailyExpenditure[curTime] = dailyAmount.toRMB()
                }

            }

            // On empty data, the map stays empty and the total is formatted from 0.
            withContext(Dispatchers.Main) {
                amountLiveData.value = "¥ ${amount.toRMB()}"
                dailyExpenditureLiveData.value = dailyExpenditure
                dataLiveData.value = data
            }

        }

    }

    fun saveBillToLocal(billId: String, content: String, billType: Int, amount: Long, billTime: Long) {

        viewModelScope.launch(Dispatchers.IO) {

            // An empty billId marks a new bill. If the last stored id is 41, the new id is
            // "BillId_42".
            val tempBillId = if (billId.isEmpty()) {
                val id = BillManager.getInstance().getLastBillId() + 1L
                "BillId_$id"
            } else {
                billId
            }


            val bill = QianBill().apply {
                this.bill_id = tempBillId
                this.content = content
                this.pay_type = 0
                this.bill_type = billType
                this.amount = amount
                this.bill_time = billTime
                // The month and day strings are derived from billTime so that both query methods
                // can match this bill by date.
                this.bill_time_year_month = TimeUtils.millis2String(billTime, "yyyy-MM")
                this.bill_time_year_month_day = TimeUtils.millis2String(billTime, "yyyy-MM-dd")
            }

            if (billId.isEmpty()) {
                BillManager.getInstance().createBill(bill)
            } else {
                BillManager.getInstance().updateBill(bill)
            }

            withContext(Dispatchers.Main) {
                saveBillSuccessLiveData.value = bill
            }

        }

    }

    fun queryBillByMonth(year: Int, month: Int) {

        viewModelScope.launch(Dispatchers.IO) {


            val billByMonth =
                BillManager.getInstance().queryBillByMonth("$year-${month.getMonthOrDayStr()}")


            withContext(Dispatchers.Main) {
                billByMonthLiveData.value = billByMonth
            }

        }


    }

}
