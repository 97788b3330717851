/*
 * Loads up to model text ads on the AsyncTask background thread, then adds a single-line TextView
 * showing the first ad's name to the caller's layout. When more than one ad loaded, a main-looper
 * Handler swaps in the next name every five seconds, with an AnimationFactory entrance animation.
 * A click starts the shown ad, unless the list mode flag is set. It also provides the static
 * requestAds and toAdItem helpers, which InterDevView reuses for its own page. Color and
 * visibility setters are stored and applied to the view once it exists.
 */
package cn.melvono.vip.feng.ui.mini;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvono.vip.feng.ad.AdItem;
import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.ui.utils.AnimationFactory;
import cn.melvono.vip.feng.utils.ApiRequest;
import cn.melvono.vip.feng.utils.DisplayUtil;
import cn.melvono.vip.feng.utils.DrawableUtil;
import cn.melvono.vip.feng.utils.GlobalConfig;
import cn.melvono.vip.feng.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 右下角迷你广告：从服务器加载 model 条文字广告，放进指定的布局，按动画方式轮换显示
 */
public class MiniDevView extends AsyncTask<Void, Void, Boolean> implements
		View.OnClickListener {

	/** 服务器返回空数据时的标记 */
	private static final String GEERROR = "Null";
	/** 轮换下一条广告的间隔（毫秒） */
	private static final long TURN_TIME = 5000;

	private Context context;
	/** 加载的广告条数 */
	private int model;
	/** 下一条广告进入的动画方式 DevInstance.DEVMINI* */
	private int animationType;
	/** 广告所在的布局 */
	private LinearLayout layout;
	private int backColor;
	private int textColor;
	/**
	 * Applied when the view is built in onPostExecute, and immediately by setVisible afterwards.
	 */
	private int visible = View.VISIBLE;

	private List<AdItem> items = new ArrayList<AdItem>();
	/** 当前显示的广告 */
	private int index = 0;
	private TextView adText;
	private Handler handler = new Handler(Looper.getMainLooper());

	public MiniDevView(Context context, int model, int animationType,
			LinearLayout layout, int backColor, int textColor) {
		this.context = context;
		this.model = model;
		this.animationType = animationType;
		this.layout = layout;
		this.backColor = backColor;
		this.textColor = textColor;
	}

	private void log(String message) {
		if (DevInstance.isDevOpenTest) {
			Logger.debug("GEMini", message);
		}
	}

	public void setAnimationType(int type) {
		this.animationType = type;
	}

	/**
	 * The color is kept for the view not yet built, and applied at once when adText already
	 * exists. setTextColor and setVisible follow the same pattern.
	 */
	public void setBackColor(int color) {
		this.backColor = color;
		if (adText != null) {
			adText.setBackgroundColor(color);
		}
	}

	public void setTextColor(int color) {
		this.textColor = color;
		if (adText != null) {
			adText.setTextColor(color);
		}
	}

	public void setVisible(int visible) {
		this.visible = visible;
		if (adText != null) {
			adText.setVisibility(visible);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// Each ad's logo is fetched one at a time on this background thread, before the view
			// is shown.
			for (JSONObject jo : requestAds(context, "mini.php?", model)) {
				items.add(toAdItem(jo, DrawableUtil.getInstance().loadBitmap(null, null, jo.getString("logo"))));
			}
		} catch (JSONException e) {
			log("analysisJsonException-" + e.toString());
			return false;
		}
		return items.size() > 0;
	}

	/**
	 * 请求广告列表 {"status":1,"data":{"1":{...},"2":{...}}}，返回前 model 条广告；服务器无数据或出错时为空
	 */
	public static List<JSONObject> requestAds(Context context, String page, int model) {
		// The page argument (e.g. "mini.php?") selects the ad type; the base URL and the global
		// query parameters are the same for every page.
		List<JSONObject> ads = new ArrayList<JSONObject>();
		String content = new ApiRequest().request(context, new ApiRequest().getBaseUrl(DevInstance.DEVUID)
				+ page + GlobalConfig.queryParams, null, null);
		try {
			// ApiRequest.request reports failure as the "Null" marker, so both that marker and
			// blank text count as no data.
			if (content == null || content.equals(GEERROR) || content.trim().length() <= 0) {
				throw new Exception("服务器返回数据为空 content:" + content);
			}
			JSONObject json = new JSONObject(content);
			int status = json.getInt("status");
			if (status != 1) {
				throw new Exception("没有广告 status:" + status);
			}
			JSONObject data = json.getJSONObject("data");
			// The data object is read by the keys "1" to count. For example, 5 entries with model
			// 3 yields keys "1", "2" and "3"; a model of 0 or less yields nothing.
			int count = Math.min(data.length(), model);
			for (int i = 1; i <= count; i++) {
				// A missing key such as "2" throws here, and the catch below then discards every
				// ad already collected.
				ads.add(data.getJSONObject(String.valueOf(i)));
			}
		} catch (Exception e) {
			Logger.debug("GEAd", page + e.toString());
			// Callers therefore see either the whole requested batch or an empty list, never a
			// partial one.
			ads.clear();
		}
		return ads;
	}

	/**
	 * 一条广告的数据变成可点击的 AdItem
	 */
	public static AdItem toAdItem(JSONObject jo, Bitmap icon) throws JSONException {
		// The fields appid, urltype, url, title, recommend and packagename are required, and a
		// missing one throws JSONException. The sign fields are optional: signmark defaults to 3,
		// the others to 0 or an empty string.
		return new AdItem(jo.getInt("appid"), jo.getInt("urltype"),
				jo.getString("url"), jo.getString("title"), jo
						.getString("recommend"), icon, jo
						.getString("packagename"), jo.optString(
						"signid", ""), jo.optInt("signcontrol", 0), jo
						.optInt("signmark", 3), jo.optString("signmsg",
						""), jo.optString("signdetail", ""), jo.optInt(
						"signstatus", 0));
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Nothing is added to the layout when loading failed or returned no ads.
		if (!result) {
			return;
		}
		int padding = DisplayUtil.getInstance().dip2px(context, 5);
		adText = new TextView(context);
		adText.setSingleLine(true);
		adText.setGravity(Gravity.CENTER);
		adText.setTextSize(14F);
		adText.setPadding(padding, padding, padding, padding);
		adText.setBackgroundColor(backColor);
		adText.setTextColor(textColor);
		adText.setVisibility(visible);
		adText.setText(items.get(index).getAppName());
		adText.setOnClickListener(this);
		layout.addView(adText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// A single ad is never rotated, so no timer is started.
		if (items.size() > 1) {
			handler.postDelayed(turnTask, TURN_TIME);
		}
	}

	/**
	 * 轮换到下一条广告
	 */
	private Runnable turnTask = new Runnable() {
		@Override
		public void run() {
			// Stops rescheduling once the hosting Activity is finishing; this is the only exit
			// from the loop.
			if (context instanceof Activity && ((Activity) context).isFinishing()) {
				return;
			}
			// Cycles through the ads in order and wraps to 0 after the last one.
			index = (index + 1) % items.size();
			adText.setText(items.get(index).getAppName());
			Animation animation = AnimationFactory.getInstance()
					.getMiniAnimation(animationType);
			if (animation != null) {
				adText.startAnimation(animation);
			}
			handler.postDelayed(this, TURN_TIME);
		}
	};

	/**
	 * 点击当前显示的广告
	 */
	@Override
	public void onClick(View v) {
		if (DevInstance.isDevOpenList) {
			DevInstance.loadFuns();
		} else {
			items.get(index).start(context);
		}
	}
}
