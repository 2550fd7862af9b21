/*
 * Wraps a single list of HealthyMotionModel records. The setter stores the caller's list, the
 * getter returns that same list, and the list is null until set.
 */
package com.zenvirix.jiankangguanli.model.healthy;

import java.util.ArrayList;

public class HealthyStepsInfoModel {
    private ArrayList<HealthyMotionModel> motion_list;

    public ArrayList<HealthyMotionModel> getMotion_list() {
        return motion_list;
    }

    public void setMotion_list(ArrayList<HealthyMotionModel> motion_list) {
        this.motion_list = motion_list;
    }
}
