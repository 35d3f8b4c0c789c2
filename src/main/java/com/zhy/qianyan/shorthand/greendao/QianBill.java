/*
 * Plain data holder for one bill row. It carries a string id, text content, pay-type and bill-type
 * codes, an amount as a long, the bill time with two date strings kept beside it, create and push
 * times, and a sync state. The state takes one of the four constants. Apart from field defaults,
 * nothing here validates or derives values: the full constructor and the setters assign exactly
 * what they are given.
 */
package com.zhy.qianyan.shorthand.greendao;

public class QianBill {

    //账单状态：0-已经同步 1-未同步 2-已经同步但是修改过 3-已同步但是已经删除
    public static final int QBILL_STATE_SYNCED = 0;
    public static final int QBILL_STATE_UNSYNC_LOCAL = 1;
    public static final int QBILL_STATE_SYNCED_MODIFY = 2;
    public static final int QBILL_STATE_SYNCED_DELETED = 3;

    /**
     * String fields start as empty strings, so a bill made with the no-arg constructor returns no
     * null from its string getters. The setters and the full constructor will still store null if
     * they are given it.
     */
    private String bill_id = ""; // id
    private String content = ""; // 内容
    private int pay_type; // 支出或者收入
    private int bill_type; // 账单类型
    private long amount; // 金额
    private long bill_time; // 账单时间
    private String bill_time_year_month = ""; // 月份
    private String bill_time_year_month_day = ""; // day
    private long create_time; // 创建时间
    private long push_time; // 变更时间
    /**
     * Meant to hold one of the QBILL_STATE_* values above.
     */
    private int bill_state; // 同步状态

    /**
     * Numeric fields start at 0, so a new bill's bill_state equals QBILL_STATE_SYNCED until it is
     * set.
     */
    public QianBill(){}

    /**
     * Assigns every field exactly as passed, with no checks or defaults; null strings replace the
     * empty-string defaults.
     */
    public QianBill(String bill_id, String content, int pay_type, int bill_type, long amount, long bill_time,
                    String bill_time_year_month, String bill_time_year_month_day, long create_time, long push_time,
                    int bill_state){
        this.bill_id = bill_id;
        this.content = content;
        this.pay_type = pay_type;
        this.bill_type = bill_type;
        this.amount = amount;
        this.bill_time = bill_time;
        this.bill_time_year_month = bill_time_year_month;
        this.bill_time_year_month_day = bill_time_year_month_day;
        this.create_time = create_time;
        this.push_time = push_time;
        this.bill_state = bill_state;
    }

    public String getBill_id() {
        return bill_id;
    }

    public void setBill_id(String bill_id) {
        this.bill_id = bill_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public int getBill_type() {
        return bill_type;
    }

    public void setBill_type(int bill_type) {
        this.bill_type = bill_type;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getBill_time() {
        return bill_time;
    }

    /**
     * Changing bill_time leaves bill_time_year_month and bill_time_year_month_day untouched, so
     * callers must update those two strings themselves to keep them consistent.
     */
    public void setBill_time(long bill_time) {
        this.bill_time = bill_time;
    }

    public String getBill_time_year_month() {
        return bill_time_year_month;
    }

    public void setBill_time_year_month(String bill_time_year_month) {
        this.bill_time_year_month = bill_time_year_month;
    }

    public String getBill_time_year_month_day() {
        return bill_time_year_month_day;
    }

    public void setBill_time_year_month_day(String bill_time_year_month_day) {
        this.bill_time_year_month_day = bill_time_year_month_day;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getPush_time() {
        return push_time;
    }

    public void setPush_time(long push_time) {
        this.push_time = push_time;
    }

    public int getBill_state() {
        return bill_state;
    }

    /**
     * Accepts any int; a value outside 0 to 3 is stored unchanged and matches none of the state
     * constants.
     */
    public void setBill_state(int bill_state) {
        this.bill_state = bill_state;
    }
}
