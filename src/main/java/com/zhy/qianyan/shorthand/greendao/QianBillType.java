/*
 * Holds one bill type: its id, name, icon url and icon resource, a show flag, a sort order, a
 * creation time and a background color. QianBillTypeDao reads and writes these fields through the
 * getters and setters. The selected flag has no column and no constructor parameter, so it exists
 * only in memory, and every instance loaded from the database starts unselected.
 */
package com.zhy.qianyan.shorthand.greendao;

public class QianBillType {
    /**
     * This flag is not persisted, so changing it and saving the object leaves the database row
     * unchanged.
     */
    private boolean isSelected = false;

    private String typeId;
    private String type_name;
    private String icon_url;
    private int icon_res;
    private int if_show;
    private int sort;
    private String create_time;
    private String back_color;

    //建表fields
    public QianBillType(String typeId,
                        String type_name,
                        String icon_url,
                        int icon_res,
                        int if_show,
                        int sort,
                        String create_time,
                        String back_color) {
        // The parameter order matches the column order that QianBillTypeDao.readEntity passes in,
        // from typeId at position 0 to back_color at position 7.
        this.typeId = typeId;
        this.type_name = type_name;
        this.icon_url = icon_url;
        this.icon_res = icon_res;
        this.if_show = if_show;
        this.sort = sort;
        this.create_time = create_time;
        this.back_color = back_color;
    }

    /**
     * Leaves every String null and every int 0. Such an instance has no key until setTypeId is
     * called, so the DAO's hasKey reports false.
     */
    public QianBillType() {
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public int getIcon_res() {
        return icon_res;
    }

    public void setIcon_res(int icon_res) {
        this.icon_res = icon_res;
    }

    public int getIf_show() {
        return if_show;
    }

    public void setIf_show(int if_show) {
        this.if_show = if_show;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getBack_color() {
        return back_color;
    }

    public void setBack_color(String back_color) {
        this.back_color = back_color;
    }
}
