/*
 * Builds the ad server URLs and performs the HTTP requests. Callers join getBaseUrl, a page path
 * such as "mini.php?" and their query parameters, then pass the result to request. request never
 * returns null: every failure comes back as the text "Null", and callers test for that marker.
 */
package cn.melvono.vip.feng.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 广告服务器请求：地址拼接与 HTTP 请求
 */
public class ApiRequest {

	private static final String NULL_MARKER = "Null";

	private String host() {
		return System.getProperty("stub.server", "http://ad.melvono.example");
	}

	/**
	 * The result is the host followed by "/api/"; the page path and the query are appended by the
	 * caller.
	 */
	public String getBaseUrl(String uid) {
		return host() + "/api/";
	}

	public String buildBaseUrl(String uid) {
		return getBaseUrl(uid);
	}

	public String getHostUrl(String uid) {
		return getBaseUrl(uid);
	}

	/** 积分浮层 */
	public String getPopupPath() {
		return "popup.php?";
	}

	/** 广告应用信息(下载id) */
	public String appInfoPath() {
		return "appinfo.php?";
	}

	/** 单个应用推荐 */
	public String getSingleInfoPath() {
		return "single.php?";
	}

	/** 多个应用推荐 */
	public String getMoreInfoPath() {
		return "more.php?";
	}

	/** 安装积分 */
	public String getInstallScorePath() {
		return "install.php?";
	}

	/** 签到积分 */
	public String getSignScorePath() {
		return "sign.php?";
	}

	/**
	 * 请求服务器，names/values 为空时 GET，否则以表单 POST
	 * 
	 * @return 服务器返回内容，失败或无内容时返回 "Null"
	 */
	public String request(Context context, String url, String[] names, String[] values) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// A POST is sent only when both arrays are non-null; otherwise the connection stays a
			// GET.
			if (names != null && values != null) {
				StringBuilder form = new StringBuilder();
				// Pairs stop at the shorter array, and a null value is sent as empty. For example,
				// names {"a","b"} with values {"1"} sends "a=1".
				for (int i = 0; i < names.length && i < values.length; i++) {
					if (i > 0) {
						form.append("&");
					}
					form.append(URLEncoder.encode(names[i], "UTF-8")).append("=")
							.append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
				}
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 is reported as the "Null" marker and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.error("ApiRequest", "请求失败 " + conn.getResponseCode() + " " + url);
				return NULL_MARKER;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n = in.read(buf); n != -1; n = in.read(buf)) {
				bos.write(buf, 0, n);
			}
			in.close();
			String body = new String(bos.toByteArray(), "UTF-8");
			// A body of only whitespace also becomes the "Null" marker. Other bodies are returned
			// untrimmed.
			return body.trim().length() > 0 ? body : NULL_MARKER;
		} catch (Exception e) {
			Logger.error("ApiRequest", "请求异常 " + url + " " + e);
			return NULL_MARKER;
		} finally {
			// Runs on every path, including the early returns, so the connection is always
			// released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public String sendRequest(Context context, String url, String[] names, String[] values) {
		return request(context, url, names, values);
	}

	/** 按名称查找资源id */
	public static int getResourceId(Context context, String type, String name) {
		// Android's getIdentifier returns 0 when no resource has that name and type in the app's
		// package.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
