/*
 * Pairs one contact name with its phone number, both kept as unvalidated strings.
 */
package com.zenvirix.jiankangguanli.model.chat;

/**
 * 手机通讯录联系人 实体类
 */
public class AddressBookModel {
	private String contacts;
	private String phone;

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
