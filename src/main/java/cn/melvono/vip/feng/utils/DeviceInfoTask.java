/*
 * buildDeviceJson stores the package name and builds the device JSON. execute starts the thread
 * whose run sends that JSON to register.php, saves uid and pid on success, and then builds
 * GlobalConfig.queryParams in every case. buildDeviceJson must therefore run before execute, or
 * the request carries an empty device string. resolveUid and resolvePid wait up to ten seconds for
 * that thread before reading the saved ids.
 */
package cn.melvono.vip.feng.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONObject;

/**
 * 设备注册：把本设备信息发给广告服务器，取得设备id(uid)和应用id(pid)，
 * 并生成每个广告请求附带的参数 GlobalConfig.queryParams
 */
public class DeviceInfoTask extends Thread {

	/**
	 * A response equal to this marker is handled the same as a missing one.
	 */
	private static final String NULL_MARKER = "Null";

	private Context context;
	private String key;
	private String appcode;
	private String packageName = "";
	private String deviceJson = "";
	private SharedPreferences prefs;

	public DeviceInfoTask(Context context, String key, String appcode) {
		this.context = context;
		this.key = key;
		this.appcode = appcode;
		this.prefs = context.getSharedPreferences("spname", Context.MODE_PRIVATE);
	}

	/**
	 * 生成设备信息 json
	 */
	public String buildDeviceJson(String packageName) {
		this.packageName = packageName;
		try {
			JSONObject json = new JSONObject();
			json.put("key", key);
			json.put("appcode", appcode);
			json.put("package", packageName);
			json.put("deviceid", Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID));
			json.put("model", Build.MODEL);
			json.put("sdk", Build.VERSION.SDK_INT);
			// If building the JSON fails, deviceJson keeps its previous value, which starts out
			// empty.
			deviceJson = json.toString();
		} catch (Exception e) {
			Logger.error("DevDevice", e.toString());
		}
		return deviceJson;
	}

	/**
	 * 后台注册设备
	 */
	public void execute() {
		start();
	}

	@Override
	public void run() {
		String url = new ApiRequest().getBaseUrl("") + "register.php?";
		String content = new ApiRequest().request(context, url,
				new String[] { "device" }, new String[] { deviceJson });
		try {
			if (content == null || content.equals(NULL_MARKER)) {
				throw new Exception("服务器返回数据为空");
			}
			JSONObject json = new JSONObject(content);
			if (json.getInt("status") != 1) {
				throw new Exception("设备注册失败 status:" + json.getInt("status"));
			}
			prefs.edit().putString("devUid", json.getString("uid"))
					.putString("devPid", json.getString("pid")).commit();
		} catch (Exception e) {
			// On any failure the previously saved ids stay in place, or empty strings on a first
			// run.
			Logger.error("DevDevice", "注册设备失败，沿用上次的id " + e.getMessage());
		}
		// This is built after the try whatever the outcome, for example
		// uid=u1&pid=p1&key=k&appcode=a&package=com.x.
		GlobalConfig.queryParams = "uid=" + prefs.getString("devUid", "")
				+ "&pid=" + prefs.getString("devPid", "") + "&key=" + key
				+ "&appcode=" + appcode + "&package=" + packageName;
	}

	private void waitRegistered() {
		try {
			// join returns at once if the thread has finished or was never started, so in that
			// case the saved values are read without waiting.
			join(10000);
		} catch (InterruptedException e) {
			Logger.error("DevDevice", e.toString());
		}
	}

	/** 设备id，注册未完成时等待注册结果 */
	public String resolveUid() {
		waitRegistered();
		return prefs.getString("devUid", "");
	}

	/** 应用id */
	public String resolvePid() {
		waitRegistered();
		return prefs.getString("devPid", "");
	}
}
