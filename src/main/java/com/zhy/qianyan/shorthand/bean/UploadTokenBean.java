/*
 * Models the reply that permits file uploads: a base URL for uploading, a base domain for access,
 * and details for each file, including the signed request headers to send. Gson maps the JSON keys
 * through the SerializedName annotations. A file's upload and access URLs are built by adding its
 * upload name to one of the two bases, and isOk checks the reply code.
 */
package com.zhy.qianyan.shorthand.bean;

import com.google.gson.annotations.SerializedName;
import com.zhy.qianyan.shorthand.utils.StringUtils;

import java.io.File;
import java.util.List;

public class UploadTokenBean extends BaseApiBean {

    @SerializedName("api_url")
    public String apiUrl;

    @SerializedName("api_domain")
    public String apiDomain;

    @SerializedName("api_type")
    public int apiType;

    @SerializedName("files")
    public List<FileUploadInfo> fileInfoList;

    public class FileUploadInfo {

        @SerializedName("file_url")
        String fileUrl;

        @SerializedName("upload_name")
        String uploadName;

        @SerializedName("file_suffix")
        String fileSuffix;

        @SerializedName("headers")
        HWAuthorization headers;

        /**
         * fileUrl is read as a local path, and null is returned when it is empty.
         */
        public File getLocalFile() {
            if (!StringUtils.isEmpty(fileUrl)) {
                return new File(fileUrl);
            } else {
                return null;
            }
        }

        public String getFileMediaType() {
            // The header getters return an empty string when the reply had no headers object.
            return headers != null ? headers.contentType : "";
        }

        public String getFileAuthorization() {
            return headers != null ? headers.authorization : "";
        }

        public String getFileUploadDate() {
            return headers != null ? headers.date : "";
        }
    }

    public class HWAuthorization {

        @SerializedName("Content-Type")
        String contentType;

        @SerializedName("Authorization")
        String authorization;

        @SerializedName("Date")
        String date;
    }

    public String getFileAccessUrl(FileUploadInfo info) {
        // Plain joining with no separator added, so the base must already end where the name
        // starts: "base/" plus "a.jpg" gives "base/a.jpg".
        return apiDomain + info.uploadName;
    }

    public String getFileUploadUrl(FileUploadInfo info) {
        return apiUrl + info.uploadName;
    }


    public boolean isOk() {
        return getReturn_code() == 1;
    }

}
