/*
 * Pairs the local and remote paths of one attached file, and from them derives sync status, an
 * upload suffix and, for audio, a duration. An audio path ends in "pcm?" followed by digits. The
 * setters split that tail off: the digits go to the duration, the bare path goes to the real-path
 * fields, and the stored path keeps the full form. Once the object is marked as audio, a later
 * path without the tail gets the stored duration added back. The sync checks only test which side
 * is empty.
 */
package com.zhy.qianyan.shorthand.greendao;

import com.zhy.qianyan.shorthand.utils.StringUtils;

import java.util.regex.Pattern;

public class FilePath
{
    private String mLocalPath = "";
    private String mRemotePath = "";
    private String mUploadSuffix = "";
    private String mRealLocalPath = "";
    private String mRealRemotePath = "";
    private String mAppointFileName; // sqlite 不会序列化/反序列化
    private boolean mIsAudioFile = false;
    private String mAudioDuration = "";
    public FilePath(String localPath, String remotePath){
        setLocalPath(localPath);
        setRemotePath(remotePath);
    }
    public String getLocalPath(){
        return this.mLocalPath;
    }
    /**
     * Counts as synced whenever a remote path exists, with or without a local copy.
     */
    public boolean isFileSynced(){
        return !StringUtils.isEmpty(this.mRemotePath);
    }
    /**
     * Upload is needed only when the local side alone is set, and download only when the remote
     * side alone is set. Both set or both empty needs neither.
     */
    public boolean isFileNeedUpload(){
        return StringUtils.isEmpty(this.mRemotePath) && !StringUtils.isEmpty(this.mLocalPath);
    }
    public boolean isFileNeedDownload(){
        return !StringUtils.isEmpty(this.mRemotePath) && StringUtils.isEmpty(this.mLocalPath);
    }
    public void setLocalPath(String localPath){
        this.mLocalPath = localPath;
        this.mRealLocalPath = localPath.replace("file://", "");
        if(Pattern.matches("(.*)?(.pcm\\?)[0-9]+", localPath)){
            this.mIsAudioFile = true;
            this.mUploadSuffix = "pcm";
            this.mAudioDuration = localPath.substring(localPath.lastIndexOf('?') + 1);
            this.mRealLocalPath = this.mRealLocalPath.substring(0, this.mRealLocalPath.lastIndexOf('?'));
        }else{
            // mLocalPath keeps the "?duration" form here, while mRealLocalPath stays bare.
            if(this.mIsAudioFile && !StringUtils.isEmpty(localPath)){
                this.mLocalPath = localPath + '?' + this.mAudioDuration;
            }
            // Takes the text after the last '.', lower-cased; if there is no '.', the whole path
            // is used. gif and webp upload as gif, and every other suffix uploads as jpg.
            String suffix = this.mRealLocalPath.substring(this.mRealLocalPath.lastIndexOf('.') + 1).toLowerCase();
            if("gif".equals(suffix) || "webp".equals(suffix)){
                this.mUploadSuffix = "gif";
            }else{
                this.mUploadSuffix = "jpg";
            }
        }
    }
    public void setRemotePath(String remotePath){
        this.mRemotePath = remotePath;
        if(Pattern.matches("(.*)?(.pcm\\?)[0-9]+", remotePath)){
            this.mIsAudioFile = true;
            this.mUploadSuffix = "pcm";
            this.mAudioDuration = remotePath.substring(remotePath.lastIndexOf('?') + 1);
            this.mRealRemotePath = remotePath.substring(0, remotePath.lastIndexOf('?'));
        }else{
            this.mRealRemotePath = remotePath;
            if(this.mIsAudioFile && !StringUtils.isEmpty(remotePath)){
                this.mRemotePath = remotePath + '?' + this.mAudioDuration;
            }
        }
    }
    public String getRemotePath(){
        return this.mRemotePath;
    }
    /**
     * Only the local path, including any audio tail, decides equality, so two objects whose remote
     * paths differ can still be equal.
     */
    @Override
    public boolean equals(Object o){
        if (o instanceof FilePath) {
            FilePath cAnother = (FilePath) o;
            return mLocalPath.equals(cAnother.mLocalPath);
        } else {
            return false;
        }
    }
    public String getDownloadFilename(){
        if(!StringUtils.isEmpty(this.mAppointFileName)){
            return this.mAppointFileName;
        }
        return this.mRemotePath.substring(this.mRemotePath.lastIndexOf('/')+1);
    }
    public void setAppointLocalFileName(String appoint){
        this.mAppointFileName = appoint;
    }
    public String getUploadSuffix(){
        return this.mUploadSuffix;
    }
    public String getLocalFileRealPath(){
        return this.mRealLocalPath;
    }
    public String getRemoteFileRealPath(){
        return this.mRealRemotePath;
    }
    public boolean isAudioFile(){
        return mIsAudioFile;
    }
    public String getAudioDuration(){
        return mAudioDuration;
    }
    /**
     * Only the jpg suffix qualifies, so gif, webp and pcm files are never watermarkable.
     */
    public boolean isFileWaterMarkable(){
        return "jpg".equals(this.mUploadSuffix);
    }
}
