/*
 * Wraps the reply to an app update check, where a missing result object means there is no newer
 * version. Each getter checks hasNewVersion first and returns a default instead of reading through
 * null. The push title and content are read whether or not there is a result.
 */
package com.zhy.qianyan.shorthand.bean;

public class UpdateAppBean extends BaseApiBean {

    private UpdateInfo result;
    private String pushTitle;
    private String pushContent;

    public String getPushTitle() {
        return pushTitle;
    }

    public String getPushContent() {
        return pushContent;
    }

    public boolean hasNewVersion() {
        return result != null;
    }

    public String getUrl() {
        if (!hasNewVersion()) return "";
        return result.fileUrl;
    }

    public boolean isForceUpdate() {
        if (!hasNewVersion()) return false;
        return result.isForce;
    }

    public String getTitle() {
        if (!hasNewVersion()) return "";
        return result.title;
    }

    public String getContent() {
        if (!hasNewVersion()) return "";
        return result.content;
    }

    public String getChannel() {
        if (!hasNewVersion()) return "";
        return result.channel;
    }

    /**
     * Returns -1 when there is no result, while the size getter returns 0 and the string getters
     * return an empty string.
     */
    public int getNewVersionCode() {
        if (!hasNewVersion()) return -1;
        return result.versionCode;
    }

    public String getNewVersionName() {
        if (!hasNewVersion()) return "";
        return result.versionName;
    }

    public long getNewVersionSize() {
        if (!hasNewVersion()) return 0;
        return result.fileSize;
    }

    /**
     * It has no setters, so its fields are read only through the outer class's getters.
     */
    class UpdateInfo {
        private String channel; //渠道号
        private String title; //标题
        private String content; //内容
        private boolean isForce; //是否强制升级
        private int versionCode;
        private String versionName;
        private long fileSize;
        private String fileUrl;
    }
}
