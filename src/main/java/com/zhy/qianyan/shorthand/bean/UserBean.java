/*
 * Holds one user's profile, counters and group or club flags as plain fields, each read and
 * written through a matching getter and setter with no checks. Most flags are ints with coded
 * meanings given in the field comments, and every int field reads 0 until it is set, so an empty
 * bean looks like an unknown-sex, non-vip, normal, non-admin user with zero counts. Only equals
 * and hashCode carry logic, and both rest on user_id alone. The class is Serializable but, unlike
 * ShareSuccessBean, does not extend BaseApiBean.
 */
package com.zhy.qianyan.shorthand.bean;

import java.io.Serializable;

public class UserBean implements Serializable {

    /**
     * 用户id
     */
    private int user_id;
    /**
     * 用户名
     */
    private String account;
    /**
     * 用户密码
     */
    private String passwords;
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 性别 0未知，1男，2女
     */
    private int sex;
    /**
     * 生日
     */
    private String birthday;
    /**
     * 职业
     */
    private String job;
    /**
     * 地区
     */
    private String addr;
    /**
     * 签名
     */
    private String sign;
    /**
     * 标签
     */
    private String tags;
    /**
     * 头像
     */
    private String avtar;
    /**
     * 头像byte64
     */
    private String avtar_byte;
    /**
     * 等级
     */
    private int lvl;
    /**
     * vip等级 1：vip  0：非vip
     */
    private int vip;
    /**
     * 成长值
     */
    private int growup;
    /**
     * 创建时间
     */
    private String create_time;
    /**
     * 状态 0正常；1封号
     */
    private int status;
    /**
     * 超级等级
     */
    private int slvl;
    /**
     * 0:非管理员，1:管理员
     */
    private int opadmin_id;
    /**
     * 等级后缀
     */
    private int suffix_lvl;
    /**
     * 星座
     */
    private String constellation;
    /**
     * 年龄
     */
    private int age;
    /**
     * vip过期时间
     */
    private String vip_endtime;
    /**
     * 关注数
     */
    private int focus_num;
    /**
     * 粉丝数
     */
    private int focus_me;
    /**
     * 获取人气
     */
    private int like_num;

    /**
     * 速记片段数
     */
    private int diary_num;
    /**
     * 所有日记数量
     */
    private int all_diary_num;

    /**
     * 已关注的人
     */
    private int my_focus;

    /**
     * The one boolean field; it defaults to false and has no field comment giving a server-side
     * meaning.
     */
    private boolean selected;

    /**
     * No field comment; it stays null until setRemark_name is called.
     */
    private String remark_name;

    /**
     * 用户是否在群里 1在 0不在
     */
    private int is_imgroup_member;
    /**
     * 用户名字
     */
    private String user_name;

    /**
     * 加入俱乐部的状态 未加入0， 已加入1， 创建者2
     */
    private int in_club;


    /**
     * 0 否 1是
     */
    private int ifGuard;

    /**
     * The int fields from here to join_club have no field comments, so their codes are not given
     * in this class; each reads 0 when unset.
     */
    private int activity;

    private int group_admin;

    private int ifPresident;

    private int join_club;

    /**
     * A plain String with no parsing, like create_time and vip_endtime, so any date format is left
     * to callers.
     */
    private String act_time;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getAll_diary_num() {
        return all_diary_num;
    }

    public void setAll_diary_num(int all_diary_num) {
        this.all_diary_num = all_diary_num;
    }

    public String getAvtar() {
        return avtar;
    }

    public void setAvtar(String avtar) {
        this.avtar = avtar;
    }

    /**
     * Per the field comment this holds the avatar as a base64 string, kept apart from the avtar
     * field.
     */
    public String getAvtar_byte() {
        return avtar_byte;
    }

    public void setAvtar_byte(String avtar_byte) {
        this.avtar_byte = avtar_byte;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getDiary_num() {
        return diary_num;
    }

    public void setDiary_num(int diary_num) {
        this.diary_num = diary_num;
    }

    public int getFocus_me() {
        return focus_me;
    }

    public void setFocus_me(int focus_me) {
        this.focus_me = focus_me;
    }

    public int getFocus_num() {
        return focus_num;
    }

    public void setFocus_num(int focus_num) {
        this.focus_num = focus_num;
    }

    public int getGrowup() {
        return growup;
    }

    public void setGrowup(int growup) {
        this.growup = growup;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public int getLvl() {
        return lvl;
    }

    public void setLvl(int lvl) {
        this.lvl = lvl;
    }

    public int getMy_focus() {
        return my_focus;
    }

    public void setMy_focus(int my_focus) {
        this.my_focus = my_focus;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getOpadmin_id() {
        return opadmin_id;
    }

    public void setOpadmin_id(int opadmin_id) {
        this.opadmin_id = opadmin_id;
    }

    /**
     * Returns the stored String exactly as it was set; the bean neither encodes nor clears it.
     */
    public String getPasswords() {
        return passwords;
    }

    public void setPasswords(String passwords) {
        this.passwords = passwords;
    }

    /**
     * Raw code 0, 1 or 2 per the field comment; an unset bean gives 0, which reads as unknown
     * rather than as either sex.
     */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getSlvl() {
        return slvl;
    }

    public void setSlvl(int slvl) {
        this.slvl = slvl;
    }

    /**
     * 0 is both the default and the normal-account code, so a bean whose status was never set
     * cannot be told apart from an active account.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSuffix_lvl() {
        return suffix_lvl;
    }

    public void setSuffix_lvl(int suffix_lvl) {
        this.suffix_lvl = suffix_lvl;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * Compare with 1 for vip; the expiry is a separate String in vip_endtime, and nothing here
     * checks one against the other.
     */
    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getVip_endtime() {
        return vip_endtime;
    }

    public void setVip_endtime(String vip_endtime) {
        this.vip_endtime = vip_endtime;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * selected plays no part in equals or hashCode, so toggling it leaves a bean's matches in
     * lists and sets unchanged.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getRemark_name() {
        return remark_name;
    }

    public void setRemark_name(String remark_name) {
        this.remark_name = remark_name;
    }

    public int getIs_imgroup_member() {
        return is_imgroup_member;
    }

    public void setIs_imgroup_member(int is_imgroup_member) {
        this.is_imgroup_member = is_imgroup_member;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    /**
     * Three states per the field comment (0 not joined, 1 joined, 2 creator), so tests should
     * compare with a value rather than treat any non-zero as joined.
     */
    public int getIn_club() {
        return in_club;
    }

    public void setIn_club(int in_club) {
        this.in_club = in_club;
    }

    public int getIfGuard() {
        return ifGuard;
    }

    public void setIfGuard(int ifGuard) {
        this.ifGuard = ifGuard;
    }

    public int getActivity() {
        return activity;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    public int getGroup_admin() {
        return group_admin;
    }

    public void setGroup_admin(int group_admin) {
        this.group_admin = group_admin;
    }

    public int getIfPresident() {
        return ifPresident;
    }

    public void setIfPresident(int ifPresident) {
        this.ifPresident = ifPresident;
    }

    public int getJoin_club() {
        return join_club;
    }

    public void setJoin_club(int join_club) {
        this.join_club = join_club;
    }

    public String getAct_time() {
        return act_time;
    }

    public void setAct_time(String act_time) {
        this.act_time = act_time;
    }

    /**
     * Equality rests on user_id alone, so two beans with the same id but different nicknames or
     * counts are equal; list operations such as contains, indexOf and remove, and hash sets and
     * maps (hashCode is the id), match users by id.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof UserBean && user_id == ((UserBean)obj).user_id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals: equal ids give equal hashes,
        // e.g. user_id 42 always hashes to 42.
        return user_id;
    }
}
