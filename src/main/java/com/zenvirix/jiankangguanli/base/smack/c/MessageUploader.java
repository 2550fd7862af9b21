/*
 * Uploads chat images and voice clips through ApiClient.uploadFiles to user/uploadfile, each under
 * the file field data, and returns the server's reply as a string. parseUploadResult then reads
 * that reply and writes the returned URLs into the matching message body.
 */
package com.zenvirix.jiankangguanli.base.smack.c;

import android.content.Context;
import android.text.TextUtils;

import com.huahan.hhbaseutils.HHImageUtils;
import com.zenvirix.jiankangguanli.api.ApiClient;
import com.zenvirix.jiankangguanli.config.StoragePaths;
import com.zenvirix.jiankangguanli.utils.AppHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.huahan.hhbaseutils.EncodeUtils;
import com.huahan.hhbaseutils.LogUtils;
import com.huahan.hhbaseutils.HHFileUtils;

/**
 * 上传聊天图片和语音
 */
public class MessageUploader {
	private static String uploadUrl = "http://api.app.example/user/uploadfile";

	/**
	 * GIFs go up untouched. Other images are written to a new file through imageUtils.compressImage, and the
	 * original path is used if that returns false.
	 */
	public static String uploadImage(Context context, String filePath) {
		Map<String, String> params = new HashMap<>();
		// Images send an empty voicetime, so both upload types carry the same two parameters.
		params.put("type", "img");
		params.put("voicetime", "");
		Map<String, String> files = new HashMap<>();
		if (HHFileUtils.getFileType(filePath) == HHFileUtils.FileType.IMAGE_GIF) {
			files.put("data", filePath);
		} else {
			String sampledFile = AppHelper.createImageFilePath();
			HHImageUtils imageUtils = HHImageUtils.getInstance(StoragePaths.saveImageDir);
			boolean resizeState = imageUtils.compressImage(filePath, 1000, 1000, sampledFile, 70);
			if (resizeState) {
				files.put("data", sampledFile);
			} else {
				files.put("data", filePath);
			}
		}
		// Returns whatever ApiClient.uploadFiles returns; parseUploadResult treats an empty reply
		// as nothing to apply.
		return upload("user/uploadfile", params, files);
	}

	public static String uploadVoice(String filePath, String voicePlayTime) {
		Map<String, String> params = new HashMap<>();
		params.put("type", "voice");
		params.put("voicetime", voicePlayTime);//语音的长度
		Map<String, String> files = new HashMap<>();
		files.put("data", filePath);//语音的文件地址
		return upload("user/uploadfile", params, files);
	}

	private static String upload(String path, Map<String, String> params, Map<String, String> files) {
		return ApiClient.uploadFiles(path, params, files);
	}

	//todo 目前上传的图片和语音采用了同一个api文件
	public static void parseUploadResult(com.veltabex.lib.imsmacklib.message.MessageBody messageBody, String result) {
		// An empty reply leaves the body untouched, as does any body that is neither ImageBody nor
		// VoiceBody.
		if (TextUtils.isEmpty(result)) {
			return;
		}
		if (messageBody instanceof com.veltabex.lib.imsmacklib.message.body.ImageBody) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The reply must hold a result object; without one getJSONObject throws, the
				// exception is caught and no field is set.
				JSONObject jsonRoot = new JSONObject(jsonObject.getJSONObject("result").toString());
				((com.veltabex.lib.imsmacklib.message.body.ImageBody) messageBody).setBig_img_url(EncodeUtils.decode(jsonRoot.optString("big_img_url")));
				((com.veltabex.lib.imsmacklib.message.body.ImageBody) messageBody).setSource_img_url(EncodeUtils.decode(jsonRoot.optString("source_img_url")));
				((com.veltabex.lib.imsmacklib.message.body.ImageBody) messageBody).setThumb_img_url(EncodeUtils.decode(jsonRoot.optString("thumb_img_url")));
			} catch (JSONException e) {
				e.printStackTrace();
				// Image parse failures are also logged under chat_log; voice failures below only
				// print the stack trace.
				LogUtils.info("chat_log", "jsonParse==" + e.getLocalizedMessage());
			}
		} else if (messageBody instanceof com.veltabex.lib.imsmacklib.message.body.VoiceBody) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Voice replies carry one URL, upload_url, which is decoded and stored as the
				// body's file path.
				JSONObject jsonRoot = new JSONObject(jsonObject.getJSONObject("result").toString());
				((com.veltabex.lib.imsmacklib.message.body.VoiceBody) messageBody).setFilePath(EncodeUtils.decode(jsonRoot.optString("upload_url")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
