/*
 * Wraps one list of UserPointChangeRecordListModel records. The list is stored and returned by the
 * same reference and stays null until set.
 */
package com.zenvirix.jiankangguanli.model.user;

import java.util.ArrayList;

/**
 * 健康币收支记录列表 实体类
 */
public class UserPointChangeRecordModel {
	private ArrayList<UserPointChangeRecordListModel> list;

	public ArrayList<UserPointChangeRecordListModel> getList() {
		return list;
	}

	public void setList(ArrayList<UserPointChangeRecordListModel> list) {
		this.list = list;
	}
}
