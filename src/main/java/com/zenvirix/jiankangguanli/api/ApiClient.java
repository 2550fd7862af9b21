/*
 * Sends form-encoded or multipart POST requests to the backend and returns the answer body as
 * UTF-8 text. Both public methods build their body and then go through two helpers: open sets the
 * method, the timeouts and the output flag, and readAnswer turns any non-2xx status into "". Every
 * IOException is caught and also returns "", including one from a missing upload file, so callers
 * never see an exception for network trouble. The connection is always disconnected in finally,
 * and no state is kept between calls.
 */
package com.zenvirix.jiankangguanli.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * 后台接口的网络请求：表单POST和文件上传，返回服务器的应答文本。
 * <p>
 * The base URL is the setting api.base.url, read at each call. A failed request (no connection, a
 * non-2xx status) returns "", which ResponseParser reads as code -1, the network error.
 */
public class ApiClient {
    private static final String DEFAULT_BASE_URL = "http://api.app.example/";
    /**
     * Both timeouts are in milliseconds: 10 seconds to connect and 30 seconds for each read.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    private static String buildUrl(String path) {
        // The property is read on every call, so a change takes effect on the next request. The
        // path is appended with no separator, so the base must end with a slash, as the default
        // does; for example "news/newslist" is added straight after it.
        return System.getProperty("api.base.url", DEFAULT_BASE_URL) + path;
    }

    /**
     * 表单POST请求
     */
    public static String request(String path, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // The separator goes only before the second and later pairs, so two entries
                    // give "a=1&b=2". An empty or null map gives an empty body, which is still
                    // sent as a POST.
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                    // Keys and values are URL-encoded in UTF-8, and a null value is sent as an
                    // empty value ("k="). A space becomes "+" and Chinese text becomes %XX bytes.
                    body.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            }
            connection = open(path);
            // Headers must be set before getOutputStream, because that call starts the request and
            // setting a header afterwards throws.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return readAnswer(connection);
        } catch (IOException e) {
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 上传文件：files为表单字段名到本地文件路径
     */
    public static String uploadFiles(String path, Map<String, String> params, Map<String, String> files) {
        // A random UUID makes the boundary unlikely to appear in the text values or file bytes,
        // which are written raw.
        String boundary = "----" + UUID.randomUUID().toString();
        HttpURLConnection connection = null;
        try {
            connection = open(path);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = connection.getOutputStream();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    // Each text field is one part: the boundary line, Content-Disposition with the
                    // field name, a blank line, the unencoded value, then CRLF. The map's
                    // iteration order decides the order of the parts.
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
                }
            }
            if (files != null) {
                for (Map.Entry<String, String> entry : files.entrySet()) {
                    File file = new File(entry.getValue());
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                            .getBytes("UTF-8"));
                    // A path that doesn't exist throws FileNotFoundException here, and the catch
                    // below turns that into "" for the whole upload.
                    InputStream in = new FileInputStream(file);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                    // The CRLF after the file bytes ends the part before the next boundary line.
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            // The closing boundary with its trailing "--" ends the multipart body. It is written
            // even when both maps are empty.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            return readAnswer(connection);
        } catch (IOException e) {
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(buildUrl(path)).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestMethod("POST");
        // Output must be enabled before either public method calls getOutputStream.
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        return connection;
    }

    private static String readAnswer(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        // Any non-2xx status returns "" without reading the error body, so a 404 or 500 looks the
        // same to ResponseParser as no connection at all.
        if (status < 200 || status >= 300) {
            return "";
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            copy(in, buffer);
        } finally {
            in.close();
        }
        return buffer.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] bytes = new byte[8192];
        int count;
        // read returns -1 at end of stream. Only count bytes of each read are written, because the
        // last chunk is usually shorter than 8192.
        while ((count = in.read(bytes)) != -1) {
            out.write(bytes, 0, count);
        }
    }
}
