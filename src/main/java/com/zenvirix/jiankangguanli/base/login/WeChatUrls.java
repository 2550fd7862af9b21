/*
 * Wraps two WeChat OAuth endpoints, each of which passes a URL-encoded query to fetch. fetch joins
 * the host with the path, makes a blocking GET and returns the body as text, or "" on any non-200
 * status or IO error. Callers therefore cannot tell a network failure from an empty answer.
 */
package com.zenvirix.jiankangguanli.base.login;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * WeChat OAuth calls: each builds its URL on the WeChat API host (the setting wechat.api.url)
 * and returns the JSON answer fetched from it, "" when the request fails. Call off the UI thread.
 */
public class WeChatUrls {
    private static final String DEFAULT_HOST = "https://api.weixin.qq.com/sns/";
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    /**
     * Auth code to openid and access_token.
     */
    public static String accessTokenUrl(String code) {
        // Returns the fetched response body, not the URL the name suggests.
        return fetch("oauth2/access_token?appid=" + encode(APP_ID) + "&secret=" + encode(APP_SECRET)
                + "&code=" + encode(code) + "&grant_type=authorization_code");
    }

    /**
     * Token and openid to nickname, headimgurl and sex.
     */
    public static String userInfoUrl(String token, String openId) {
        return fetch("userinfo?access_token=" + encode(token) + "&openid=" + encode(openId));
    }

    private static String fetch(String path) {
        HttpURLConnection connection = null;
        try {
            // The system property wins over DEFAULT_HOST, which lets the host be switched without
            // code changes; the path is appended as is.
            connection = (HttpURLConnection) new URL(System.getProperty("wechat.api.url", DEFAULT_HOST) + path).openConnection();
            // Waits up to 10 s to connect and 30 s between reads before an IOException turns into
            // "".
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Reads the whole body into memory in 4 KB chunks before decoding it as UTF-8.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            if (connection != null) {
                // Runs on every return path, including the early "" for a non-200 status.
                connection.disconnect();
            }
        }
    }

    /**
     * A null value becomes an empty parameter rather than the text "null"; URLEncoder also turns
     * spaces into '+'.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
