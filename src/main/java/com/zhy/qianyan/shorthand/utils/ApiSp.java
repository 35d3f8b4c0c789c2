/*
 * Reads interface-related local settings through SPUtils; the one shown here is the current page
 * name, stored under the key current_page.
 */
package com.zhy.qianyan.shorthand.utils;

import android.content.Context;

/**
 * 接口相关的本地设置：当前所在的页面
 */
public class ApiSp {
    private static final String KEY_CURRENT_PAGE = "current_page";

    private final Context mContext;

    public ApiSp(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 当前页面的名字，没有时返回""
     */
    public String getCurrentPage() {
        return SPUtils.getString(mContext, KEY_CURRENT_PAGE, "");
    }
}
