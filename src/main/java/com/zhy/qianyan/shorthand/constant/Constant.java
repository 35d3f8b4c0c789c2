/*
 * Shared constants: owner codes for uploaded files, the reward-video callback values and a local
 * fallback list of bill types.
 */
package com.zhy.qianyan.shorthand.constant;

import com.zhy.qianyan.shorthand.R;
import com.zhy.qianyan.shorthand.bill.bean.BillTypeBean;
import com.zhy.qianyan.shorthand.utils.EncryptUtil;

/**
 * 常量
 */
public class Constant {
    // 上传文件所属：日记 / 其他
    public static final int FILE_BELONGER_DIARY = 0;
    public static final int FILE_BELONGER_OTHER = 1;
    // 激励视频奖励回调参数
    public static final String REWARD_VIDEO_ID = "YOUR_REWARD_VIDEO_ID";
    /**
     * Computed once when Constant loads, from a fixed prefix and REWARD_VIDEO_ID through
     * EncryptUtil.getSHA256, so changing the id also changes the sign.
     */
    public static final String REWARD_VIDEO_SIGN = EncryptUtil.getSHA256("YOUR_APP_ID:" + REWARD_VIDEO_ID);

    // 本地默认的账单类型（未拉取到服务端类型时使用）
    public static final BillTypeBean[] DEFAULT_BILL_TYPE = {
            new BillTypeBean(1, R.drawable.ic_classification_other, 1, "餐饮", "#FF9F43"),
            new BillTypeBean(2, R.drawable.ic_classification_other, 2, "购物", "#FF6B81"),
            new BillTypeBean(3, R.drawable.ic_classification_other, 3, "交通", "#48DBFB"),
            new BillTypeBean(4, R.drawable.ic_classification_other, 4, "日用", "#1DD1A1"),
            new BillTypeBean(5, R.drawable.ic_classification_other, 5, "娱乐", "#A29BFE"),
            new BillTypeBean(6, R.drawable.ic_classification_other, 6, "其他", "#8395A7"),
    };
}
