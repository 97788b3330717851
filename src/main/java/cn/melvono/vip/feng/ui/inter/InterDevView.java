/*
 * Loads up to model interstitial ads on the AsyncTask background thread, each with an icon, a name
 * and a recommendation line. On the main thread it then builds a dark horizontal bar inside the
 * caller's layout. When more than one ad loaded, the bar cycles to the next ad every five seconds
 * on a main-looper Handler, playing an AnimationFactory entrance animation. A click starts the ad
 * currently shown, unless DevInstance.isDevOpenList routes it to the list instead. Settings given
 * before loading finishes are stored and applied when the bar is built.
 */
package cn.melvono.vip.feng.ui.inter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvono.vip.feng.ad.AdItem;
import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.ui.mini.MiniDevView;
import cn.melvono.vip.feng.ui.utils.AnimationFactory;
import cn.melvono.vip.feng.utils.DisplayUtil;
import cn.melvono.vip.feng.utils.DrawableUtil;
import cn.melvono.vip.feng.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插屏广告：从服务器加载 model 条广告（图标、名称、推荐语），放进指定的布局，按动画方式轮换显示
 */
public class InterDevView extends AsyncTask<Void, Void, Boolean> implements
		View.OnClickListener {

	/** 轮换下一条广告的间隔（毫秒） */
	private static final long TURN_TIME = 5000;

	private Context context;
	/** 加载的广告条数 */
	private int model;
	/** 下一条广告进入的动画方式 DevInstance.DEVINTER* */
	private int animationType;
	/** 广告所在的布局 */
	private LinearLayout layout;
	private int visible = View.VISIBLE;

	/**
	 * items, icons and comments are parallel lists that share one index. Each loop pass appends to
	 * all three, and a parse failure aborts the task before the lists can drift apart.
	 */
	private List<AdItem> items = new ArrayList<AdItem>();
	private List<Bitmap> icons = new ArrayList<Bitmap>();
	private List<String> comments = new ArrayList<String>();
	/** 当前显示的广告 */
	private int index = 0;
	private LinearLayout adLayout;
	private ImageView iconView;
	private TextView nameText;
	private TextView commentText;
	/**
	 * Bound to the main looper so that turnTask can touch views whatever thread posts it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public InterDevView(Context context, int model, int animationType,
			LinearLayout layout) {
		this.context = context;
		this.model = model;
		this.animationType = animationType;
		this.layout = layout;
	}

	private void log(String message) {
		if (DevInstance.isDevOpenTest) {
			Logger.debug("GEInter", message);
		}
	}

	public void setAnimationType(int type) {
		this.animationType = type;
	}

	/**
	 * The value is kept, so a call made before onPostExecute still takes effect once adLayout
	 * exists.
	 */
	public void setVisible(int visible) {
		this.visible = visible;
		if (adLayout != null) {
			adLayout.setVisibility(visible);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// requestAds returns an empty list on any server or parse error, so a failed request
			// simply ends with items empty and a false result.
			for (JSONObject jo : MiniDevView.requestAds(context, "inter.php?", model)) {
				Bitmap icon = DrawableUtil.getInstance().loadBitmap(null, null, jo.getString("logo"));
				items.add(MiniDevView.toAdItem(jo, icon));
				icons.add(icon);
				comments.add(jo.getString("recommend"));
			}
		} catch (JSONException e) {
			log("analysisJsonException-" + e.toString());
			// Any ad missing "logo", or any required field read by toAdItem, discards the whole
			// batch, not just that ad.
			return false;
		}
		return items.size() > 0;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// False means nothing loaded or parsing failed, so no view is added to the layout at all.
		if (!result) {
			return;
		}
		DisplayUtil displayUtil = DisplayUtil.getInstance();
		int padding = displayUtil.dip2px(context, 5);

		adLayout = new LinearLayout(context);
		adLayout.setOrientation(LinearLayout.HORIZONTAL);
		adLayout.setGravity(Gravity.CENTER_VERTICAL);
		adLayout.setBackgroundColor(0xcc000000);
		adLayout.setPadding(padding, padding, padding, padding);
		adLayout.setVisibility(visible);
		adLayout.setOnClickListener(this);

		iconView = new ImageView(context);
		iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int size = displayUtil.dip2px(context, 48);
		adLayout.addView(iconView, new LinearLayout.LayoutParams(size, size));

		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setPadding(padding, 0, padding, 0);
		nameText = new TextView(context);
		nameText.setTextColor(Color.WHITE);
		nameText.setTextSize(16F);
		nameText.setSingleLine(true);
		textLayout.addView(nameText);
		commentText = new TextView(context);
		commentText.setTextColor(Color.LTGRAY);
		commentText.setTextSize(13F);
		commentText.setSingleLine(true);
		textLayout.addView(commentText);
		adLayout.addView(textLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// The first ad (index 0) is filled in before the bar is attached, so it never appears
		// empty.
		showItem();
		layout.addView(adLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// With a single ad there is nothing to rotate, so no timer is started.
		if (items.size() > 1) {
			handler.postDelayed(turnTask, TURN_TIME);
		}
	}

	/**
	 * 显示当前广告
	 */
	private void showItem() {
		iconView.setImageBitmap(icons.get(index));
		nameText.setText(items.get(index).getAppName());
		commentText.setText(comments.get(index));
	}

	/**
	 * 轮换到下一条广告
	 */
	private Runnable turnTask = new Runnable() {
		@Override
		public void run() {
			// Once the hosting Activity is finishing, the task returns without reposting, which
			// ends the rotation loop. A non-Activity context never stops it here.
			if (context instanceof Activity && ((Activity) context).isFinishing()) {
				return;
			}
			// Wraps around: with 3 ads and index 2, the next index is (2 + 1) % 3 = 0.
			index = (index + 1) % items.size();
			showItem();
			Animation animation = AnimationFactory.getInstance()
					.getInterAnimation(animationType);
			// The factory returns null for an unknown type or before initAll runs; the ad then
			// changes without animation.
			if (animation != null) {
				adLayout.startAnimation(animation);
			}
			handler.postDelayed(this, TURN_TIME);
		}
	};

	/**
	 * 点击当前显示的广告
	 */
	@Override
	public void onClick(View v) {
		// The view's argument is ignored; the click always refers to the ad at the current index.
		if (DevInstance.isDevOpenList) {
			DevInstance.loadFuns();
		} else {
			items.get(index).start(context);
		}
	}
}
