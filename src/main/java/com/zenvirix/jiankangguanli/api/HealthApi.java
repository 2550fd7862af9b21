/*
 * Builds the health requests: home info, motion and sleep uploads and lists, heart-rate and
 * blood-pressure curves, blood-pressure tests, the health ranking and the version lookup. Most
 * methods just copy their arguments into a new map. editUserSleepInfo is different: it first
 * reduces the raw device records to deep and shallow sleep counts and sends only those counts.
 * Every method returns ApiClient's text, where "" means a network failure.
 */
package com.zenvirix.jiankangguanli.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each method fills a form parameter map and passes it with an endpoint path to ApiClient.request,
 * returning the response text unchanged.
 */
public class HealthApi {

    /**
     * Sends only user_id, and the answer is passed back unparsed.
     */
    public static String getUserHomeInfo(String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        return ApiClient.request("user/userhomeinfo", params);
    }

    /**
     * 修改运动信息
     */
    public static String editUserMotionInfo(String userId, String motionDistance, String calorie, String totalMovement, String stepNumber, String updateTime) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("motion_distance", motionDistance);
        params.put("calorie", calorie);
        params.put("total_movement", totalMovement);
        params.put("step_number", stepNumber);
        // All motion values go as text exactly as given, with no check of range or format.
        params.put("update_time", updateTime);
        return ApiClient.request("health/editusermotioninfo", params);
    }

    /**
     * 运动列表
     */
    public static String getUserMotionList(String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("page", "1");
        // Page 1 with a page size of Integer.MAX_VALUE, sent as the text "2147483647", asks for
        // the whole list in one response. The same pattern is used by the other list calls.
        params.put("page_size", Integer.MAX_VALUE + "");
        return ApiClient.request("msguserrelation/usermotionlist", params);
    }

    /**
     * 修改运动目标
     */
    public static String editMovingTarget(String userId, String movingTarget) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("moving_target", movingTarget);
        return ApiClient.request("user/editmovingtarget", params);
    }

    /**
     * 睡眠列表
     */
    public static String getUserSleepList(String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("page", "1");
        params.put("page_size", Integer.MAX_VALUE + "");
        return ApiClient.request("health/usersleeplist", params);
    }

    /**
     * 心率曲线列表
     */
    public static String getHeartRateList(String userId, String choiceTime) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("page", "1");
        params.put("page_size", Integer.MAX_VALUE + "");
        // choice_time is passed as given, alongside the whole-list page settings.
        params.put("choice_time", choiceTime);
        return ApiClient.request("health/heartratelist", params);
    }

    /**
     * 血压曲线列表
     */
    public static String getBloodPressureList(String userId, String choiceTime) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("page", "1");
        params.put("page_size", Integer.MAX_VALUE + "");
        params.put("choice_time", choiceTime);
        return ApiClient.request("health/bloodpressurelist", params);
    }

    /**
     * 修改睡眠信息
     * <p>
     * sleep_times	总睡眠次数
     * deep_sleep_times	深度睡眠次数
     * shallow_sleep_times	浅度睡眠次数
     */
    public static String editUserSleepInfo(String userId, String updateTime, List<byte[]> list2, List<byte[]> list3) {
        // Byte values 1 to 59 count as deep sleep and 60 to 119 as shallow sleep. Values of 0 and
        // 120 to 255 are not counted.
        int DEEP_SLEEP_VALUE = 60; //深度睡眠标准
        int LOW_SLEEP_VALUE = 120; //浅度睡眠标准

        // Starts at 0 and is only set after the loop, as the sum of the other two counters.
        int sleepTime = 0;
        int topSleep = 0;
        int lowSleep = 0;

        // 共96条记录
        for (int j = 0; j < 96; j++) {
            byte[] items = null;
            // The first 48 records come from list2, so list2 must hold at least 48 entries.
            if (j < 48) {
                items = list2.get(j);
            } else {
                items = list3.get(j);
            }
            // 不包含睡眠的条目
            if (0xff != (items[6] & 0xff)) {
                continue;
            }
            // 睡眠数据在索引7到15的元素中
            for (int i = 7; i <= 15; i++) {
                // The same masking applies here: a raw byte of -100 becomes 156, which falls
                // outside both ranges and is ignored.
                int sleep = (items[i] & 0xff);
                if (sleep > 0 && sleep < DEEP_SLEEP_VALUE) {
                    // 深度睡眠
                    // 最后一个记录点，只按一次计数
                    if (i == 15) {
                        // Points 7 to 14 add 2 each and point 15 adds 1. So a record whose nine
                        // points are all 30 adds 8 times 2 plus 1, which is 17, to the deep count.
                        topSleep++;
                    } else {
                        topSleep += 2;
                    }
                } else if (sleep >= DEEP_SLEEP_VALUE && sleep < LOW_SLEEP_VALUE) {
                    // 浅睡眠
                    // 最后一个记录点，只按一次计数
                    if (i == 15) {
                        // The shallow count follows the same rule: points 7 and 8 at 80 plus point
                        // 15 at 80 add 2 + 2 + 1 = 5.
                        lowSleep++;
                    } else {
                        lowSleep += 2;
                    }
                }
            }
        }

        // The total is always deep plus shallow. For example, 17 deep and 5 shallow sends
        // sleep_times "22".
        sleepTime = topSleep + lowSleep;

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("update_time", updateTime);
        params.put("sleep_times", sleepTime + "");
        params.put("deep_sleep_times", topSleep + "");
        // The three counts are sent as decimal text; the raw records themselves are never sent.
        params.put("shallow_sleep_times", lowSleep + "");

        return ApiClient.request("health/editusersleepinfo", params);
    }

    /**
     * 血压检测
     */
    public static String testBloodPressure(String userId, String testType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        // test_type is passed as given, and the request carries no measured values.
        params.put("test_type", testType);
        return ApiClient.request("health/testbloodpressure", params);
    }

    /**
     * 添加血压曲线
     */
    public static String addBloodPressure(String userId, String testType, String testValue, String testBigValue, String testTime) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("test_type", testType);
        params.put("test_value", testValue);
        params.put("test_big_value", testBigValue);
        params.put("test_time", testTime);
        // Both test values and the time are sent exactly as given, with no conversion.
        return ApiClient.request("health/bloodpressureadd", params);
    }

    /**
     * 健康值排行榜
     */
    public static String getHealthList(String userId, String type, int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("type", type);
        params.put("page", page + "");
        // The page size here is the literal "30", the same value the other request classes keep in
        // PAGE_SIZE.
        params.put("page_size", "30");
        return ApiClient.request("health/healthranklist", params);
    }

    /**
     * 版本信息
     */
    public static String getEditionInfo(String editionNum) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("edition_num", editionNum);
        // edition_num is the only field, and the answer is returned as text for the caller to
        // parse.
        return ApiClient.request("system/editioninfo", params);
    }
}
