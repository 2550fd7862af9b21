/*
 * Serializable so it can travel as an Intent extra. The three values are set only by the full
 * constructor and have no setters, so the no-argument constructor leaves all of them null.
 */
package com.zenvirix.jiankangguanli.utils.getui;

import java.io.Serializable;

/**
 * A push message shown by DiaLogActivity (extra "model"). type "-1" is the special push that
 * ends the login on this device.
 */
public class PushModel implements Serializable {
	private String title;
	private String content;
	private String type;

	public PushModel() {
	}

	public PushModel(String title, String content, String type) {
		this.title = title;
		this.content = content;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}
}
