/*
 * Holds a heart rate summary (average, minimum, maximum, advice text, vascular_aging, hrv_index,
 * fatigue_index and a set value) plus a list of HealthyHeartRateModel readings. Every summary
 * value is a String, and this class computes none of them from the list. avg_heartnum,
 * min_heartnum and max_heartnum match the readings only if whoever filled the model made them
 * match. The list is stored and returned by reference, with no copy.
 */
package com.zenvirix.jiankangguanli.model.healthy;

import java.util.ArrayList;

public class HealthyHeartRateInfoModel {
    /**
     * The average, minimum and maximum are text. For example, Integer.parseInt("72") gives 72, but
     * Integer.parseInt throws on null or on a value with a decimal point.
     */
    private String avg_heartnum;
    private String min_heartnum;
    private String max_heartnum;
    private String health_advice;
    private String vascular_aging;
    private String hrv_index;
    private String fatigue_index;
    /**
     * set_value also appears on the blood pressure and sleep info models. Here it is just another
     * String, with no range check.
     */
    private String set_value;
    private ArrayList<HealthyHeartRateModel> heartrate_list;

    public String getAvg_heartnum() {
        return avg_heartnum;
    }

    public void setAvg_heartnum(String avg_heartnum) {
        this.avg_heartnum = avg_heartnum;
    }

    public String getMin_heartnum() {
        return min_heartnum;
    }

    public void setMin_heartnum(String min_heartnum) {
        this.min_heartnum = min_heartnum;
    }

    public String getMax_heartnum() {
        return max_heartnum;
    }

    public void setMax_heartnum(String max_heartnum) {
        this.max_heartnum = max_heartnum;
    }

    public String getHealth_advice() {
        return health_advice;
    }

    public void setHealth_advice(String health_advice) {
        this.health_advice = health_advice;
    }

    public String getVascular_aging() {
        return vascular_aging;
    }

    public void setVascular_aging(String vascular_aging) {
        this.vascular_aging = vascular_aging;
    }

    public String getHrv_index() {
        return hrv_index;
    }

    public void setHrv_index(String hrv_index) {
        this.hrv_index = hrv_index;
    }

    public String getFatigue_index() {
        return fatigue_index;
    }

    public void setFatigue_index(String fatigue_index) {
        this.fatigue_index = fatigue_index;
    }

    public String getSet_value() {
        return set_value;
    }

    public void setSet_value(String set_value) {
        this.set_value = set_value;
    }

    public ArrayList<HealthyHeartRateModel> getHeartrate_list() {
        return heartrate_list;
    }

    public void setHeartrate_list(ArrayList<HealthyHeartRateModel> heartrate_list) {
        this.heartrate_list = heartrate_list;
    }
}
