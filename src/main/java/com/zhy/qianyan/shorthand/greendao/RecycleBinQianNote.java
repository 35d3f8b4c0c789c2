/*
 * Holds one diary that has been moved to the recycle bin: its content fields, the original diary
 * id and the time it was deleted. RecycleBinQianNoteDao reads and writes it column by column. The
 * twelve-argument constructor and the setters take values in the table's column order. The two
 * FilePath lists are stored in the database as single TEXT values through FilePathListConverter.
 */
package com.zhy.qianyan.shorthand.greendao;

import java.util.ArrayList;
import java.util.List;

/**
 * 回收站中的日记实体
 * A deleted QianNote kept for later restore or permanent deletion. It holds the note's content
 * fields plus its original sd_id (diaryId) and the time it was moved to the bin (deleteTime).
 */
public class RecycleBinQianNote {

    /**
     * Auto-increment row id. Null until inserted; the DAO fills it in from the new row id.
     */
    private Long id;

    /**
     * Defaults to an empty string, but loading a row whose DIARY_ID column is NULL sets this to
     * null, so a loaded entity may hold null here and in the other String fields.
     */
    private String diaryId = ""; //原日记id (QianNote.sd_id)
    private String content = ""; //日记内容
    /**
     * The getter and setter hand out and replace this same list object. The DAO stores the list as
     * one converted TEXT value, and a NULL column comes back as null rather than an empty list.
     */
    private List<FilePath> img_path = new ArrayList<>(); //日记图片地址
    /**
     * The int fields feel, feelmood and weather are 0 until set. Their columns are NOT NULL, and
     * the DAO binds them unconditionally.
     */
    private int feel; //日记截获的天气id
    private String feelcolor = ""; //日记截获的天气颜色
    private int feelmood; //日记截获天气的心情id
    private String address = ""; //日记地址
    private int weather; //日记手动选择的天气
    private List<FilePath> audio_path = new ArrayList<>(); //日记音频地址
    private String create_time = ""; //日记创建时间
    /**
     * Stays 0 unless set, and 0 is then what gets written to the NOT NULL DELETE_TIME column.
     */
    private long deleteTime; //放入回收站的时间（毫秒）

    public RecycleBinQianNote() {
    }

    /**
     * The DAO's readEntity calls this with every NULL column passed as null, which replaces the
     * empty-string and empty-list defaults above.
     */
    public RecycleBinQianNote(Long id, String diaryId, String content, List<FilePath> img_path,
            int feel, String feelcolor, int feelmood, String address, int weather,
            List<FilePath> audio_path, String create_time, long deleteTime) {
        this.id = id;
        this.diaryId = diaryId;
        this.content = content;
        this.img_path = img_path;
        this.feel = feel;
        this.feelcolor = feelcolor;
        this.feelmood = feelmood;
        this.address = address;
        this.weather = weather;
        this.audio_path = audio_path;
        this.create_time = create_time;
        this.deleteTime = deleteTime;
    }

    public Long getId() {
        return id;
    }

    /**
     * The DAO also calls this after an insert, passing the new row id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getDiaryId() {
        return diaryId;
    }

    public void setDiaryId(String diaryId) {
        this.diaryId = diaryId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<FilePath> getImg_path() {
        return img_path;
    }

    public void setImg_path(List<FilePath> img_path) {
        this.img_path = img_path;
    }

    public int getFeel() {
        return feel;
    }

    public void setFeel(int feel) {
        this.feel = feel;
    }

    public String getFeelcolor() {
        return feelcolor;
    }

    public void setFeelcolor(String feelcolor) {
        this.feelcolor = feelcolor;
    }

    public int getFeelmood() {
        return feelmood;
    }

    public void setFeelmood(int feelmood) {
        this.feelmood = feelmood;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getWeather() {
        return weather;
    }

    public void setWeather(int weather) {
        this.weather = weather;
    }

    public List<FilePath> getAudio_path() {
        return audio_path;
    }

    public void setAudio_path(List<FilePath> audio_path) {
        this.audio_path = audio_path;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }
}
