/*
 * Notice body (type 11) carrying an integer notice type, text content and a msg_id. jsonParse
 * reads these from jsonContent and clears it. toMsgBody writes them back with the type as a
 * string, which getInt converts to an int on the next parse, and toLocalBody stores the same JSON.
 */
package com.veltabex.lib.imsmacklib.message.body;

import android.text.TextUtils;

import com.veltabex.lib.imsmacklib.message.MessageBody;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeBody extends MessageBody {
	/**
	 * Defaults to 0 when the string constructor is used.
	 */
	private int type;
	private String content = "";
	private String msg_id = "";
	private String jsonContent = "";

	public NoticeBody() {
	}

	public NoticeBody(int type) {
		this.type = type;
	}

	public NoticeBody(String content) {
		jsonContent = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	@Override
	public int getMsgType() {
		return 11;
	}

	@Override
	public String getJsonContent() {
		return jsonContent;
	}

	public void setJsonContent(String jsonContent) {
		this.jsonContent = jsonContent;
	}

	/**
	 * On malformed JSON, type becomes 0 and both strings become "", while jsonContent is kept.
	 */
	@Override
	public void jsonParse() {
		try {
			JSONObject object = new JSONObject(jsonContent);
			// A missing "type" key yields "", which getInt maps to the default 0.
			type = getInt(object.optString("type"), 0);
			content = object.optString("content");
			msg_id = object.optString("msg_id");
			jsonContent = "";
		} catch (JSONException e) {
			e.printStackTrace();
			type = 0;
			content = "";
			msg_id = "";
		}
	}

	@Override
	public String toMsgBody() {
		JSONObject object = new JSONObject();
		String json = "";
		try {
			// Written as a string, so 3 becomes "3", matching the string read by getInt.
			object.put("type", type + "");
			object.put("msg_id", msg_id);
			object.put("content", content);
			json = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String toLocalBody() {
		return toMsgBody();
	}

	/**
	 * Null or empty data gives defValue; a non-number such as "abc" or " 7" gives -100 rather than
	 * the default; "7" gives 7.
	 */
	public static int getInt(String data, int defValue) {
		int num = defValue;
		if (!TextUtils.isEmpty(data)) {
			try {
				num = Integer.valueOf(data);
			} catch (Exception e) {
				num = -100;
			}
		}

		return num;
	}
}
