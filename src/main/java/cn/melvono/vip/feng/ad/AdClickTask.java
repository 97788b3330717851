/*
 * Runs the click action for one ad entry on an AsyncTask worker thread. The entry's urlType picks
 * the action. Type 1 asks the server for a download id and, if that id is non-zero, starts an
 * AppRegistrationTask with the entry's data. Type 2 opens the entry's url in a viewer activity.
 * Any other value opens the DevFuns list through DevInstance.loadFuns. On completion,
 * onPostExecute clears the entry's running flag, which AdItem.start uses to allow only one task
 * per entry at a time.
 */
package cn.melvono.vip.feng.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.utils.ApiRequest;
import cn.melvono.vip.feng.utils.AppRegistrationTask;
import cn.melvono.vip.feng.utils.GlobalConfig;
import cn.melvono.vip.feng.utils.Logger;

import org.json.JSONObject;

/**
 * 广告点击任务
 * 
 */
class AdClickTask extends AsyncTask<Void, Integer, Boolean> {
	/**
	 * The entry whose fields drive runTask and whose running flag is reset when the task finishes.
	 */
	final AdItem item;
	private Context context;

	public AdClickTask(AdItem item, Context c) {
		super();
		this.item = item;
		this.context = c;
	}


	/**
	 * 请求app信息
	 * 
	 * @return
	 */
	private int requestAppId(int appId) {
		/*
		 * 申明本次请求 URL
		 */
		String urlString = new StringBuilder()
				.append(new ApiRequest()
						.buildBaseUrl(DevInstance.DEVUID))
				.append(new ApiRequest().appInfoPath())
				.append("appid=").append(appId)
				.append("&").append(GlobalConfig.queryParams).toString();

		/*
		 * 申明本次请求 请求方法 和 请求头
		 */
		String response = new ApiRequest().request(context, urlString,
				null, null);

		/*
		 * 解析请求结果
		 */
		return parseAppId(response);
	}

	/**
	 * 解析通过广告ID获取信息的接口结果
	 * 
	 * @param response
	 *            结果字符串
	 * @return 应用程序下载应用ID
	 */
	private int parseAppId(String response) {
		// 0 is the failure result. It stays 0 when the response equals the entry's nullMarker,
		// when status is not 1, or when anything throws, including a null response whose equals
		// call raises. For example, {"status":1,"did":42} gives 42 and {"status":0} gives 0.
		int id = 0;
		try {
			if (!response.equals(item.nullMarker)) {

				JSONObject js = new JSONObject(response);

				int status = js.getInt("status");

				if (status == 1) {// 成功

					id = js.getInt("did");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("GEInstance", "analysisJsonException");

		}
		return id;
	}

	/**
	 * The ACTION_VIEW intent lets the system choose a handler for the url; if starting it fails,
	 * for example with no matching activity, the error is printed and the click does nothing.
	 */
	private void openUrl(String url, int state) {

		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		try {
			context.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the worker thread via doInBackground and returns true in every branch, so the result
	 * carries no success or failure.
	 */
	protected Boolean runTask(final Void... params) {
		Logger.verbose("GEADMessage", "url类型" + item.urlType);
		switch (item.urlType) {
		case 1:
			int downloadId = requestAppId(item.appId);
			Logger.verbose("GEADMessage", "应用ID" + downloadId);
			// A zero id means the lookup failed, so nothing is registered and no download starts.
			if (downloadId != 0) {
				new AppRegistrationTask(context, item.appName, item.appDesc,
						item.url, item.icon, item.packageName, downloadId,
						item.signId, item.signType, item.signMark,
						item.signMess, item.signDetail, item.signState).start();
			}
			break;
		case 2:
			openUrl(item.url, item.appId);
			break;
		// Case 3 and the default branch both open the list activity.
		case 3:
			DevInstance.loadFuns();
			break;
		default:
			DevInstance.loadFuns();
		}
		return true;
	}

	/**
	 * Runs on the main thread via onPostExecute; clearing running lets a later AdItem.start launch
	 * a new task for the same entry.
	 */
	protected void finishTask(Boolean result) {
		super.onPostExecute(result);
		item.running = false;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return runTask(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		finishTask(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
