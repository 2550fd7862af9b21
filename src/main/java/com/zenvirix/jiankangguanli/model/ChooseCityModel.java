/*
 * Holds one city entry and orders entries by their whole first_letter string, so a list of them
 * can be sorted directly.
 */
package com.zenvirix.jiankangguanli.model;

/**
 * 城市列表 实体类，按首字母排序
 */
public class ChooseCityModel implements Comparable<ChooseCityModel> {
	private String region_id;
	private String region_name;
	private String first_letter;

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public String getFirst_letter() {
		return first_letter;
	}

	public void setFirst_letter(String first_letter) {
		this.first_letter = first_letter;
	}

	@Override
	public int compareTo(ChooseCityModel other) {
		// String.valueOf turns a null letter into "null", so "B" against null compares "B" with
		// "null" and sorts first; the comparison is case-sensitive, and a null other throws.
		return String.valueOf(first_letter).compareTo(String.valueOf(other.first_letter));
	}
}
