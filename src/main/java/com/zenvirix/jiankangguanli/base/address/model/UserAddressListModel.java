/*
 * Serializable holder for one address as parsed from the server reply. It has only getters, so its
 * fields are filled from the JSON by key rather than by code here.
 */
package com.zenvirix.jiankangguanli.base.address.model;

import java.io.Serializable;

/**
 * 收货地址 (address/addresslist and address/addressinfo, field name = key). is_default is "1" for
 * the default address.
 */
public class UserAddressListModel implements Serializable {
	private String id;
	private String consignee;
	private String telephone;
	private String address;
	private String is_default;

	public String getId() {
		return id;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getAddress() {
		return address;
	}

	public String getIs_default() {
		return is_default;
	}
}
