/*
 * Holds one blood pressure reading as five Strings: blood_pressure, max_pressure, add_time and the
 * two flags is_min_nomal and is_max_nomal. This class does not derive the flags from the pressure
 * values; each field is set on its own, and a field never set is null.
 */
package com.zenvirix.jiankangguanli.model.healthy;

public class HealthyBloodPressureModel {
    private String blood_pressure;
    /**
     * add_time is plain text with no parsing, so ordering readings by time requires the caller to
     * parse it.
     */
    private String add_time;
    private String max_pressure;
    private String is_min_nomal;
    private String is_max_nomal;

    public String getBlood_pressure() {
        return blood_pressure;
    }

    public void setBlood_pressure(String blood_pressure) {
        this.blood_pressure = blood_pressure;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getMax_pressure() {
        return max_pressure;
    }

    public void setMax_pressure(String max_pressure) {
        this.max_pressure = max_pressure;
    }

    public String getIs_min_nomal() {
        return is_min_nomal;
    }

    public void setIs_min_nomal(String is_min_nomal) {
        this.is_min_nomal = is_min_nomal;
    }

    public String getIs_max_nomal() {
        return is_max_nomal;
    }

    public void setIs_max_nomal(String is_max_nomal) {
        this.is_max_nomal = is_max_nomal;
    }
}
