/*
 * Holds one motion record: add_time, step_number, total_movement, calorie and motion_distance, all
 * Strings with no units and no checks. HealthyStepsInfoModel keeps a list of these. Because the
 * numbers are text, summing records needs parsing first. For example, "3000" + "2000" joins to
 * "30002000", not 5000.
 */
package com.zenvirix.jiankangguanli.model.healthy;

public class HealthyMotionModel {
    private String add_time;
    private String step_number;
    private String total_movement;
    private String calorie;
    private String motion_distance;

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getStep_number() {
        return step_number;
    }

    public void setStep_number(String step_number) {
        this.step_number = step_number;
    }

    public String getTotal_movement() {
        return total_movement;
    }

    public void setTotal_movement(String total_movement) {
        this.total_movement = total_movement;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getMotion_distance() {
        return motion_distance;
    }

    public void setMotion_distance(String motion_distance) {
        this.motion_distance = motion_distance;
    }
}
