/*
 * Holds shared string constants used as keys and event names, so a sender and a receiver match on
 * the same text instead of typing literals. The values mix snake_case, camelCase and upper case,
 * and several differ from their constant names. A receiver must therefore match the value, not the
 * name. For example, SplashScreen sends its ad-state events under FENVEZO_AD.
 */
package com.zhy.qianyan.shorthand.utils;

public class Keys {

    /**
     * CONTENT and CONTENT_TEXT carry the same description but different values, so data put under
     * one is not found under the other.
     */
    public final static String CONTENT = "content";//传递筷子文本内容的key

    public final static String CONTENT_TEXT = "content_text";//传递筷子文本内容的key

    public final static String CHAT_INFO = "chat_info";//聊天内容传递的key

    /**
     * Unlike most keys here, the value repeats the constant name in upper case.
     */
    public final static String CHAT_UPDATE_CONVERSATION_LIST = "CHAT_UPDATE_CONVERSATION_LIST";

    /**
     * Each payment channel reports its result under its own key, so a listener for one channel's
     * result does not receive the others.
     */
    public final static String WECHAT_PAY_RESULT = "wechatPayResult";//微信支付结果
    public final static String ALIPAY_PAY_RESULT = "aliPayPayResult";
    public final static String QQWALLET_PAY_RESULT = "qqWalletPayResult";

    public static final String OPEN_PERSONAL_PAGE = "openPersonalPage";//打开个人页的通知
    public static final String REPORT_PERSON = "reportPerson";//举报个人通知
    public static final String MARKET_ERROR = "launchMarketError";//应用市场启动失败提示
    public static final String HER_UID = "herUid";//对方用户id
    public static final String ON_REMOVE_FROM_CLUB = "onRemoveFromClub";//要求移除好友的通知
    public static final String IS_CREATE_SCRAP = "isCreateScrap";
    public static final String UNFOCUS_SENDMSG = "unFocusFriendSendMsg";//未关注好友发消息通知
    public static final String ACTIVITY_RESULT = "activityResult";
    public static final String REMOVE_CLUB_MEMBER_SUCCESS = "removeClubMemberSuccess";//俱乐部删除成员成功
    public static final String DEFENDER_RESULT = "defenderResult";
    public static final String FROM_RN = "FromRN";
    /**
     * The value is "userId", not a form of the constant name, so anything reading "userId"
     * receives this key's data.
     */
    public static final String IM_IDENTIFY = "userId";//对方id key
    public static final String QUIT_CLUB = "quit_club";
    public static final String SHEET_ID = "sheet_id";
    public static final String IMG_URL = "img_url";
    public static final String PHOTO_LIST = "photo_list";
    public static final String MSG = "msg";
    public static final String NICKNAME = "nickname";
    public static final String AVATAR = "avatar";
    public static final String CLUB_ID = "club_id";
    public static final String CLUB_DETAIL = "club_detail";
    public static final String CLUB_MEMBER = "club_member";
    public static final String SCRAP_DETAIL = "scrap_detail";
    public static final String BOOK_ID = "book_id";
    /**
     * The value refers to the scrap state even though the constant name does not.
     */
    public static final String UPDATE_STATUS = "update_scrap_state";
    public static final String HOT_UPLOAD_PROGRESS = "hot_upload_progress";
    public static final String DEFENDER_SEND_SUCCESS = "defender_send_success";
    /**
     * The like and favorite keys below drop the "_success" suffix from their values, while
     * SCRAP_COMMENT_SUCCESS keeps it, so match on the value.
     */
    public static final String SCRAP_LIKE_SUCCESS = "scrap_like";
    public static final String SCRAP_CANCEL_LIKE_SUCCESS = "scrap_cancel_like";
    public static final String SCRAP_FAVORITE_SUCCESS = "scrap_favorite";
    public static final String SCRAP_COMMENT_SUCCESS = "scrap_comment_success";
    public static final String SCRAP_CANCEL_FAVORITE_SUCCESS = "scrap_cancel_favorite";
    public static final String SCRAPBOOK_FAVORITE_SUCCESS = "scrapbook_favorite";
    public static final String SCRAPBOOK_CANCEL_FAVORITE_SUCCESS = "scrapbook_cancel_favorite";
    public static final String FOCUS_ME = "focus_me";
    public static final String OWN_COIN = "own_coin";
    public static final String GROWTH_VALUE = "growth_value";
    public static final String LVL = "lvl";
    /**
     * SplashScreen sends ad events under this key with an integer "adDismiss" field: 0 when the ad
     * shows, 1 when it is dismissed, 2 on a click and 3 when it fails.
     */
    public static final String FENVEZO_AD = "fenvezo_ad";
    public static final String REWARD_VIDEO = "reward_video";
    public static final String BANNER_AD = "banner_ad";
    public static final String TOTAL_TIME = "total_time";
    public static final String START_TIME = "start_time";

    /**
     * Values in this group are the lower-case form of their constant names.
     */
    public static final String CHOOSE_AVATAR_SUCCESS = "choose_avatar_success";
    public static final String PUBLISH_ARTICLE_SUCCESS = "publish_article_success";
    public static final String REFRESH_SCRAP_BOOK_LIST = "refresh_scrap_book_list";

    public static final String ASR_PERMISSION_ERROR = "asr_permission_error";

    public static final String ASR_RESULT = "asr_result";

    public static final String ASR_STATUS = "asr_status";


    /**
     * rn打开页面
     */
    public static final String REACT_NATIVE_PAGE = "react_native_page";

    /**
     * 半小时击败
     */
    public static final String RUN_HALF_HOUR = "RunHalfHour";

}
