/*
 * Records a start and an end index into a text. Both default to 0, and nothing checks that start
 * is not past end.
 */
package com.zenvirix.jiankangguanli.model.comunity;

/**
 * 文字中标签的起止位置
 */
public class StringIndexModel {
	private int startIndex;
	private int endIndex;

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}
}
