/*
 * Holds one disease option for a user with its id, name, a selection flag and a years count, all
 * as strings.
 */
package com.zenvirix.jiankangguanli.model.user;

/**
 * 用户的疾病 实体类
 */
public class UserDiseaseListModel {
	private String disease_id;
	private String disease_name;
	/**
	 * Selection state is a string, not a boolean, so toggling it means writing a new string value.
	 */
	private String is_select;
	/**
	 * Years are text, so parse them before any arithmetic.
	 */
	private String years_num;

	public String getDisease_id() {
		return disease_id;
	}

	public void setDisease_id(String disease_id) {
		this.disease_id = disease_id;
	}

	public String getDisease_name() {
		return disease_name;
	}

	public void setDisease_name(String disease_name) {
		this.disease_name = disease_name;
	}

	public String getIs_select() {
		return is_select;
	}

	public void setIs_select(String is_select) {
		this.is_select = is_select;
	}

	public String getYears_num() {
		return years_num;
	}

	public void setYears_num(String years_num) {
		this.years_num = years_num;
	}
}
