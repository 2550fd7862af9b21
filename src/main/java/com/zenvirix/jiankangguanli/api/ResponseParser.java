/*
 * Reads fields from the backend's JSON answer text. Every method parses the whole string again
 * through toJson, so nothing is cached between calls.
 */
package com.zenvirix.jiankangguanli.api;

import org.json.JSONObject;

/**
 * 解析后台应答：{"code":100,"msg":"...","result":...}
 * <p>
 * 100 is success and 101 no data. An empty or non-JSON answer (ApiClient's network failure) reads
 * as code -1.
 */
public class ResponseParser {

    /**
     * 应答的code，无应答或不是JSON时返回-1
     */
    public static int getResponseCode(String json) {
        JSONObject object = toJson(json);
        if (object == null) {
            return -1;
        }
        // A missing code key also gives -1, the same result as a network failure.
        return object.optInt("code", -1);
    }

    /**
     * 应答中key对应的值，没有时返回""
     */
    public static String getJsonValue(String json, String key) {
        JSONObject object = toJson(json);
        // Non-string values come back in text form through optString, so a number 100 returns
        // "100".
        return object == null ? "" : object.optString(key);
    }

    /**
     * 应答中obj对象内key对应的值，没有时返回""
     */
    public static String getJsonValue(String json, String obj, String key) {
        JSONObject object = toJson(json);
        JSONObject inner = object == null ? null : object.optJSONObject(obj);
        return inner == null ? "" : inner.optString(key);
    }

    static JSONObject toJson(String json) {
        // Empty text is what ApiClient returns on failure, so it maps straight to null without an
        // attempt to parse.
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }
}
