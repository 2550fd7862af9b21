/*
 * Voice message body with a local recording path, a filePath, a duration string and a play state.
 * The (localPath, duration) constructor serves outgoing recordings, while the JSON constructor
 * serves received or stored bodies, which need jsonParse. toMsgBody omits localPath and
 * toLocalBody includes it, so jsonParse can restore it. playStatus never goes into the JSON; only
 * the factory or the setter sets it.
 */
package com.veltabex.lib.imsmacklib.message.body;

import android.text.TextUtils;

import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.veltabex.lib.imsmacklib.message.MediaBody;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceBody extends MediaBody {
	private HMMessage.PlayState playStatus;
	private String duration;	//语音时长
	private String filePath;
	private String jsonContent;

	/**
	 * filePath stays null here, so isLocal reports true until it is set.
	 */
	public VoiceBody(String localPath, String duration) {
		this.localPath = localPath;
		this.duration = duration;
	}

	public VoiceBody(HMMessage.PlayState playStatus, String jsonContent) {
		this.playStatus = playStatus;
		this.jsonContent = jsonContent;
	}

	public HMMessage.PlayState getPlayStatus() {
		return playStatus;
	}

	public void setPlayStatus(HMMessage.PlayState playStatus) {
		this.playStatus = playStatus;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	/**
	 * True while filePath is null or empty.
	 */
	public boolean isLocal() {
		return TextUtils.isEmpty(filePath);
	}

	@Override
	public int getMsgType() {
		return 2;
	}

	@Override
	public String getJsonContent() {
		return jsonContent;
	}

	public void setJsonContent(String jsonContent) {
		this.jsonContent = jsonContent;
	}

	/**
	 * Missing keys become "". On malformed JSON, filePath becomes "" and duration "0", while
	 * localPath and jsonContent keep their values.
	 */
	@Override
	public void jsonParse() {
        try {
			JSONObject object = new JSONObject(jsonContent);
			localPath = object.optString("localPath");
			filePath = object.optString("filePath");
            duration = object.optString("duration");
			jsonContent = "";
        } catch (JSONException e) {
            e.printStackTrace();
			filePath = "";
            duration = "0";
        }
    }

	@Override
	public String toMsgBody() {
		JSONObject object = new JSONObject();
		String json = "";
		try {
			object.put("filePath", filePath);
			object.put("duration", duration);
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
			object.put("localPath", localPath);
			object.put("filePath", filePath);
			object.put("duration", duration);
			json = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
