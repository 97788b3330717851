/*
 * Shows the score wall as an Activity: a title bar with skin color, name and current points, a
 * loading row, and an expandable list of app groups. onCreate builds the views and then starts a
 * background thread. That thread fetches the groups from the server and hands every app to
 * ScoreWallHandler as a message carrying the group index. Download progress from the static
 * ProgressDispatcher, and point awards reported through updateAppState, change the shared
 * WallAppInfo objects and then ask the handler to refresh. The static instance field exposes the
 * open wall to other code while it lives.
 */
package cn.melvono.vip.feng.ui.scorewall;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvono.vip.feng.ad.WallAppInfo;
import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.ui.scorewall.adapter.AppListAdapter;
import cn.melvono.vip.feng.ui.utils.ProgressDispatcher;
import cn.melvono.vip.feng.utils.ApiRequest;
import cn.melvono.vip.feng.utils.DisplayUtil;
import cn.melvono.vip.feng.utils.GlobalConfig;
import cn.melvono.vip.feng.utils.Logger;
import cn.melvono.vip.feng.utils.ScoreConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分应用墙：分组列出服务器推荐的应用，下载安装或签到运行即可获得积分
 */
public class DevFuns extends Activity implements ProgressDispatcher.ProgressListener {

	/** 标题栏皮肤（颜色名或 #RRGGBB） */
	public static String listSkin = "blue";

	/** 标题栏名称 */
	public static String listName = "精品应用推荐";

	/** 下载进度分发 */
	public static ProgressDispatcher progressDispatcher = null;

	/** 当前打开的积分墙 */
	public static DevFuns instance = null;

	boolean firstLoad = true;
	ExpandableListView listView = null;
	AppListAdapter adapter = null;
	List<String> groupNames = new ArrayList<String>();
	View loadingView = null;
	/**
	 * This list is shared with the adapter and is kept aligned with groupNames. Each group starts
	 * empty here, and its apps arrive later through handler messages.
	 */
	List<List<WallAppInfo>> childLists = new ArrayList<List<WallAppInfo>>();
	TextView scoreView = null;
	ScoreConfig scoreManager = null;
	Context context = null;
	ScoreWallHandler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Published before loading starts, so other code can call updateAppState or notifyUpdate
		// while the list is still filling.
		instance = this;
		context = this;
		scoreManager = ScoreConfig.getInstance(this);
		handler = new ScoreWallHandler(this);
		setContentView(buildContent());
		// The adapter receives the very lists that loadApps and the handler fill, so changes to
		// them show after a refresh.
		adapter = new AppListAdapter(this, groupNames, childLists);
		if (progressDispatcher != null) {
			progressDispatcher.addListener(this);
		}
		// The network request runs off the main thread; loadApps reports back only through the
		// handler and runOnUiThread.
		new Thread() {
			public void run() {
				loadApps();
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		notifyUpdate(8);// 从应用返回时刷新积分
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDispatcher != null) {
			progressDispatcher.removeListener(this);
		}
		// A newer wall may already have replaced instance, so an older one being destroyed must
		// not clear it.
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * 发送界面更新消息（见 ScoreWallHandler）
	 */
	public void notifyUpdate(int what) {
		handler.sendEmptyMessage(what);
	}

	/**
	 * 应用获得积分后更新其所在栏目
	 * 
	 * @param packageName
	 *            应用包名
	 * @param position
	 *            分组位置（0 安装，1 签到，2 重新获取）
	 * @param statusCode
	 *            1 安装后成为签到应用，2 普通应用已领取，-1 签到/重新获取已领取
	 */
	public void updateAppState(String packageName, int position, int statusCode) {
		// An out-of-range position skips the search, but the list and the points are still
		// refreshed below.
		if (position >= 0 && position < childLists.size()) {
			List<WallAppInfo> apps = childLists.get(position);
			for (int i = 0; i < apps.size(); i++) {
				WallAppInfo app = apps.get(i);
				if (packageName.equals(app.getPackageName())) {
					app.setDownloaded(true);
					// The app is moved only when more than one group exists. It is removed here,
					// and message 4 with arg1 1 carries it to group 1.
					if (statusCode == 1 && childLists.size() > 1) {// 移到签到分组最前
						apps.remove(i);
						app.setSignType(1);
						app.setSignMark(0);
						handler.obtainMessage(4, 1, 0, app).sendToTarget();
					} else if (position == 1) {// 今日已签到
						app.setSignMark(0);
					} else {// 已领取，不再赠送
						app.setSignMark(3);
					}
					// Only the first app whose package name matches is updated.
					break;
				}
			}
		}
		notifyUpdate(7);
		// Message 7 is sent first and message 8 after it, the same pair onResume and onProgress
		// use for list and points.
		notifyUpdate(8);
	}

	/**
	 * 下载进度显示在应用的按钮上
	 */
	@Override
	public void onProgress(String packageName, int percent) {
		for (List<WallAppInfo> apps : childLists) {
			for (WallAppInfo app : apps) {
				if (packageName.equals(app.getPackageName())) {
					// Every group holding this package is updated. For example, 37 shows "37%",
					// and 100 or more shows the install label.
					app.setActionText(percent < 100 ? percent + "%" : "安装");
				}
			}
		}
		notifyUpdate(7);
	}

	/**
	 * 从服务器加载分组和应用（后台线程）
	 */
	private void loadApps() {
		// Sent before the request starts, while the list still has no groups.
		handler.sendEmptyMessage(2);
		String url = new ApiRequest().getBaseUrl(DevInstance.DEVUID) + "wall.php?"
				+ GlobalConfig.queryParams;
		String content = new ApiRequest().request(this, url, null, null);
		// Apps are collected here rather than placed in childLists directly, so that they reach
		// the list only through handler messages.
		List<List<WallAppInfo>> loaded = new ArrayList<List<WallAppInfo>>();
		try {
			if (content.equals("Null")) {
				throw new Exception("服务器返回数据为空");
			}
			JSONObject json = new JSONObject(content);
			if (json.getInt("status") != 1) {
				throw new Exception(json.optString("message"));
			}
			JSONArray groups = json.getJSONArray("groups");
			for (int i = 0; i < groups.length(); i++) {
				JSONObject group = groups.getJSONObject(i);
				JSONArray apps = group.getJSONArray("apps");
				List<WallAppInfo> list = new ArrayList<WallAppInfo>();
				for (int j = 0; j < apps.length(); j++) {
					list.add(parseApp(apps.getJSONObject(j)));
				}
				// Names and empty lists are added only after a group's apps all parse, so a
				// failure inside a group leaves groupNames, childLists and loaded the same length.
				// Groups parsed before the failure are still shown.
				groupNames.add(group.getString("name"));
				childLists.add(new ArrayList<WallAppInfo>());
				loaded.add(list);
			}
		} catch (Exception e) {
			Logger.debug("DevFuns", "积分墙加载失败:" + e.getMessage());
			// Toast needs the main thread, and this method runs on the loading thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(DevFuns.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			});
		}
		// Message 0 is sent even after a failure, before any app messages; the later messages then
		// deliver whatever groups did load.
		handler.sendEmptyMessage(0);
		for (int i = 0; i < loaded.size(); i++) {
			// A group with no apps gets one placeholder entry with only a description, sent as
			// message 6 instead of message 3.
			if (loaded.get(i).size() == 0) {// 空分组显示提示
				WallAppInfo empty = new WallAppInfo();
				empty.setDescription("暂无应用");
				handler.obtainMessage(6, i, 0, empty).sendToTarget();
			}
			for (WallAppInfo app : loaded.get(i)) {
				handler.obtainMessage(3, i, 0, app).sendToTarget();
			}
		}
		// Sent after all app messages, which queue in order on the same handler.
		handler.sendEmptyMessage(7);
		handler.sendEmptyMessage(1);
	}

	private WallAppInfo parseApp(JSONObject js) {
		WallAppInfo app = new WallAppInfo();
		app.setAppId(js.optInt("appid", -1));
		app.setAppName(js.optString("title"));
		app.setPackageName(js.optString("packagename"));
		app.setDescription(js.optString("recommend"));
		app.setDownloadUrl(js.optString("download"));
		app.setIconUrl(js.optString("logo"));
		// Every field uses an opt getter, so a missing field gives a default instead of aborting
		// the list: "" for strings, 0 for ints, 2 for signmark and "下载" for action.
		app.setScore(js.optString("score", "0"));
		app.setSignType(js.optInt("signcontrol"));
		app.setSignMark(js.optInt("signmark", 2));
		app.setSignAppFlag(js.optInt("signstatus"));
		app.setSignMess(js.optString("signmsg"));
		app.setRewardFlag(js.optInt("rewardflag"));
		app.setActionText(js.optString("action", "下载"));
		// The installed state is checked once, while parsing; later changes come only from
		// updateAppState.
		app.setDownloaded(isInstalled(app.getPackageName()));
		return app;
	}

	private boolean isInstalled(String packageName) {
		// optString returns "" for a missing packagename, so an app without a package counts as
		// not installed without asking PackageManager.
		if (packageName.length() == 0) {
			return false;
		}
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private int skinColor() {
		try {
			// listSkin may be a color name or #RRGGBB. Anything Color.parseColor rejects falls
			// back to the default blue rgb(51, 153, 204).
			return Color.parseColor(listSkin);
		} catch (Exception e) {
			return Color.rgb(51, 153, 204);
		}
	}

	/**
	 * 界面：标题栏（皮肤、名称、当前积分），加载提示，分组列表
	 */
	private View buildContent() {
		DisplayUtil d = DisplayUtil.getInstance();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.rgb(214, 214, 214));

		RelativeLayout bar = new RelativeLayout(this);
		bar.setBackgroundColor(skinColor());
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, d.dip2px(this, 48)));

		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		bar.addView(back, lp);

		TextView title = new TextView(this);
		title.setText(listName);
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.addView(title, lp);

		LinearLayout score = new LinearLayout(this);
		score.setGravity(Gravity.CENTER_VERTICAL);
		TextView label = new TextView(this);
		// The label comes from ScoreConfig; scoreView stays empty until the points are filled in.
		label.setText(scoreManager.getScoreName(this) + "：");
		label.setTextColor(Color.WHITE);
		score.addView(label);
		scoreView = new TextView(this);
		scoreView.setTextColor(Color.YELLOW);
		score.addView(scoreView);
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.rightMargin = d.dip2px(this, 10);
		bar.addView(score, lp);

		LinearLayout loading = new LinearLayout(this);
		loading.setGravity(Gravity.CENTER);
		loading.addView(new ProgressBar(this),
				new LinearLayout.LayoutParams(d.dip2px(this, 30), d.dip2px(this, 30)));
		TextView loadingText = new TextView(this);
		loadingText.setText("正在加载，请稍候...");
		loading.addView(loadingText);
		// Hidden at first; loading only becomes visible when something shows it later.
		loading.setVisibility(View.GONE);
		loadingView = loading;
		root.addView(loading, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, d.dip2px(this, 50)));

		listView = new ExpandableListView(this);
		listView.setGroupIndicator(null);
		listView.setCacheColorHint(0);
		// A height of 0 with weight 1 makes the list take all the height left below the bar and
		// the loading row.
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}
}
