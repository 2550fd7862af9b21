/*
 * Bundles today_highest, today_lowest and a set_value with a list of HealthyBloodPressureModel
 * readings. Every summary value is a String. The list is stored and returned by reference. This
 * class does not keep the summary and the list in step. For example, today_highest is not
 * recomputed when readings are added.
 */
package com.zenvirix.jiankangguanli.model.healthy;

import java.util.ArrayList;

public class HealthyBloodPressureInfoModel {
    private String today_highest;
    private String today_lowest;
    private String set_value;
    private ArrayList<HealthyBloodPressureModel> blood_pressure_list;

    public ArrayList<HealthyBloodPressureModel> getBlood_pressure_list() {
        return blood_pressure_list;
    }

    public void setBlood_pressure_list(ArrayList<HealthyBloodPressureModel> blood_pressure_list) {
        this.blood_pressure_list = blood_pressure_list;
    }

    public String getToday_highest() {
        return today_highest;
    }

    public void setToday_highest(String today_highest) {
        this.today_highest = today_highest;
    }

    public String getToday_lowest() {
        return today_lowest;
    }

    public void setToday_lowest(String today_lowest) {
        this.today_lowest = today_lowest;
    }

    public String getSet_value() {
        return set_value;
    }

    public void setSet_value(String set_value) {
        this.set_value = set_value;
    }
}
