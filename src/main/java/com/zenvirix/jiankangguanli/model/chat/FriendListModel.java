/*
 * Holds a friend ranking result: three rank strings (total, week and day), one FriendListMyModel
 * entry in user_info, and a list of FriendListMyModel entries. The same element type serves both
 * the single entry and every list element, so the two can be displayed with the same row code.
 */
package com.zenvirix.jiankangguanli.model.chat;

import com.huahan.hhbaseutils.imp.InstanceModel;

import java.util.ArrayList;

public class FriendListModel {
	private String total_rank;
	private String week_rank;
	private String day_rank;
	@InstanceModel
	private FriendListMyModel user_info;
	private ArrayList<FriendListMyModel> user_list;

	public String getTotal_rank() {
		return total_rank;
	}

	public void setTotal_rank(String total_rank) {
		this.total_rank = total_rank;
	}

	public String getWeek_rank() {
		return week_rank;
	}

	public void setWeek_rank(String week_rank) {
		this.week_rank = week_rank;
	}

	public String getDay_rank() {
		return day_rank;
	}

	public void setDay_rank(String day_rank) {
		this.day_rank = day_rank;
	}

	public FriendListMyModel getUser_info() {
		return user_info;
	}

	public void setUser_info(FriendListMyModel user_info) {
		this.user_info = user_info;
	}

	public ArrayList<FriendListMyModel> getUser_list() {
		return user_list;
	}

	public void setUser_list(ArrayList<FriendListMyModel> user_list) {
		this.user_list = user_list;
	}
}
