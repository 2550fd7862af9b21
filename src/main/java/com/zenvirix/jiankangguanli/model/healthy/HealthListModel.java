/*
 * Holds one user's nick name, head image, health score and praise count, together with a list of
 * HealthFriendListModel entries. The score and count are Strings, so arithmetic or sorting needs
 * parsing first. For example, comparing "9" and "10" as text puts "10" first.
 */
package com.zenvirix.jiankangguanli.model.healthy;

import java.util.ArrayList;

public class HealthListModel {
    private String u_nick_name;
    private String u_head_img;
    private String u_health_score;
    private String u_praise_num;
    /**
     * Null until setHealth_list runs, and the getter hands back this same list, not a copy.
     */
    private ArrayList<HealthFriendListModel> health_list;

    public String getU_nick_name() {
        return u_nick_name;
    }

    public void setU_nick_name(String u_nick_name) {
        this.u_nick_name = u_nick_name;
    }

    public String getU_head_img() {
        return u_head_img;
    }

    public void setU_head_img(String u_head_img) {
        this.u_head_img = u_head_img;
    }

    public String getU_health_score() {
        return u_health_score;
    }

    public void setU_health_score(String u_health_score) {
        this.u_health_score = u_health_score;
    }

    public String getU_praise_num() {
        return u_praise_num;
    }

    public void setU_praise_num(String u_praise_num) {
        this.u_praise_num = u_praise_num;
    }

    public ArrayList<HealthFriendListModel> getHealth_list() {
        return health_list;
    }

    public void setHealth_list(ArrayList<HealthFriendListModel> health_list) {
        this.health_list = health_list;
    }
}
