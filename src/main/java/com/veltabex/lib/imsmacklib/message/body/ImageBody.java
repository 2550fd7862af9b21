/*
 * Image body holding thumbnail, big and source image URLs plus a local file path. A body built
 * from JSON has empty fields until jsonParse runs, and jsonParse clears the stored JSON on
 * success. toMsgBody writes only the three URLs, while toLocalBody also writes localPath, which
 * jsonParse reads back, so a stored copy restores the local file.
 */
package com.veltabex.lib.imsmacklib.message.body;

import android.text.TextUtils;

import com.veltabex.lib.imsmacklib.message.MediaBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageBody extends MediaBody {
	private String thumb_img_url = "";
	private String big_img_url = "";
	private String source_img_url = "";
	private String jsonContent = "";

	public ImageBody(String jsonContent) {
		this.jsonContent = jsonContent;
	}

	/**
	 * With isLocalPath false, nothing is kept and every field stays "".
	 */
	public ImageBody(String localPath, boolean isLocalPath) {
		if (isLocalPath) {
			this.localPath = localPath;
		}
	}

	/**
	 * True while no big image URL is set, for example in a body built with the local-path
	 * constructor.
	 */
	public boolean isLocal() {
		return TextUtils.isEmpty(big_img_url);
	}

	public String getThumb_img_url() {
		return thumb_img_url;
	}

	public void setThumb_img_url(String thumb_img_url) {
		this.thumb_img_url = thumb_img_url;
	}

	public String getBig_img_url() {
		return big_img_url;
	}

	public void setBig_img_url(String big_img_url) {
		this.big_img_url = big_img_url;
	}

	public String getSource_img_url() {
		return source_img_url;
	}

	public void setSource_img_url(String source_img_url) {
		this.source_img_url = source_img_url;
	}

	public String getLocalPath() {
		return localPath;
	}

	@Override
	public int getMsgType() {
		return 1;
	}

	@Override
	public String getJsonContent() {
		return jsonContent;
	}

	public void setJsonContent(String jsonContent) {
		this.jsonContent = jsonContent;
	}

	/**
	 * Missing keys become "". On malformed JSON the three URLs reset to "" while localPath and
	 * jsonContent keep their values, since only the JSONObject constructor throws here.
	 */
	@Override
	public void jsonParse() {
        try {
            JSONObject object = new JSONObject(jsonContent);
            thumb_img_url = object.optString("thumb_img_url");
            big_img_url = object.optString("big_img_url");
            source_img_url = object.optString("source_img_url");
            localPath = object.optString("localPath");
            jsonContent = "";
        } catch (JSONException e) {
            e.printStackTrace();
            thumb_img_url = "";
            big_img_url = "";
            source_img_url = "";
        }
    }

	@Override
	public String toMsgBody() {
		JSONObject object = new JSONObject();
		String json = "";
		try {
			object.put("thumb_img_url", thumb_img_url);
			object.put("big_img_url", big_img_url);
			object.put("source_img_url", source_img_url);
			json = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String toLocalBody() {
		JSONObject object = new JSONObject();
		String json = "";
		try {
			object.put("thumb_img_url", thumb_img_url);
			object.put("big_img_url", big_img_url);
			object.put("source_img_url", source_img_url);
			object.put("localPath", localPath);
			json = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
