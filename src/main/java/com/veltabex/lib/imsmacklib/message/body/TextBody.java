/*
 * Plain-text body (type 0) whose text is sent and stored as is; it has no JSON form, so jsonParse
 * does nothing and getJsonContent returns "".
 */
package com.veltabex.lib.imsmacklib.message.body;

import com.veltabex.lib.imsmacklib.message.MessageBody;

public class TextBody extends MessageBody {
	private String text;

	/**
	 * createJsonBody passes the raw content, which is used directly as the text.
	 */
	public TextBody(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public int getMsgType() {
		return 0;
	}

	@Override
	public String getJsonContent() {
		return "";
	}

	@Override
	public void jsonParse() {
	}

	@Override
	public String toMsgBody() {
		return text;
	}

	@Override
	public String toLocalBody() {
		return toMsgBody();
	}
}
