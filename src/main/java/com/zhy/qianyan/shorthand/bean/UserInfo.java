/*
 * Keeps the logged-in user's summary in one static instance, backed by a JSON string saved under
 * the "UserInfo" key. The JSON constructor parses the string, registers itself as the shared
 * instance and writes the string back; getUserInfo reloads from the saved string when no instance
 * exists, and clearUserInfo wipes the token, the instance and the stored string. The instance
 * getters read the static instance, not this, so any UserInfo object reports the current user, and
 * after a clear they return "", 0 or false.
 */
package com.zhy.qianyan.shorthand.bean;

import com.zhy.qianyan.shorthand.MainApplication;
import com.zhy.qianyan.shorthand.manager.AppToken;
import com.zhy.qianyan.shorthand.utils.SPUtils;
import com.zhy.qianyan.shorthand.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private static UserInfo userInfo;
    private String nickname = "";
    private String avatar = "";
    private int userId;
    private int lvl;
    private int vip;
    private int sex;
    private int suffix_lvl;
    private int ifGuard;
    private int clubId;


    /**
     * This object's own fields stay at their defaults; it still answers correctly because every
     * getter reads the static userInfo that the inner constructor has just set.
     */
    public UserInfo() {
        String cacheInfo = SPUtils.getString(MainApplication.mContext, "UserInfo");
        // the parsed instance registers itself as the shared userInfo
        new UserInfo(cacheInfo);
    }

    /**
     * Each key is read only if present, so a partial JSON leaves the other fields at their
     * defaults; a parse error is printed and skipped rather than thrown.
     */
    public UserInfo(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            if (jsonObject.has("user_id")) {
                this.userId = jsonObject.getInt("user_id");
            }
            if (jsonObject.has("nickname")) {
                this.nickname = jsonObject.getString("nickname");
            }
            if (jsonObject.has("avtar")) {
                this.avatar = jsonObject.getString("avtar");
            }

            if (jsonObject.has("lvl")) {
                this.lvl = jsonObject.getInt("lvl");
            }

            if (jsonObject.has("vip")) {
                this.vip = jsonObject.getInt("vip");
            }

            if (jsonObject.has("sex")) {
                this.sex = jsonObject.getInt("sex");
            }

            if (jsonObject.has("suffix_lvl")) {
                this.suffix_lvl = jsonObject.getInt("suffix_lvl");
            }

            if (jsonObject.has("ifGuard")) {
                this.ifGuard = jsonObject.getInt("ifGuard");
            }
            readClubId(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the try block, so even an unparsable string registers this object as the
        // shared instance and gets saved again.
        userInfo = this;
        save(jsonData);
    }

    /**
     * The club entry is read as a string and parsed again; e.g. club {"club_id":7} gives clubId 7,
     * while an empty string or a missing club_id leaves clubId at 0.
     */
    private void readClubId(JSONObject jsonObject) {
        try {
            if (jsonObject.has("club")) {
                String club = jsonObject.getString("club");
                if (StringUtils.isEmpty(club)) return;
                JSONObject jsonClub = new JSONObject(club);
                if (jsonClub.has("club_id")) this.clubId = jsonClub.getInt("club_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void save(String jsonData) {
        SPUtils.put(MainApplication.mContext, "UserInfo", jsonData);
    }

    /**
     * Never returns null: with no shared instance it rebuilds one from the saved string.
     */
    public static UserInfo getUserInfo() {
        if (userInfo == null) {
            return new UserInfo();
        }
        return userInfo;
    }

    /**
     * Clears in memory and on disk; the next getUserInfo reparses the empty saved string and so
     * yields default values.
     */
    public static void clearUserInfo() {
        AppToken.INSTANCE.clear();
        userInfo = null;
        SPUtils.put(MainApplication.mContext, "UserInfo", "");
    }

    public String getNickname() {
        if (userInfo == null) return "";
        return userInfo.nickname;
    }

    public String getAvatar() {
        if (userInfo == null) return "";
        return userInfo.avatar;
    }

    public int getUserId() {
        if (userInfo == null) return 0;
        return userInfo.userId;
    }

    public int getLvl() {
        if (userInfo == null) return 0;
        return userInfo.lvl;
    }

    public int getVip() {
        if (userInfo == null) return 0;
        return userInfo.vip;
    }

    /**
     * Changes only the in-memory copy; the saved JSON is not rewritten, so a later reload from
     * storage returns the old vip value.
     */
    public void setVip(int vip) {
        if (userInfo != null) userInfo.vip = vip;
    }

    public int getSex() {
        if (userInfo == null) return 0;
        return userInfo.sex;
    }

    public int getSuffixLvl() {
        if (userInfo == null) return 0;
        return userInfo.suffix_lvl;
    }

    public void setSex(int sex) {
        if (userInfo != null) userInfo.sex = sex;
    }

    public boolean isGuard() {
        if (userInfo == null) return false;
        return userInfo.ifGuard == 1;
    }

    public int getClubId() {
        if (userInfo == null) return 0;
        return userInfo.clubId;
    }
}
