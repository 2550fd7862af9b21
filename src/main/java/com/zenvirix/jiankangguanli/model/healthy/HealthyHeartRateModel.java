/*
 * Holds one heart rate reading: heartbeat_num, add_time and the is_nomal flag, all Strings that
 * stay null until set. No check links the flag to the count; each setter stores its argument as
 * given.
 */
package com.zenvirix.jiankangguanli.model.healthy;

public class HealthyHeartRateModel {
    private String heartbeat_num;
    private String add_time;
    private String is_nomal;

    public String getHeartbeat_num() {
        return heartbeat_num;
    }

    public void setHeartbeat_num(String heartbeat_num) {
        this.heartbeat_num = heartbeat_num;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getIs_nomal() {
        return is_nomal;
    }

    public void setIs_nomal(String is_nomal) {
        this.is_nomal = is_nomal;
    }
}
