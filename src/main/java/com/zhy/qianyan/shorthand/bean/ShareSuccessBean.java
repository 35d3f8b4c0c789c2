/*
 * Carries the result of a share request: an upgrade flag, the new rank, level and growth value,
 * and a share icon string, each behind a plain getter and setter. Extending BaseApiBean and
 * implementing Serializable lets it be handled wherever those types are accepted.
 */
package com.zhy.qianyan.shorthand.bean;

import java.io.Serializable;

public class ShareSuccessBean extends BaseApiBean implements Serializable {

    /**
     * 是否升级（0否1是）
     */
    private int lvl_up;
    /**
     * 排名
     */
    private int ranks;
    /**
     * 等级
     */
    private int new_lvl;
    /**
     * 成长值
     */
    private int new_growup;
    /**
     * 分享图标
     */
    private String share_icon;

    /**
     * Returns the raw int rather than a boolean, so callers compare it with 1; a bean that is
     * never filled reads 0, the same as no upgrade.
     */
    public int getLvl_up() {
        return lvl_up;
    }

    public void setLvl_up(int lvl_up) {
        this.lvl_up = lvl_up;
    }

    public int getRanks() {
        return ranks;
    }

    public void setRanks(int ranks) {
        this.ranks = ranks;
    }

    public int getNew_lvl() {
        return new_lvl;
    }

    public void setNew_lvl(int new_lvl) {
        this.new_lvl = new_lvl;
    }

    public int getNew_growup() {
        return new_growup;
    }

    public void setNew_growup(int new_growup) {
        this.new_growup = new_growup;
    }

    public String getShare_icon() {
        return share_icon;
    }

    public void setShare_icon(String share_icon) {
        this.share_icon = share_icon;
    }
}
