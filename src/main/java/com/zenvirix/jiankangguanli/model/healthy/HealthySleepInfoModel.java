/*
 * Pairs a set_value string with a list of HealthySleepModel records. The list is null until set,
 * and it is stored and returned by reference without copying.
 */
package com.zenvirix.jiankangguanli.model.healthy;

import java.util.ArrayList;

public class HealthySleepInfoModel {
    private String set_value;
    private ArrayList<HealthySleepModel> sleep_list;

    public String getSet_value() {
        return set_value;
    }

    public void setSet_value(String set_value) {
        this.set_value = set_value;
    }

    public ArrayList<HealthySleepModel> getSleep_list() {
        return sleep_list;
    }

    public void setSleep_list(ArrayList<HealthySleepModel> sleep_list) {
        this.sleep_list = sleep_list;
    }
}
