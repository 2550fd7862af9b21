/*
 * Describes one user matched from the address book, tying a user id and phone to the contact name
 * and an added state, all as strings.
 */
package com.zenvirix.jiankangguanli.model.chat;

/**
 * 通讯录匹配的用户 实体类
 */
public class PhoneListModel {
	private String user_id;
	private String user_phone;
	private String contacts;
	private String head_img;
	/**
	 * Added state is kept as a string, not a boolean, so callers compare its text.
	 */
	private String is_add;
	/**
	 * Spell is stored as given and is never derived from contacts here, so any sorting or grouping
	 * by it is up to callers.
	 */
	private String spell;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_phone() {
		return user_phone;
	}

	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public String getIs_add() {
		return is_add;
	}

	public void setIs_add(String is_add) {
		this.is_add = is_add;
	}

	public String getSpell() {
		return spell;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}
}
