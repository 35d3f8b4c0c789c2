/*
 * Keeps the bill-type table in the local database filled from either server data or built-in
 * defaults. Server types replace the stored ones and are inserted in sort order. Reading all types
 * seeds the table from Constant.DEFAULT_BILL_TYPE when the query comes back empty. Type ids are
 * held as strings, and the single instance is reached through INSTANCE.
 */
package com.zhy.qianyan.shorthand.bill

import com.zhy.qianyan.shorthand.bean.BillTypeListBean
import com.zhy.qianyan.shorthand.bill.bean.BillTypeBean
import com.zhy.qianyan.shorthand.constant.Constant
import com.zhy.qianyan.shorthand.greendao.QianBillType
import com.zhy.qianyan.shorthand.manager.GreenDaoManager

/**
 * 账单类型管理器
 */
class BillTypeManager private constructor() {

    /**
     * 插入远端拉取下来的账单类型
     */
    fun insertRemoteBillType(queryBillTypeList: List<BillTypeListBean.BillTypeBean>): List<QianBillType> {
        // Old types are removed before the new ones go in, so an empty input leaves the table
        // empty until queryAllQianBillType seeds the defaults.
        deleteUserAllBillType()
        val queryBillTypeListSorted = queryBillTypeList.map {
            QianBillType().apply {
                typeId = it.id.toString()
                type_name = it.type_name
                icon_url = it.icon_url
                if_show = it.if_show
                sort = it.sort
                create_time = it.create_time
                back_color = it.back_color
            }
        }.sortedBy {
            it.sort
        }
        queryBillTypeListSorted.forEach {
            insertBillType(it)
        }
        return queryBillTypeListSorted
    }

    /**
     * 查询所有的账单类型
     */
    fun queryAllQianBillType(): List<QianBillType> {
        val queryAllQianBillType = GreenDaoManager.getInstance().queryAllQianBillType()
        // An empty table, for example on first use, triggers seeding with the built-in defaults.
        if (queryAllQianBillType.isEmpty()) {
            //返回本地数据，并插入数据库
            val defaultBillTypeList = Constant.DEFAULT_BILL_TYPE.toList()
            return insertLocalBillType(defaultBillTypeList)
        }
        return queryAllQianBillType
    }

    /**
     * 根据id查询账单类型
     */
    fun queryBillTypeByTypeId(typeId: Int): QianBillType? {
        // Ids are stored as strings, so 5 is looked up as "5".
        return GreenDaoManager.getInstance().queryQianBillType(typeId.toString())
    }

    /**
     * 插入本地的账单类型
     */
    private fun insertLocalBillType(queryBillTypeList: List<BillTypeBean>): List<QianBillType> {
        // Checked again so defaults go only into an empty table; the list returned is read back
        // from the database, not built from the input.
        if (GreenDaoManager.getInstance().isBillTypeEmpty()) {
            queryBillTypeList.forEach {
                val billType = QianBillType().apply {
                    typeId = it.id.toString()
                    type_name = it.name
                    icon_res = it.iconRes
                    sort = it.sort
                    back_color = it.backColor
                }
                insertBillType(billType)
            }
        }
        return GreenDaoManager.getInstance().queryAllQianBillType()
    }

    /**
     * 插入账单类型到账单类型数据库
     */
    private fun insertBillType(billType: QianBillType) {
        GreenDaoManager.getInstance().insertQianBillType(billType)
    }

    /**
     * 删除所有账单类型
     */
    private fun deleteUserAllBillType() {
        GreenDaoManager.getInstance().deleteUserQianBillType()
    }

    companion object {

        /**
         * SYNCHRONIZED ensures only one instance is built even when threads race on first access.
         */
        val INSTANCE: BillTypeManager by lazy(
            mode = LazyThreadSafetyMode.SYNCHRONIZED
        ) {
            BillTypeManager()
        }
    }
}
