/*
 * Holds one page of a diary pull reply: the server's diary records, a sync time and ids to delete.
 * getQianNoteList turns each record into a QianNote once and then reuses that list, while
 * isLoadingEnd tells callers whether another page should be pulled. A second list, filled only
 * through addCachedDiary, is kept apart from the converted records.
 */
package com.zhy.qianyan.shorthand.bean;

import com.zhy.qianyan.shorthand.greendao.FilePath;
import com.zhy.qianyan.shorthand.greendao.QianNote;
import com.zhy.qianyan.shorthand.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PullDiaryResultBean extends BaseApiBean {
    public List<PullReturnDiary> dataList;
    public long sync_time;
    public List<String> delList; //需要删除的日记

    /**
     * Built lazily by getQianNoteList; transient keeps both lists out of serialization.
     */
    private transient List<QianNote> mDiaryList = null;
    private transient List<QianNote> mCachedDiaryList = new ArrayList<>();

    /**
     * A page with fewer than 10 records, or no list at all, is taken as the last one: 7 records
     * gives true, while exactly 10 gives false, so another pull follows.
     */
    public boolean isLoadingEnd() {
        return dataList == null || dataList.size() < 10;
    }

    public List<QianNote> getQianNoteList() {
        // After the first call the same list is returned, so later changes to dataList are not
        // seen.
        if (mDiaryList != null) return mDiaryList;
        mDiaryList = new ArrayList<>();
        if (this.dataList != null) {
            for (PullReturnDiary returnDiary : this.dataList) {
                QianNote note = returnDiary.toQianNote();
                mDiaryList.add(note);
            }
        }
        return mDiaryList;
    }

    public void addCachedDiary(QianNote note) {
        mCachedDiaryList.add(note);
    }

    public List<QianNote> getCachedDiary() {
        return mCachedDiaryList;
    }

    public int getDiaryNum() {
        if (StringUtils.isEmpty(dataList)) return 0;
        return dataList.size();
    }

    public class PullReturnDiary {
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


        public QianNote toQianNote() {
            QianNote note = new QianNote();
            note.setSd_id(sd_id);
            note.setContent(content);
            note.setFeel(feel);
            note.setFeelcolor(feelcolor);
            note.setFeelmood(feelmood);
            note.setAddress(address);
            note.setWeather(weather);
            note.setMd5(md5);
            note.setCreate_time(create_time);
            note.setPush_time(push_time);
            note.setDiarySynced();

            // Empty image paths are dropped, and the note always gets a list, which is empty when
            // imgs is null.
            List<FilePath> imgList = new ArrayList<>();
            if (imgs != null) {
                for (String path : imgs) {
                    if (!StringUtils.isEmpty(path)) {
                        FilePath filePath = new FilePath("", path);
                        imgList.add(filePath);
                    }
                }
            }
            note.setImg_path(imgList);

            // Audio gives at most one FilePath, and a missing audio string leaves an empty list
            // rather than null.
            List<FilePath> audioList = new ArrayList<>();
            if (!StringUtils.isEmpty(audio)) {
                FilePath filePath = new FilePath("", audio);
                audioList.add(filePath);
            }
            note.setAudio_path(audioList);

            return note;
        }

    }

}
