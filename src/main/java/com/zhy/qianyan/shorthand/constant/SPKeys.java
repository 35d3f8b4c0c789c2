/*
 * Names the keys for values the app stores in shared preferences, plus one method that builds a
 * key per user and per day. Some constants end in an underscore, the same form as the "useTime_"
 * prefix that the method completes.
 */
package com.zhy.qianyan.shorthand.constant;

import com.zhy.qianyan.shorthand.bean.UserInfo;
import com.zhy.qianyan.shorthand.utils.CalendarUtil;

public class SPKeys {
    public static final String FENVEZO_SPLASH = "fenvezo_splash";
    public static final String IS_REPORT_FOR_YOULIAO = "is_report_for_youliao";
    public static final String IS_REQUEST_UPDATE_FOR_YOULIAO = "is_request_update_for_youliao";
    public static final String EXIT_APP_ENCOURAGE = "exit_app_encourage2";
    public static final String HOT_UPDATE_BUNDLE_PATH = "hot_update_bundle_path";
    public static final String IS_HOT_UPDATE_FOR_BUNDLE = "is_hot_update_for_bundle";
    public static final String CLUB_CHAT_SEND_TO_SERVICE = "club_chat_send_to_service";
    public static final String MINE_GROUP_CHAT_TIP = "mine_group_chat_tip";
    public static final String MANAGER_AT_MICROPHONE = "manager_at_microphone";
    public static final String BANNED_MICROPHONE = "banned_microphone_";
    public static final String VIP_AT_MICROPHONE_TIP = "vip_at_microphone_tip_";
    public static final String CHAT_IS_SOUND_OFF = "chat_is_sound_off_";
    public static final String GROUP_CHAT_GUIDE = "group_chat_guide_new";
    public static final String RC_ADD_RED_DOT_KEY = "rc_add_red_dot_key";

    public static final String UPLOAD_FACE_GUIDE = "upload_face_guide";
    /**
     * 分享日记引导的key
     */
    public static final String SHARE_DIARY_GUIDE_KEY = "share_diary_guide_key";

    /**
     * The key joins the current user id and today's date string, e.g. user 42 gives "useTime_42_"
     * followed by the date; with no logged-in user the id part is 0.
     */
    public static String getAppUseTimeKey() {
        return "useTime_" + UserInfo.getUserInfo().getUserId() + "_" + CalendarUtil.INSTANCE.getNowDate();
    }
}
