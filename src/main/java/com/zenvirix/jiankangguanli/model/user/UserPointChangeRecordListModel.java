/*
 * One entry in the health-coin income and expense list: change type, memo, income flag, balance,
 * change amount, time, log id, description, title and user id. Each value is a String stored as
 * given. is_income is text rather than a boolean, so callers compare its value themselves. A
 * missing field stays null.
 */
package com.zenvirix.jiankangguanli.model.user;

/**
 * 
 * 健康币收支记录实体类
 */
public class UserPointChangeRecordListModel {
	// 账户变动类型
	private String change_type;
	// 账户变动备注
	private String memo;
	// 是否收入
	private String is_income;
	// 账户余额
	private String account_balance;
	// 账户变动费用
	private String account_change_fees;
	// 变动日志添加时间
	private String add_time;
	// LOG_ID
	private String log_id;
	/**
	 * The description and the title of the log entry are stored as plain text, like the other
	 * fields.
	 */
	private String log_desc;
	private String log_title;
	/**
	 * The owner of the entry; nothing in this class checks it against the signed-in user.
	 */
	private String user_id;

	public String getChange_type() {
		return change_type;
	}

	public void setChange_type(String change_type) {
		this.change_type = change_type;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getIs_income() {
		return is_income;
	}

	public void setIs_income(String is_income) {
		this.is_income = is_income;
	}

	public String getAccount_balance() {
		return account_balance;
	}

	public void setAccount_balance(String account_balance) {
		this.account_balance = account_balance;
	}

	public String getAccount_change_fees() {
		return account_change_fees;
	}

	public void setAccount_change_fees(String account_change_fees) {
		this.account_change_fees = account_change_fees;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getLog_desc() {
		return log_desc;
	}

	public void setLog_desc(String log_desc) {
		this.log_desc = log_desc;
	}

	public String getLog_title() {
		return log_title;
	}

	public void setLog_title(String log_title) {
		this.log_title = log_title;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getLog_id() {
		return log_id;
	}

	public void setLog_id(String log_id) {
		this.log_id = log_id;
	}

}
