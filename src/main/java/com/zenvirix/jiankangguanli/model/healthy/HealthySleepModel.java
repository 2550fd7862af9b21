/*
 * Holds one user's sleep record: sleep_times, deep_sleep_times, shallow_sleep_times,
 * sleep_proportion, update_time and the is_reach flag, all Strings. This class does not check that
 * the deep and shallow times add up to sleep_times, and it does not derive sleep_proportion from
 * them. Each value is set on its own.
 */
package com.zenvirix.jiankangguanli.model.healthy;

public class HealthySleepModel {
    private String user_id;
    private String sleep_times;
    private String deep_sleep_times;
    private String shallow_sleep_times;
    /**
     * Parsing this for math must handle null, since Double.parseDouble(null) throws
     * NullPointerException.
     */
    private String sleep_proportion;
    private String update_time;
    /**
     * is_reach is a flag stored as text. This class defines no allowed values, so compare it as a
     * string and allow for null.
     */
    private String is_reach;

    public String getIs_reach() {
        return is_reach;
    }

    public void setIs_reach(String is_reach) {
        this.is_reach = is_reach;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getSleep_proportion() {
        return sleep_proportion;
    }

    public void setSleep_proportion(String sleep_proportion) {
        this.sleep_proportion = sleep_proportion;
    }

    public String getShallow_sleep_times() {
        return shallow_sleep_times;
    }

    public void setShallow_sleep_times(String shallow_sleep_times) {
        this.shallow_sleep_times = shallow_sleep_times;
    }

    public String getDeep_sleep_times() {
        return deep_sleep_times;
    }

    public void setDeep_sleep_times(String deep_sleep_times) {
        this.deep_sleep_times = deep_sleep_times;
    }

    public String getSleep_times() {
        return sleep_times;
    }

    public void setSleep_times(String sleep_times) {
        this.sleep_times = sleep_times;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
