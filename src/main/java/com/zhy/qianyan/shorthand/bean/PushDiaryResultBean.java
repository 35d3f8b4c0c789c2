/*
 * Carries the server's reply to a diary upload: the stored diary's fields, named as in a pulled
 * record, with no conversion into a local note.
 */
package com.zhy.qianyan.shorthand.bean;

import java.util.List;

public class PushDiaryResultBean extends BaseApiBean {
    public PushReturnDiary diaryInfo;

    public class PushReturnDiary {
        public String sd_id;
        public String create_time; // 实际发布时间
        public int feel; //心情
        public String feelcolor; //颜色字符串
        public int feelmood; //表情
        public int weather;  //天气
        public String content; //内容
        public String address; //地址
        public List<String> imgs;
        public String audio;
        public String md5;
        public String push_time; //改动时间
    }
}
