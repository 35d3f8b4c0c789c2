/*
 * Keeps the signed-in user's profile, cloud-diary quota and login flags in one process-wide
 * object, mirrored in SharedPreferences through SPUtils so they survive restarts. The constructor
 * loads every persisted value once. After that, the fields change only through this class, and
 * each setter writes memory and storage together. Login, profile refresh and logout all go through
 * the private onAccountChanged, which clears AppToken and rewrites the stored profile; when the id
 * differs from the last logged-in one, it also tells BillManager, DiaryManager and GreenDaoManager
 * to switch. Sync timestamps and the second-login flag are stored under keys suffixed with the
 * user id.
 */
package com.zhy.qianyan.shorthand.utils

import com.blankj.utilcode.util.TimeUtils
import com.zhy.qianyan.shorthand.MainApplication
import com.zhy.qianyan.shorthand.bean.LoginResultBean
import com.zhy.qianyan.shorthand.bean.UserInfoBean
import com.zhy.qianyan.shorthand.bill.BillManager
import com.zhy.qianyan.shorthand.diary.DiaryManager
import com.zhy.qianyan.shorthand.manager.AppToken
import com.zhy.qianyan.shorthand.manager.GreenDaoManager

/**
 * The constructor is private, so callers get the object through instance, which builds it on first
 * use.
 */
class UserAccount private constructor() {

    // public data
    var userId: Int = SPUtils.getInt(MainApplication.mContext, KEY_SP_DATA, KEY_USERID)
        private set
    var nickName: String = ""
        private set
    var avatar: String = ""
        private set
    var sex: Int = 0
        private set
    var sign: String = ""
        private set
    var bindPhone: String = ""
        private set
    var loginToken: String = ""
        private set

    var bookNum: Int = 0
        private set
    var sheetNum: Int = 0
        private set
    var usedNum: Int = 0
        private set
    var expireTime: Long = 0
        private set

    // 看视频奖励的次数
    var remainWatchVideo: Int = 0

    var isCloseAccount: Boolean = false
        private set
    var isThirdPartyLogin: Boolean = false
        private set
    var isFirstLogin: Boolean = false
        private set
    var isSecondLogin: Boolean = false  // 是否是第二次登录账号
        private set
    /**
     * Last non-zero id that logged in. Logout leaves it untouched, so it feeds loggedInUserId and
     * also decides in onAccountChanged whether a login counts as an account switch.
     */
    private var mLastUserId: Int = 0
    /**
     * These cache the per-user sync times; the getters below refresh them from storage on every
     * read.
     */
    private var mLastPullTimeStamp: Long = 0
    private var mBillLastPullTimeStamp: Long = 0

    /**
     * True after logout, because onAccountChanged stores 0 as the id then.
     */
    val isAnonymousAccount: Boolean
        get() = userId == 0

    /**
     * After logout expireTime is 0, so isExpired is true. The isAlmostExpired window is
     * 15*24*3600_000 = 1,296,000,000 ms. Once expired, the difference goes negative, so
     * isAlmostExpired is also true for an expired or logged-out account.
     */
    val isExpired: Boolean
        get() = expireTime < System.currentTimeMillis()

    // 快过期了（15天内）
    val isAlmostExpired: Boolean
        get() = expireTime - System.currentTimeMillis() < 15 * 24 * 3600_000L

    private val freeNum: Int
        get() = sheetNum - usedNum

    /**
     * Only an exact zero counts as full. With sheetNum 10 and usedNum 10 this is true; with
     * usedNum 11, freeNum is -1 and this is false.
     */
    val isCloudStorageFull: Boolean
        get() = freeNum == 0

    //已登录的用户id或者是最后一个登录的
    val loggedInUserId: Int
        get() = if (userId == 0) mLastUserId else userId

    //最后同步时间
    val lastPullTime: Long
        get() {
            // The key is per user: userId 42 reads "last_pull_timestamp_42". An anonymous account
            // reads nothing and gets 0.
            if (!isAnonymousAccount) {
                mLastPullTimeStamp = SPUtils.getLong(MainApplication.mContext, KEY_LAST_PULL_TIMESTAMP + userId)
                return mLastPullTimeStamp
            }
            return 0L
        }

    val billLastPullTime: Long
        get() {
            // Uses the same per-user scheme with the bill prefix, so userId 42 reads
            // "bill_last_pull_time_42".
            if (!isAnonymousAccount) {
                mBillLastPullTimeStamp = SPUtils.getLong(MainApplication.mContext, KEY_BILL_LAST_PULL_TIMESTAMP + userId)
                return mBillLastPullTimeStamp
            }
            return 0L
        }

    /**
     * Kotlin runs property initializers and init blocks in source order, so userId is already
     * loaded here from its own initializer.
     */
    init {
        nickName = SPUtils.getString(MainApplication.mContext, KEY_SP_DATA, KEY_NICKNAME, "")
        avatar = SPUtils.getString(MainApplication.mContext, KEY_SP_DATA, KEY_AVATAR, "")
        sex = SPUtils.getInt(MainApplication.mContext, KEY_SP_DATA, KEY_SEX)
        sign = SPUtils.getString(MainApplication.mContext, KEY_SP_DATA, KEY_SIGN, "")
        bindPhone = SPUtils.getString(MainApplication.mContext, KEY_SP_DATA, KEY_BIND_PHONE, "")
        bookNum = SPUtils.getInt(MainApplication.mContext, KEY_SP_DATA, KEY_BOOK_NUM)
        sheetNum = SPUtils.getInt(MainApplication.mContext, KEY_SP_DATA, KEY_SHEET_NUM)
        usedNum = SPUtils.getInt(MainApplication.mContext, KEY_SP_DATA, KEY_USED_NUM)
        expireTime = SPUtils.getLong(MainApplication.mContext, KEY_SP_DATA, KEY_EXPIRETIME)
        // isCloseAccount, isFirstLogin, the second-login flag and the last user id are read with
        // the SPUtils overload that takes no KEY_SP_DATA name. Any writer must use the same
        // overload and key as these reads.
        isCloseAccount = SPUtils.getBoolean(MainApplication.mContext, KEY_IS_CLOSE_ACCOUNT)
        isThirdPartyLogin = SPUtils.getBoolean(MainApplication.mContext, KEY_SP_DATA, KEY_IS_THIRD_PARTY_LOGIN)
        isFirstLogin = SPUtils.getBoolean(MainApplication.mContext, KEY_IS_FIRST_LOGIN)
        // The key depends on the userId loaded above, e.g. "is_second_login_42".
        isSecondLogin = SPUtils.getBoolean(MainApplication.mContext, KEY_IS_SECOND_LOGIN + userId)
        mLastUserId = SPUtils.getInt(MainApplication.mContext, KEY_LAST_USERID)
        loginToken = SPUtils.getString(MainApplication.mContext, KEY_SP_DATA, KEY_LOGIN_TOKEN, "")
    }

    /**
     * A profile refresh passes no token or first-login flag, so the stored token is kept and
     * KEY_IS_FIRST_LOGIN is rewritten as false. A user_id of 0 would take the logout branch.
     */
    fun userInfoUpdate(bean: UserInfoBean) {
        onAccountChanged(bean.user_id, bean.nickname, bean.avtar, bean.sex, bean.sign, bean.bind_phone,
                bean.diary_storage.book_num, bean.diary_storage.sheet_num, bean.diary_storage.used_num,
                TimeUtils.string2Millis(bean.diary_storage.expire_time))
    }

    /**
     * This is the only caller that forwards firstLogin and loginToken from the server result.
     */
    fun userLogin(bean: LoginResultBean) {
        onAccountChanged(bean.result.user_id, bean.result.nickname, bean.result.avtar, bean.result.sex, bean.result.sign,
                bean.result.bind_phone, bean.result.diary_storage.book_num, bean.result.diary_storage.sheet_num,
                bean.result.diary_storage.used_num, TimeUtils.string2Millis(bean.result.diary_storage.expire_time),
                bean.result.firstLogin, bean.result.loginToken)
    }

    /**
     * Passes 0 and empty values, so the cleared storage and the in-memory fields assigned at the
     * end of onAccountChanged agree.
     */
    fun userLogout() {
        onAccountChanged(0, "", "", 0, "", "", 0, 0, 0, 0L)
    }


    /**
     * Clears AppToken on every call, logins included, then takes one of two paths by id. Order
     * matters: storage and mLastUserId are written before the switch hooks run, and the remaining
     * fields are assigned only afterwards.
     */
    private fun onAccountChanged(userId: Int, nickName: String, avatar: String, sex: Int, sign: String,
                                 bindPhone: String, bookNum: Int, sheetNum: Int, usedNum: Int, expireTime: Long,
                                 firstLogin: Boolean = false, loginToken: String = "") {
        AppToken.clear()
        var accountSwitched = false
        // The logout branch clears the stored profile and token but keeps KEY_LAST_USERID and
        // isThirdPartyLogin. The fields at the end still come from the arguments, so memory
        // matches storage only when the caller passes empty values.
        if (userId == 0) {
            SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_USERID, 0)
            SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_NICKNAME, "")
            SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_AVATAR, "")
            SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_SEX, 0)
            SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_SIGN, "")
            SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_BIND_PHONE, "")
            SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_BOOK_NUM, 0)
            SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_SHEET_NUM, 0)
            SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_USED_NUM, 0)
            SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_EXPIRETIME, 0L)
            SPUtils.put(MainApplication.mContext, KEY_IS_CLOSE_ACCOUNT, false)
            this.isCloseAccount = false
            SPUtils.put(MainApplication.mContext, KEY_IS_FIRST_LOGIN, false)
            SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_LOGIN_TOKEN, "")
            this.loginToken = ""
        } else {
            // Compares against the last logged-in id, not the current one. Logging out and back in
            // as 42 is no switch; logging in as 43 after 42 is, and so is a first login while
            // mLastUserId is 0.
            if (mLastUserId != userId) {
                accountSwitched = true
            }

            SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_USERID, userId)
            SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_NICKNAME, nickName)
            SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_AVATAR, avatar)
            SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_SEX, sex)
            SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_SIGN, sign)
            SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_BIND_PHONE, bindPhone)
            SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_BOOK_NUM, bookNum)
            SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_SHEET_NUM, sheetNum)
            SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_USED_NUM, usedNum)
            SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_EXPIRETIME, expireTime)
            // firstLogin defaults to false, so every caller except userLogin resets this flag.
            SPUtils.put(MainApplication.mContext, KEY_IS_FIRST_LOGIN, firstLogin)
            // A blank token keeps the stored one. This is how userInfoUpdate and the two-argument
            // overload avoid wiping the token set by userLogin.
            if (!loginToken.isBlank()) {
                SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_LOGIN_TOKEN, loginToken)
                this.loginToken = loginToken
            }

            // Written only for non-zero ids, so after logout it still points at the previous user.
            SPUtils.put(MainApplication.mContext, KEY_LAST_USERID, userId)
            mLastUserId = userId

            // These hooks run before the other fields below are assigned. KEY_USERID, mLastUserId and
            // this.userId already hold the new id, so the database switch opens the new user's one.
            this.userId = userId
            if (accountSwitched) {
                BillManager.getInstance().onLoggedInAccountChanged()
                DiaryManager.instance.onLoggedInAccountChanged()
                GreenDaoManager.getInstance().switchDatabaseIfNecessary()
            }
        }

        this.userId = userId
        this.nickName = nickName
        this.avatar = avatar
        this.sex = sex
        this.sign = sign
        this.bindPhone = bindPhone
        this.bookNum = bookNum
        this.sheetNum = sheetNum
        this.usedNum = usedNum
        this.expireTime = expireTime
        this.isFirstLogin = firstLogin
        // Re-read per id because this flag is stored per user. After logout it reads the key for
        // id 0.
        this.isSecondLogin = SPUtils.getBoolean(MainApplication.mContext, KEY_IS_SECOND_LOGIN + userId)
    }

    /**
     * Only the id and nickname are known (the React Native side): the rest of the profile stays as it is.
     */
    fun onAccountChanged(userId: Int, nickName: String) {
        // Passes the current field values back in, so the stored profile is rewritten unchanged.
        // The defaults still reset first-login to false, and an id of 0 goes through the logout
        // branch.
        onAccountChanged(userId, nickName, avatar, sex, sign, bindPhone, bookNum, sheetNum, usedNum, expireTime)
    }

    /**
     * Stores under the current userId, so call it while the intended user is logged in; with id 0
     * the value lands under a key the getter never reads. Returns the time it stored.
     */
    fun setLastPullTime(time: Long): Long {
        mLastPullTimeStamp = time
        SPUtils.put(MainApplication.mContext, KEY_LAST_PULL_TIMESTAMP + userId, mLastPullTimeStamp)
        return mLastPullTimeStamp
    }

    /**
     * Works like setLastPullTime, but for the bill sync key.
     */
    fun setBillLastPullTime(time: Long): Long {
        mBillLastPullTimeStamp = time
        SPUtils.put(MainApplication.mContext, KEY_BILL_LAST_PULL_TIMESTAMP + userId, mBillLastPullTimeStamp)
        return mBillLastPullTimeStamp
    }

    /**
     * This and the setters below update one field and its stored copy directly, without
     * onAccountChanged, so AppToken is left alone and no account-switch hooks run.
     */
    fun setUsedNum(usedNum: Int) {
        this.usedNum = usedNum
        SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_USED_NUM, usedNum)
    }

    fun setThirdPartyLogin(thirdPartyLogin: Boolean) {
        isThirdPartyLogin = thirdPartyLogin
        SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_IS_THIRD_PARTY_LOGIN, thirdPartyLogin)
    }

    fun setAvatar(url: String) {
        this.avatar = url
        SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_AVATAR, url)
    }

    fun setNickname(nickname: String) {
        this.nickName = nickname
        SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_NICKNAME, nickname)
    }

    fun setSex(sex: Int) {
        this.sex = sex
        SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_SEX, sex)
    }

    fun setSign(sign: String) {
        this.sign = sign
        SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_SIGN, sign)
    }

    fun setBookNum(num: Int) {
        this.bookNum = num
        SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_BOOK_NUM, num)
    }

    fun setSheetNum(num: Int) {
        this.sheetNum = num
        SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_SHEET_NUM, num)
    }

    fun setExpireTime(time: Long) {
        this.expireTime = time
        SPUtils.put(MainApplication.mContext, KEY_SP_DATA, KEY_EXPIRETIME, time)
    }

    /**
     * Stored without KEY_SP_DATA, matching the read in init.
     */
    fun setIsCloseAccount(isCloseAccount: Boolean) {
        this.isCloseAccount = isCloseAccount
        SPUtils.put(MainApplication.mContext, KEY_IS_CLOSE_ACCOUNT, isCloseAccount)
    }

    fun setIsFirstLogin(isFirstLogin: Boolean) {
        this.isFirstLogin = isFirstLogin
        SPUtils.put(MainApplication.mContext, KEY_IS_FIRST_LOGIN, isFirstLogin)
    }

    /**
     * Keyed by the current userId, so the flag belongs to whoever is logged in at call time.
     */
    fun setIsSecondLogin(isSecondLogin: Boolean) {
        this.isSecondLogin = isSecondLogin
        SPUtils.put(MainApplication.mContext, KEY_IS_SECOND_LOGIN + userId, isSecondLogin)
    }

    companion object {

        /**
         * Name passed to SPUtils as the storage group for the profile values. Keys ending in an
         * underscore get the user id appended.
         */
        private const val KEY_SP_DATA = "new_qy_sp_data"
        private const val KEY_USERID = "userid"
        private const val KEY_NICKNAME = "nickname"
        private const val KEY_AVATAR = "avatar"
        private const val KEY_SEX = "sex"
        private const val KEY_SIGN = "sign"
        private const val KEY_BIND_PHONE = "bind_phone"
        private const val KEY_BOOK_NUM = "book_num"
        private const val KEY_SHEET_NUM = "sheet_num"
        private const val KEY_USED_NUM = "used_num"
        private const val KEY_EXPIRETIME = "expire_time"
        private const val KEY_IS_CLOSE_ACCOUNT = "is_close_account"
        private const val KEY_IS_THIRD_PARTY_LOGIN = "is_third_party_login"
        private const val KEY_IS_FIRST_LOGIN = "is_first_login"
        private const val KEY_IS_SECOND_LOGIN = "is_second_login_"
        private const val KEY_LAST_USERID = "last_userid"
        private const val KEY_LOGIN_TOKEN = "login_token"
        private const val KEY_LAST_PULL_TIMESTAMP = "last_pull_timestamp_"
        private const val KEY_BILL_LAST_PULL_TIMESTAMP = "bill_last_pull_time_"

        @Volatile
        private var sInstance: UserAccount? = null

        /**
         * Uses double-checked locking: the lock is taken only until the first instance exists. The
         * constructor reads MainApplication.mContext, so that must be set before the first access.
         */
        @JvmStatic
        val instance: UserAccount
            get() {
                if (sInstance == null) {
                    synchronized(this) {
                        if (sInstance == null) {
                            sInstance = UserAccount()
                        }
                    }
                }
                return sInstance!!
            }
    }
}
