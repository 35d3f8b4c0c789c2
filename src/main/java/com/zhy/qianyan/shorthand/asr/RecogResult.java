/*
 * Parses one recognition event's JSON into fields once, then answers questions about it through
 * the getters and the has/is checks. parseJson does not throw on malformed JSON. It prints the
 * exception and returns whatever was filled in before the failure.
 */
package com.zhy.qianyan.shorthand.asr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 识别结果：解析 asr.partial / asr.finish 事件的 json 参数
 */
public class RecogResult {
    private static final int ERROR_NONE = 0;

    private String origalJson;
    private String[] resultsRecognition;
    private String origalResult;
    private String sn;
    private String desc;
    private String resultType;
    /**
     * The -1 value stays only when the JSON cannot be parsed at all, so hasError then reports
     * true.
     */
    private int error = -1;
    private int subError = -1;

    public static RecogResult parseJson(String jsonStr) {
        RecogResult result = new RecogResult();
        result.origalJson = jsonStr;
        try {
            JSONObject json = new JSONObject(jsonStr);
            // optInt gives 0 for a missing key, so JSON without "error" counts as success. For
            // example, {"result_type":"final_result"} gives hasError false and isFinalResult true.
            result.error = json.optInt("error");
            result.subError = json.optInt("sub_error");
            result.desc = json.optString("desc");
            result.resultType = json.optString("result_type");
            result.sn = json.optString("sn");
            // Text results are read only on success. For a nonzero error, resultsRecognition and
            // origalResult stay null.
            if (result.error == ERROR_NONE) {
                result.origalResult = json.optString("origin_result");
                JSONArray arr = json.optJSONArray("results_recognition");
                // A missing or non-array "results_recognition" leaves resultsRecognition null
                // rather than empty, so callers must check for null before reading its length.
                if (arr != null) {
                    int size = arr.length();
                    result.resultsRecognition = new String[size];
                    for (int i = 0; i < size; i++) {
                        result.resultsRecognition[i] = arr.getString(i);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean hasError() {
        return error != ERROR_NONE;
    }

    public boolean isFinalResult() {
        return "final_result".equals(resultType);
    }

    public boolean isPartialResult() {
        return "partial_result".equals(resultType);
    }

    public boolean isNluResult() {
        return "nlu_result".equals(resultType);
    }

    public String getOrigalJson() {
        return origalJson;
    }

    public String[] getResultsRecognition() {
        return resultsRecognition;
    }

    public String getOrigalResult() {
        return origalResult;
    }

    public String getSn() {
        return sn;
    }

    public String getDesc() {
        return desc;
    }

    public int getError() {
        return error;
    }

    public int getSubError() {
        return subError;
    }
}
