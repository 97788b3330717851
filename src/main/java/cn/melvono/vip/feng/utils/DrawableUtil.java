/*
 * Loads images as Drawable or Bitmap, either from the app's asset folder or from a web address,
 * and builds scaled and pressed-state drawables from them. loadDrawable and loadBitmap pick the
 * web source when webUrl has non-blank text and otherwise fall back to the asset path. Each loader
 * returns null when opening or decoding fails, and prints the stack trace. scaleDrawable goes
 * through toBitmap, so it needs a bitmap or nine-patch drawable.
 */
package cn.melvono.vip.feng.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 创建状态Drawable的工具类
 */ 
public class DrawableUtil {

	private static DrawableUtil instance = null;
	
	private DrawableUtil(){
	}
	
	 /**
	  * The url is a path relative to the assets folder; an IOException leaves the result null.
	  */
	 private Drawable loadAssetDrawable(Context context, String url) {
		AssetManager am = context.getResources().getAssets();
		Drawable drawable = null;
		try {
			InputStream is = am.open(url);
			drawable = Drawable.createFromStream(is, url);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}
	 private Drawable loadUrlDrawable(String url) {
			Drawable drawable = null;
			try {
				int end = url.lastIndexOf(".") > url.lastIndexOf("/") ? url.lastIndexOf(".") : url.length();
				String src = url.substring(url.lastIndexOf("/") + 1, end);
				
				// The timeouts are in milliseconds (30 s to connect, 50 s to read). Any exception,
				// including a malformed URL, leaves null.
				URLConnection conn = new URL(url).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(50000);
				conn.connect();
				InputStream is = conn.getInputStream();
				drawable = Drawable.createFromStream(is, src);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return drawable;
		}
	 public static DrawableUtil getInstance() {
			if (instance == null) {
				// The instance is created on the first call and kept in the static field for every
				// later call.
				synchronized (DrawableUtil.class) {
					instance = new DrawableUtil();
				}
			}
			return instance;
		}
	 
		/**
		 * 根据本地asset的文件创建一个图片对象
		 */
		private Bitmap loadAssetBitmap(Context context, String url) {
			AssetManager am = context.getResources().getAssets();
			Bitmap bitmap = null;
			try {
				InputStream is = am.open(url);
				// decodeStream yields null for data it cannot decode, so null can come back
				// without an exception.
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		/**
		 * 通过URL地址获取一个图像对象
		 */
		private Bitmap loadUrlBitmap(String url) {
			Bitmap bitmap = null;
			try {
				URLConnection conn = new URL(url).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(50000);
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return bitmap;
		}
		
		/**
		 * drawable图片对象转换成bitmap对象
		 */
		public Bitmap toBitmap(Drawable drawable) {
			Bitmap bitmap = null;
			// A BitmapDrawable yields its own bitmap, and a nine-patch is rendered onto a new
			// bitmap at its intrinsic size. Any other drawable type gives null.
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				bitmap = bitmapDrawable.getBitmap();
			} else if (drawable instanceof NinePatchDrawable) {
				// Non-opaque nine-patches get ARGB_8888 to keep alpha; opaque ones use RGB_565,
				// which has no alpha channel.
				Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565;
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(), config);
				Canvas canvas = new Canvas(bitmap);
				// The bounds make draw fill the whole new bitmap.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				drawable.draw(canvas);
			}
			return bitmap;
		}

		/**
		 * 将Drwable图片进行适配缩放，以480为基准，获取手机屏幕的尺寸(通过Context)
		 * @param c	上下文对象
		 * @param d	Drawable源图片对象
		 * @param width	本地drawable使用景宽
		 * @param height 本地drawable使用景高
		 */
		public Drawable scaleDrawable(Context c, Drawable d, int width,
				int height) {
			float s = 480.0f;
			int sw = c.getResources().getDisplayMetrics().widthPixels;
			int sh = c.getResources().getDisplayMetrics().heightPixels;
			// The scale is the shorter screen side over 480: a 720x1280 screen gives 720 / 480 =
			// 1.5.
			float scale = ((sw < sh ? sw : sh) / s);
			// d must be a bitmap or nine-patch drawable for toBitmap to return a bitmap here.
			Bitmap bitmap = toBitmap(d);
			float w = bitmap.getWidth();
			float h = bitmap.getHeight();
			Matrix matrix = new Matrix();
			// Each axis is scaled so the output measures scale*width by scale*height pixels. With
			// scale 1.5, width 100 and a 50 px source, the x factor is 3, giving 150 px.
			matrix.postScale(scale * width / w, scale * height / h);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) w, (int) h,
					matrix, true);
			return new BitmapDrawable(bitmap);
		}
		
		/**
		 * 加载Drawable，如果为远程则加载url，否则加载asset目录下的文件
		 * @param context	上下文对象
		 * @param assetUrl	asset文件夹下的图片名称
		 * @param webUrl	网络获取资源地址
		 */
		public Drawable loadDrawable(Context context,String assetUrl,String webUrl){
			// A webUrl that is null or only whitespace selects the asset file instead.
			if (webUrl != null && webUrl.trim().length() > 0
					&& !webUrl.equals("")) {
				return loadUrlDrawable(webUrl);
			} else {
				return loadAssetDrawable(context, assetUrl);
			}
				
		}
		
		/**
		 * 创建一个图像状态切换对象，接受两个状态下的图像对象
		 */
		public StateListDrawable createStateDrawable(Drawable pressedDrawable,
				Drawable normalDrawabble) {
			StateListDrawable stateListDrawable = new StateListDrawable();
			// StateListDrawable uses the first entry whose states all match, so order matters.
			// Pressed entries precede the enabled one, and the empty set added last matches any
			// state as the default.
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, pressedDrawable);
			stateListDrawable.addState(
					new int[] { android.R.attr.state_pressed }, pressedDrawable);
			stateListDrawable.addState(
					new int[] { android.R.attr.state_enabled }, normalDrawabble);
			stateListDrawable.addState(new int[] {}, normalDrawabble);
			return stateListDrawable;
		}
		
		/**
		 * 加载位图，如果为远程则加载url，否则加载asset目录下的文件
		 * @param context	上下文对象
		 * @param assetUrl	asset文件夹下的图片名称
		 * @param webUrl	网络获取资源地址
		 */
		public Bitmap loadBitmap(Context context, String assetUrl, String webUrl) {
			if (webUrl != null && webUrl.trim().length() > 0
					&& !webUrl.equals("")) {
				return loadUrlBitmap(webUrl);
			} else {
				return loadAssetBitmap(context, assetUrl);
			}
		}
}
