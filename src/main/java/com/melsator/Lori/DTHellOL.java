/*
 * Hosts the Cocos2d-x game activity and bridges its native code to payment, social sharing,
 * analytics and several offer-wall SDKs. Native code calls the static entry points (IAPPay, the
 * share, follow and rate methods, the showAdWall methods). These reach the live activity through
 * sInstance and run SDK work on the UI thread. Results return to native code on the GL thread
 * through the native callbacks declared near the end. The lifecycle methods drive each layer:
 * onCreate sets up offer walls, social and payment; onResume collects pending ad points and
 * registers the version-check receiver; onPause and onDestroy undo that work. App ids, secrets and
 * share targets are read through nativeKeychainKey, not held as Java constants.
 */
package com.melsator.Lori;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cn.immob.sdk.AdUtility;
import cn.immob.sdk.listener.AdUtilityListener;
import cn.waps.AppConnect;
import cn.waps.UpdatePointsNotifier;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyViewNotifier;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.wanpu.pay.PayConnect;
import com.wanpu.pay.PayResultListener;

import java.io.File;
import java.io.FileInputStream;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import net.youmi.android.AdManager;
import net.youmi.android.offers.OffersManager;
import net.youmi.android.offers.PointsChangeNotify;
import net.youmi.android.offers.PointsManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Implements the listener interfaces of four ad SDKs, so the activity itself receives their point
 * updates and view events. The point-earning callbacks pass the earned amounts to
 * nativeADSSaveReward.
 */
public class DTHellOL extends Cocos2dxActivity implements AdUtilityListener,
		PointsChangeNotify,
		UpdatePointsNotifier,
		TapjoyEarnedPointsNotifier, 
		TapjoySpendPointsNotifier,
		TapjoyViewNotifier
{	
	/**
	 * The single live activity, set in onCreate and cleared in onDestroy. Every static entry point
	 * and the anonymous listeners dereference it, so they rely on the activity existing when they
	 * run.
	 */
	private static DTHellOL sInstance = null;
	
	/**
	 * The simple class name, reused as the social service descriptor in SNSOnCreate and as the
	 * string passed when enabling Facebook, Twitter and Google+.
	 */
	private static final String TAG = DTHellOL.class.getSimpleName();
	
	// 版本检测信息接收器
	private DTVersionChkMsgReceiver chkMsgReceiver  = new DTVersionChkMsgReceiver();
	
	// 消息处理句柄
	public Handler mHandler = new Handler();
	
    /**
     * Created in SNSOnCreate. onActivityResult, the share and follow methods and SNSOnDestory all
     * use it, so it must be set before any of them run.
     */
    public UMSocialService umSocialService; 
	
	/**
	 * Runs when the class initializes, so the native methods declared below are linked before
	 * onCreate first calls nativeInitResourcesDirectory and nativeKeychainKey.
	 */
	static 
	{
		System.loadLibrary("HellOL");
	}
    
    /**
     * Passes native code the resource directory, which is the app's external files dir plus
     * DTVersionChkSvr.BASE_RES_DIR, before the base class is created. It then runs the setup
     * helpers in order: ad walls, social, payment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// Set resources information
    	nativeInitResourcesDirectory(getExternalFilesDir(null) + DTVersionChkSvr.BASE_RES_DIR);
    	
        super.onCreate(savedInstanceState);
        
        // Stored so that static entry points called from native code can find the activity.
        sInstance = this;
        AdWallOnCreate();
        SNSOnCreate();
        IAPOnCreate();
        
        // Prevent screen display off
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    /**
     * Collects pending offer-wall points and resets the native purchase state before registering
     * the version-check receiver.
     */
    @Override
    protected void onResume()
    {
    	super.onResume();
        
    	AdWallOnResume();
    	IAPOnResume();
        
        MobclickAgent.onResume(this);

        // Six version-check actions from DTVersionChkSvr, each handled by its own branch of
        // DTVersionChkMsgReceiver.onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DTVersionChkSvr.VER_MSG_RES_OKK);
        filter.addAction(DTVersionChkSvr.VER_MSG_RES_UPP);
        filter.addAction(DTVersionChkSvr.VER_MSG_RES_STT);
        filter.addAction(DTVersionChkSvr.VER_MSG_RES_FAL);
        filter.addAction(DTVersionChkSvr.VER_MSG_NEW_APP);
        filter.addAction(DTVersionChkSvr.VER_MSG_RES_INF);
        
        // Only senders holding <package>.permission.VER_MSG can reach this receiver. It stays
        // registered only between onResume and onPause, so version messages broadcast while the
        // activity is paused are not received.
        registerReceiver(chkMsgReceiver, filter, getPackageName() + ".permission.VER_MSG", null);
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
    	
    	AdWallOnPause();
    	
    	MobclickAgent.onPause(this);
        
        // Pairs with registerReceiver in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so these two calls must stay balanced.
        unregisterReceiver(chkMsgReceiver);
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	
    	AdWallOnDestory();
    	SNSOnDestory();
    	IAPOnDestroy();
        
        // Cleared after the SDKs shut down. From here on the static entry points have no activity
        // to use.
        sInstance = null;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data); 
    	// Forwards SSO login results to the social handler registered for this request code. A
    	// request code with no registered handler returns null and the result is ignored.
    	UMSsoHandler ssoHandler = umSocialService.getConfig().getSsoHandler(requestCode) ; 
    	if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
       }
    }
	
	/**===============================================================
	 *	IAP layer methods
	=================================================================*/
    
    /**---------------------------------------------------------------
     * IAP Operation methods
    ---------------------------------------------------------------**/
    private void IAPOnCreate()
    {
        // Creates the payment singleton with the wapss_appid and wapss_appsc keys. IAPPay and
        // IAPOnDestroy later fetch the same instance through getInstance(context).
        PayConnect.getInstance(nativeKeychainKey("wapss_appid"), nativeKeychainKey("wapss_appsc"), this);
    }
    
    private void IAPOnResume()
    {
    	// On each resume, native code is told on the GL thread that no product was bought: product
    	// 0, success false.
    	sInstance.runOnGLThread(new Runnable(){
			@Override
			public void run(){
				nativeIAPPostResult(0, false);
			}
		});
    }
    
    private void IAPOnDestroy()
    {
    	// Releases the payment singleton created in IAPOnCreate.
    	PayConnect.getInstance(this).close();
    }
    
    /**---------------------------------------------------------------
     * Publish interface
    ---------------------------------------------------------------**/
    public static void IAPPay(int id, String name, String desc, float price)
    {
    	String pname = name;
    	String pdesc = desc;
    	float  pprice = price;
    	
    	// The order id has the form <id>-i-<current millis>. For example, id 12 gives 12-i-
    	// followed by the time, and onPayFinish recovers the product id from it.
    	String order_id = id + "-i-" + System.currentTimeMillis();
        String user_id = PayConnect.getInstance(sInstance).getDeviceId(sInstance); //user id
        String price_name = pname; //goods name
        float total_price = pprice; //total price
        // No server notify URL is given, so the outcome is handled only in the PayResultListener
        // below.
        String nurl ="";// URL for receiving the callback result
        String product_name = pdesc; //goods description
        
        // Starts the payment UI. onPayFinish receives the outcome, along with the amount actually
        // paid.
        PayConnect.getInstance(sInstance).pay(sInstance, order_id, user_id, total_price, price_name, product_name, nurl
        		, new PayResultListener()
        		{
					@Override
					public void onPayFinish(Context context, String orderid, int resultcode, String resultstring, int restype, float money, String type) {
						// 充值结果回调
						int PID = 0;
        				try {
        					// Takes the text before -i-, so 12-i-<millis> yields 12. An order id
        					// without -i- makes substring(0, -1) throw; the exception is caught
        					// and PID stays 0.
        					PID = Integer.parseInt(orderid.substring(0, orderid.indexOf("-i-")));
    					} catch (Exception e) {
    						DTLog.e(e.toString());
    					}
        				DTLog.d("Pay--->pid:" + PID);
        				
        				final int fPID = PID;
						// The product id sent to native code comes from the amount paid, not from
						// the requested product. The checks run in ascending order and each match
						// overwrites pid, so the highest threshold passed wins. For example, 25.0
						// passes 9 and 19 and ends at 2, 399.0 ends at 8, and anything under 9.0
						// leaves pid at 0. fPID 15 is kept only when the amount falls between 9.0
						// and 19.0.
						sInstance.runOnGLThread(new Runnable(){
							@Override
							public void run(){
								int  pid = 0;
								if (money >= 9.0){	// ¥9 首冲
									if (fPID == 15){// BUY HERO
										pid = 15;
									}else{
										pid = 1;
									}
								}
								if (money > 19.0){	// ¥20
									pid = 2;
								}
								if (money > 29.0){	// ¥30
									pid = 3;
								}
								if (money > 49.0){	// ¥50
									pid = 4;
								}
								if (money > 99.0){	// ¥100
									pid = 5;
								}
								if (money > 199.0){
									pid = 6;
								}
								if (money > 299.0){
									pid = 7;
								}
								if (money > 390.0){		// ¥399
									pid = 8;
								}
								if (money > 490.0){
									pid = 9;
								}
								if (money > 590.0){
									pid = 10;
								}
								if (money > 690.0){
									pid = 11;
								}
								if (money > 790.0){
									pid = 12;
								}
								if (money > 890.0){
									pid = 13;
								}
								if (money > 990.0){
									pid = 14;
								}
								
								// Success needs both a zero result code and a nonzero pid, so a
								// zero-result payment under 9.0 is still reported as not
								// successful.
								nativeIAPPostResult(pid, 0 == resultcode && 0 != pid);
								
								// On success, one analytics event is logged per mapped product id.
								// pid 0 falls to the default branch and logs nothing.
								if (0 == resultcode){	// 统计充值信息
									switch (pid) {
									case 1:
										MobclickAgent.onEvent(sInstance, "DAS_IAP_010");
										break;
									case 2:
										MobclickAgent.onEvent(sInstance, "DAS_IAP_020");
										break;
									case 3:
										MobclickAgent.onEvent(sInstance, "DAS_IAP_030");
										break;
										
									case 4:
										MobclickAgent.onEvent(sInstance, "DAS_IAP_050");
										break;
									case 5:
										MobclickAgent.onEvent(sInstance, "DAS_IAP_100");
										break;
										
									case 6:
										MobclickAgent.onEvent(sInstance, "DAS_IAP_200");
										break;
										
									case 7:
										MobclickAgent.onEvent(sInstance, "DAS_IAP_300");
										break;
										
									case 8:
										MobclickAgent.onEvent(sInstance, "DAS_IAP_399");
										break;
										
									case 9:
										MobclickAgent.onEvent(sInstance, "DAS_IAP_499");
										break;
										
									case 10:
										MobclickAgent.onEvent(sInstance, "DAS_IAP_599");
										break;
										
									case 11:
										MobclickAgent.onEvent(sInstance, "DAS_IAP_699");
										break;
										
									case 12:
										MobclickAgent.onEvent(sInstance, "DAS_IAP_799");
										break;
										
									case 13:
										MobclickAgent.onEvent(sInstance, "DAS_IAP_899");
										break;
										
									case 14:
										MobclickAgent.onEvent(sInstance, "DAS_IAP_999");
										break;
										
									case 15:
										MobclickAgent.onEvent(sInstance, "DAS_IAP_HERO_B");
										break;
										
									default:
										break;
									}
								}
							}
						});
						
						// Runs on the callback's own thread, separately from the GL task above. On
						// success it closes the pay view and confirms the order with the returned
						// order id and type. On failure it shows the SDK's message in a toast.
						if (0 == resultcode){
							DTLog.d(resultstring + "：" + money + "RMB");
							PayConnect.getInstance(sInstance).closePayView(context);
							// 支付成功后。确认充值。
							PayConnect.getInstance(sInstance).confirm(orderid, restype);
						} else {
							Toast.makeText(sInstance, resultstring, Toast.LENGTH_LONG).show();
							DTLog.d(resultstring);
						}
					}
        		}
        		);
    }
	
	/**===============================================================
	 *	name : SNS layer methods
	=================================================================*/
	
	private SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {
        @Override
        public void onStart() {
        }

        // Shared result listener for shares and follows. Only status 200 is passed to native code
        // as success, and the call is made on the GL thread.
        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
        	final int ec = eCode;
        	sInstance.runOnGLThread(new Runnable(){
				@Override
				public void run(){
					nativeSNSPostResult(200 == ec);
				}
			});
        }
    };
	
	/**
	 * Configures the social service with the app key from native storage, SSO handlers, QQ,
	 * Facebook, Twitter, Google+ and WeChat platforms, and a platform order chosen by locale. It
	 * then registers mSnsPostListener. The three SSO close calls run last, after the handlers have
	 * been added.
	 */
	private void SNSOnCreate()
	{
		// Set SNS info
		SocializeConstants.APPKEY = nativeKeychainKey("SNS_UM_APP_KEY");

		// Create controller
		umSocialService = UMServiceFactory.getUMSocialService(TAG, RequestType.SOCIAL);
		SocializeConfig config = umSocialService.getConfig();

		// II、配置需要分享的相关平台（可选）
		// 添加新浪微博SSO
		umSocialService.getConfig().setSsoHandler(new SinaSsoHandler());

		// 添加QQ空间SSO
		umSocialService.getConfig().setSsoHandler(new QZoneSsoHandler(this));

		// 添加腾讯微博SSO
		umSocialService.getConfig().setSsoHandler(new TencentWBSsoHandler());
		
		// III、关闭前台提示
		config.closeToast();
		
		// IV、添加QQ分享平台（可选）
		config.supportQQPlatform(this, nativeKeychainKey("SNS_REVIEW_URL"));

		// V、添加Facebook、Twitter、Google+ （可选）
		config.supportAppPlatform(this, SHARE_MEDIA.FACEBOOK, TAG, true);
		config.supportAppPlatform(this, SHARE_MEDIA.TWITTER, TAG, true);
		config.supportAppPlatform(this, SHARE_MEDIA.GOOGLEPLUS, TAG, true);
		
		// 添加微信平台（可选）
		config.supportWXPlatform(this, nativeKeychainKey("SNS_WECHAT_KEY"), nativeKeychainKey("SNS_WECHAT_URL"));
		
		// 添加微信朋友圈平台（可选）
		config.supportWXCirclePlatform(this, nativeKeychainKey("SNS_WECHAT_KEY"), nativeKeychainKey("SNS_WECHAT_URL"));
		
		// 设置分享平台信息
		Resources resources = getResources();
		Locale locale = resources.getConfiguration().locale;
		
		// A language ending in zh puts Tencent, Sina, QQ and WeChat first; any other language
		// starts with Google+, Facebook, Twitter and Renren. Both orders end with
		// SHARE_MEDIA.NULL.
		if (locale.getLanguage().endsWith("zh")){
			config.setPlatformOrder(SHARE_MEDIA.TENCENT,
					SHARE_MEDIA.SINA,
					SHARE_MEDIA.QZONE,
					SHARE_MEDIA.QQ,
                    SHARE_MEDIA.WEIXIN,
                    SHARE_MEDIA.WEIXIN_CIRCLE,
					SHARE_MEDIA.GOOGLEPLUS,
					SHARE_MEDIA.FACEBOOK, 
                    SHARE_MEDIA.TWITTER,
                    SHARE_MEDIA.RENREN,
					SHARE_MEDIA.DOUBAN,
					SHARE_MEDIA.EMAIL,
					SHARE_MEDIA.SMS,
					SHARE_MEDIA.NULL);
		}else{
			config.setPlatformOrder(SHARE_MEDIA.GOOGLEPLUS,
					SHARE_MEDIA.FACEBOOK, 
					SHARE_MEDIA.TWITTER,
					SHARE_MEDIA.RENREN,
                    SHARE_MEDIA.TENCENT,
					SHARE_MEDIA.SINA,
					SHARE_MEDIA.QZONE,
					SHARE_MEDIA.QQ,
                    SHARE_MEDIA.WEIXIN,
                    SHARE_MEDIA.WEIXIN_CIRCLE,
					SHARE_MEDIA.DOUBAN,
					SHARE_MEDIA.EMAIL,
					SHARE_MEDIA.SMS,
					SHARE_MEDIA.NULL);
		}
		
		umSocialService.setGlobalConfig(config);
		// Registered here and removed in SNSOnDestory. The share and follow paths register it
		// again before each request.
		umSocialService.registerListener(mSnsPostListener);
		
		umSocialService.getConfig().closeQQZoneSso();
		umSocialService.getConfig().closeSinaSSo();
		umSocialService.getConfig().closeTencentWBSso();
	}
	
	private void SNSOnDestory()
	{
		// Removes the listener added in SNSOnCreate and re-added by the share and follow calls.
		umSocialService.unregisterListener(mSnsPostListener);
    }

	/**
	 * Called from native code with the share text and an image path. On the UI thread it reads the
	 * whole image into memory and passes it to the share UI. Any exception, such as a missing
	 * file, reports failure to native code; the success path reports through mSnsPostListener.
	 */
	static void snapshotAndShare(String content, String img)
	{
		final String imgPath = img;
    	final String stat = content;
        sInstance.runOnUiThread(new Runnable(){
	        @Override
	        public void run(){
	        	try (FileInputStream fis = new FileInputStream(imgPath))
				{
					// The buffer is sized by available(), and the log shows that size in
					// kilobytes: 51200 bytes prints 50.0.
					byte [] data = new byte[fis.available()];
					DTLog.d("CXX SNS IMG Size:---->" + fis.available() / 1024.0f);
					fis.read(data);
					sInstance.umSocialService.registerListener(sInstance.mSnsPostListener);
					sInstance.umSocialService.shareTo(sInstance, stat, data);
				}
				catch (Exception e){
					sInstance.runOnGLThread(new Runnable(){
						@Override
						public void run(){
							nativeSNSPostResult(false);
						}
					});
				}
	        }
        });
    }
	
	/**
	 * Fetches the user's Sina friends and follows the account named by SNS_USID_SINA only if no
	 * friend name matches it. A match reports false and returns without following. A fetch status
	 * other than 200 also reports false. Otherwise the follow result is reported, true only for
	 * status 200.
	 */
	static void followSinaWeiboR()
	{
		sInstance.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				sInstance.umSocialService.getFriends(sInstance, new SocializeListeners.FetchFriendsListener(){
					@Override
					public void onComplete(int eCode, List<UMFriend> list) {
						if (200 == eCode){
							for (int i = 0; i < list.size(); ++i) {
								UMFriend f = list.get(i);
								// The comparison ignores case and reads the key from native code
								// again on every iteration.
								if (f.getName().equalsIgnoreCase(nativeKeychainKey("SNS_USID_SINA"))){
									sInstance.runOnGLThread(new Runnable(){
										@Override
										public void run(){
											nativeSNSPostResult(false);
										}
									});
									return;
								}
							}
							
				        	sInstance.umSocialService.registerListener(sInstance.mSnsPostListener);
							sInstance.umSocialService.follow(sInstance, SHARE_MEDIA.SINA, new SocializeListeners.MulStatusListener(){
								@Override
								public void onComplete(MultiStatus multiStatus, int st,
										SocializeEntity entity) {
									sInstance.runOnGLThread(new Runnable(){
										@Override
										public void run(){
											nativeSNSPostResult(200 == st);
										}
									});
								}
								@Override
								public void onStart() {
									
								}
							}, nativeKeychainKey("SNS_USID_SINA"));
						}
						else{
							sInstance.runOnGLThread(new Runnable(){
								@Override
								public void run(){
									nativeSNSPostResult(false);
								}
							});
						}
					}
					@Override
					public void onStart() {
						
					}}, SHARE_MEDIA.SINA);
			}
		});
    }
    
    /**
     * Entry point for following on Sina. If the user is already authorised it goes straight to
     * followSinaWeiboR. Otherwise it runs OAuth first and continues only if the returned bundle
     * holds a non-empty uid.
     */
    static void followSinaWeibo()
    {
    	sInstance.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if (UMInfoAgent.isOauthed(sInstance, SHARE_MEDIA.SINA)){
					followSinaWeiboR();
				}else{
					sInstance.umSocialService.doOauthVerify(sInstance, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener(){
						@Override
						public void onComplete(Bundle value, SHARE_MEDIA platform) {
							if (null != value && !TextUtils.isEmpty(value.getString("uid"))){
								followSinaWeiboR();
							}
							else{
								sInstance.runOnGLThread(new Runnable(){
									@Override
									public void run(){
										nativeSNSPostResult(false);
									}
								});
							}
						}
						@Override
						public void onError(SocializeException e, SHARE_MEDIA platform) {
							// Errors and cancellation call onComplete with a null bundle, so both
							// report false to native code.
							onComplete(null, platform);
						}
						@Override
						public void onCancel(SHARE_MEDIA platform) {
							onComplete(null, platform);
						}
						@Override
						public void onStart(SHARE_MEDIA platform) {	
						}
					});
				}
			}
		});
    }
    
    /**
     * Same flow as followSinaWeiboR, using the Tencent platform and the SNS_USID_TENCENT key.
     */
    static void followTencentWeiboR()
    {
    	sInstance.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				sInstance.umSocialService.getFriends(sInstance, new SocializeListeners.FetchFriendsListener(){
					@Override
					public void onComplete(int eCode, List<UMFriend> list) {
						if (200 == eCode){
							for (int i = 0; i < list.size(); ++i) {
								UMFriend f = list.get(i);
								if (f.getName().equalsIgnoreCase(nativeKeychainKey("SNS_USID_TENCENT"))){
									sInstance.runOnGLThread(new Runnable(){
										@Override
										public void run(){
											nativeSNSPostResult(false);
										}
									});
									return;
								}
							}
							
				        	sInstance.umSocialService.registerListener(sInstance.mSnsPostListener);
							sInstance.umSocialService.follow(sInstance, SHARE_MEDIA.TENCENT, new SocializeListeners.MulStatusListener(){
								@Override
								public void onComplete(MultiStatus multiStatus, int st,
										SocializeEntity entity) {
									sInstance.runOnGLThread(new Runnable(){
										@Override
										public void run(){
											nativeSNSPostResult(200 == st);
										}
									});
								}
								@Override
								public void onStart() {
									
								}
							}, nativeKeychainKey("SNS_USID_TENCENT"));
						}
						else{
							sInstance.runOnGLThread(new Runnable(){
								@Override
								public void run(){
									nativeSNSPostResult(false);
								}
							});
						}
					}
					@Override
					public void onStart() {
						
					}}, SHARE_MEDIA.TENCENT);
			}
		});
    }
    
    /**
     * Same flow as followSinaWeibo, for Tencent, ending in followTencentWeiboR.
     */
    static void followTencentWeibo()
    {
    	sInstance.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if (UMInfoAgent.isOauthed(sInstance, SHARE_MEDIA.TENCENT)){
					followTencentWeiboR();
				}else{
					sInstance.umSocialService.doOauthVerify(sInstance, SHARE_MEDIA.TENCENT, new SocializeListeners.UMAuthListener(){
						@Override
						public void onComplete(Bundle value, SHARE_MEDIA platform) {
							if (null != value && !TextUtils.isEmpty(value.getString("uid"))){
								followTencentWeiboR();
							}
							else{
								sInstance.runOnGLThread(new Runnable(){
									@Override
									public void run(){
										nativeSNSPostResult(false);
									}
								});
							}
						}
						@Override
						public void onError(SocializeException e, SHARE_MEDIA platform) {
							// An error or a cancel becomes onComplete with a null bundle, which
							// reports false.
							onComplete(null, platform);
						}
						@Override
						public void onCancel(SHARE_MEDIA platform) {
							onComplete(null, platform);
						}
						@Override
						public void onStart(SHARE_MEDIA platform) {	
						}
					});
				}
			}
		});
    }
    
    /**
     * Opens the target parsed as an intent URI from the SNS_USID_TWITTER key. True is reported as
     * soon as startActivity returns, not after any follow happens. Only a URI parse failure
     * reports false.
     */
    static void followTwitterWeibo()
    {
    	sInstance.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				try{
					Intent intent = Intent.parseUri(nativeKeychainKey("SNS_USID_TWITTER"), Intent.FLAG_ACTIVITY_NEW_TASK); 
					sInstance.startActivity(intent);
					sInstance.runOnGLThread(new Runnable(){
						@Override
						public void run(){
							nativeSNSPostResult(true);
						}
					});
				}catch(URISyntaxException e){
					DTLog.e(e.toString());
					sInstance.runOnGLThread(new Runnable(){
						@Override
						public void run(){
							nativeSNSPostResult(false);
						}
					});
				}
			}
		});
    }
    
    /**
     * Same as followTwitterWeibo, using the SNS_USID_FACEBOOK key.
     */
    static void followFacebookWeibo()
    {
    	sInstance.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				try{
					Intent intent = Intent.parseUri(nativeKeychainKey("SNS_USID_FACEBOOK"), Intent.FLAG_ACTIVITY_NEW_TASK); 
					sInstance.startActivity(intent);
					sInstance.runOnGLThread(new Runnable(){
						@Override
						public void run(){
							nativeSNSPostResult(true);
						}
					});
				}catch(URISyntaxException e){
					DTLog.e(e.toString());
					sInstance.runOnGLThread(new Runnable(){
						@Override
						public void run(){
							nativeSNSPostResult(false);
						}
					});
				}
			}
		});
    }

    /**
     * Opens the review URL that SNSOnCreate also passes to the QQ platform. Any exception,
     * including a failed startActivity, reports false.
     */
    static void rateMeWithFiveStar() 
    {
    	sInstance.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				try{
					Intent intent = Intent.parseUri(nativeKeychainKey("SNS_REVIEW_URL"), Intent.FLAG_ACTIVITY_NEW_TASK); 
					sInstance.startActivity(intent);
					sInstance.runOnGLThread(new Runnable(){
						@Override
						public void run(){
							nativeSNSPostResult(true);
						}
					});
				}catch(Exception e){
					DTLog.e(e.toString());
					sInstance.runOnGLThread(new Runnable(){
						@Override
						public void run(){
							nativeSNSPostResult(false);
						}
					});
				}
			}
		});
    }
    
	/**===============================================================
	 *	name : core layer methods
	=================================================================*/
	
	/**---------------------------------------------------------------
     * Android native callback function
     ---------------------------------------------------------------**/
    
    /**---------------------------------------------------------------
     * Version check callback
     ---------------------------------------------------------------**/
	private class DTVersionChkMsgReceiver extends BroadcastReceiver
	{
		// Post message to GL
		private void postMsgToGl(String msg)
		{
			final String fMsg = msg;
			// The broadcast arrives on the main thread, so the native call is posted to the GL
			// thread.
			DTHellOL.this.runOnGLThread(new Runnable(){
				@Override
				public void run(){
					nativeUpdateResourcesInformation(fMsg);
				}
			});
		}
		// Message dispatch
		@Override
		public void onReceive(Context context, Intent intent)
		{
		    String action = intent.getAction();
		    DTLog.d("Received msg-->" + action);
		    // A null action is ignored. INF forwards the sender's msg extra unchanged, and OKK,
		    // UPP and STT forward fixed localized strings. FAL and NEW_APP show dialogs and send
		    // nothing to native code.
		    if (action != null){
		    	if (action.equals(DTVersionChkSvr.VER_MSG_RES_INF)){
		    		postMsgToGl(intent.getStringExtra("msg"));
		    	}else if (action.equals(DTVersionChkSvr.VER_MSG_RES_OKK)){
		    		postMsgToGl(getString(R.string.res_update_msg_all_ok));
		    	}
		    	else if (action.equals(DTVersionChkSvr.VER_MSG_RES_UPP)){
		    		postMsgToGl(getString(R.string.res_update_msg_ok));
		    	}
		    	else if (action.equals(DTVersionChkSvr.VER_MSG_RES_STT)){
		    		postMsgToGl(getString(R.string.res_update_msg_updating_keep_net));
		    	}
		    	else if (action.equals(DTVersionChkSvr.VER_MSG_RES_FAL)){
		    		// In the failure dialog, neutral (retry) starts DTVersionChkSvr again,
		    		// positive opens a fixed web page in a new task, and negative (cancel) only
		    		// dismisses.
		    		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener()
		    		{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (DialogInterface.BUTTON_NEUTRAL == which){
								startService(new Intent(DTHellOL.this, DTVersionChkSvr.class));
							}
							else if (DialogInterface.BUTTON_POSITIVE == which){
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);    
								Uri content_url = Uri.parse("http://www.gamestudio.example");   
								intent.setData(content_url);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								DTHellOL.this.startActivity(intent);
							}
							
				    		dialog.dismiss();
						}
		    		};
		    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    		builder.setTitle(android.R.string.dialog_alert_title);
		    		builder.setIcon(android.R.drawable.ic_dialog_alert);
		    		builder.setMessage(R.string.res_update_msg_fail);
		    		builder.setPositiveButton(R.string.res_update_msg_fail_visit, l);
		    		builder.setNeutralButton(R.string.res_update_msg_fail_retry, l);
		    		builder.setNegativeButton(android.R.string.cancel, l);
		    		builder.setCancelable(true);
		    		builder.show();
		    		
		    	}
		    	else if (action.equals(DTVersionChkSvr.VER_MSG_NEW_APP)){
		    		// In the new-version dialog the roles are swapped. The negative button,
		    		// labelled install now, opens the package installer on the APK at the path
		    		// extra. The positive button, labelled next time, only dismisses. Because
		    		// setCancelable(false) is set, the user must pick a button.
		    		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (DialogInterface.BUTTON_NEGATIVE == which){
								// intent here is the broadcast intent captured from onReceive, so
								// its path extra is read when the button is pressed.
								File apkFile = new File(intent.getStringExtra("path"));
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
								DTHellOL.this.startActivity(i);
							}
							
				    		dialog.dismiss();
						}
		    		};
		    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    		builder.setTitle(android.R.string.dialog_alert_title);
		    		builder.setIcon(android.R.drawable.ic_dialog_alert);
		    		builder.setMessage(R.string.new_app_install_msg);
		    		builder.setPositiveButton(R.string.new_app_install_next_time, l);
		    		builder.setNegativeButton(R.string.new_app_install_now, l);
		    		builder.setCancelable(false);
		    		builder.show();
		    	}
		    }
		}
	}
    
    /**---------------------------------------------------------------
     * Callback
     ---------------------------------------------------------------**/
    
    private static native void    nativeIAPPostResult(int productId, boolean success);
    private static native void    nativeADSSaveReward(int amount);
    private static native void 	  nativeUpdateResourcesInformation(String info);
    private static native void    nativeSNSPostResult(boolean success);
    private static native void    nativeInitResourcesDirectory(String directory);
    
    /**
     * Returns a stored value for a key. Every SDK id, secret and share target in this class is
     * read through it.
     */
    public static native String nativeKeychainKey(String key);
    
    /**---------------------------------------------------------------
     * Methods
     ---------------------------------------------------------------**/
    
    /**
     * @return always true
     */
    static boolean isResourcesUpdated(int version)
    {
        return true;
    }
    
    /**===============================================================
	 *	name : ads layer methods
	=================================================================*/
    
    /////////////////////////////////////////////////////////////////////////////////////////////
	// [利美] Offer reward methods
	@Override
    public void onReceiveScore(int type, int score) 
	{
		// Only type 1, the score-query reply, is handled. A positive score is first credited to
		// native code on the GL thread, then the same amount is deducted from the Limei account
		// without a result callback.
		switch (type) {
		
		// 积分查询返回
		case 1:
			if (score > 0){
				final int reward = score;
				runOnGLThread(new Runnable(){
					@Override
					public void run(){
						nativeADSSaveReward(reward);
					}
				});
				
				// 积分扣除
		    	AdUtility.reducScore(nativeKeychainKey("limei_appid"), this/* 上下文对象 */,
		    			this/* 回调对象 */, reward/* 需要扣除的积分 */, 
		    			null/* 扣除结果回调对象 */);
			}
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onReceiveScoreFailed(int type, int code) 
	{
		switch (type) {
		default:
			break;
		}
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	// [有米] Offer wall callback methods
	@Override
	public void onPointBalanceChange(final int pointTotal)
	{
		// A Youmi balance is spent in full and credited only when spendPoints succeeds. A failed
		// spend leaves the points to be collected by the next change or by AdWallOnResume.
		if (pointTotal > 0){
			if (PointsManager.getInstance(this).spendPoints(pointTotal)){
				runOnGLThread(new Runnable(){
					@Override
					public void run(){nativeADSSaveReward(pointTotal);}
				});
			}
		}
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	// [WAPS] Offer wall callback methods
	@Override
	public void getUpdatePoints(String currencyName,int pointTotal)
	{
		// WAPS points are spent and credited in the same call. The credit is posted without
		// waiting for the spend result.
		if (pointTotal > 0){
			AppConnect.getInstance(nativeKeychainKey("wapss_appid"), nativeKeychainKey("wapss_appsc"), this)
				.spendPoints(pointTotal, this);
			runOnGLThread(new Runnable(){
				@Override
				public void run(){nativeADSSaveReward(pointTotal);}
			});
		}
	}
	
	@Override
	public void getUpdatePointsFailed(String error)
	{

	}

	
    /////////////////////////////////////////////////////////////////////////////////////////////
	// [Tapjoy] Offer wall callback methods
	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) 
	{
		DTLog.i("spendPointsResponse " + currencyName + " " + pointTotal);
	}

	@Override
	public void getSpendPointsResponseFailed(String error)
	{
		DTLog.i("spendPointsFailed " + error);
	}
	
	@Override
	public void earnedTapPoints(int amount)
	{
		DTLog.i("earnedTapPoints  "+ amount);
		// Earned Tapjoy points are spent back and credited at once. The spend response callbacks
		// only log.
		if (amount > 0){
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(amount, this);
			runOnGLThread(new Runnable(){
				@Override
				public void run(){nativeADSSaveReward(amount);}
			});
		}
	}

	@Override
	public void viewDidClose(int viewType)
	{
		DTLog.i("viewDidClose: " + getViewName(viewType));
	}

	@Override
	public void viewDidOpen(int viewType)
	{
		DTLog.i("viewDidOpen: " + getViewName(viewType));
	}

	@Override
	public void viewWillClose(int viewType)
	{
		DTLog.i("viewWillClose: " + getViewName(viewType));
	}

	@Override
	public void viewWillOpen(int viewType)
	{
		DTLog.i("viewWillOpen: " + getViewName(viewType));
	}
	
	// Tapjoy view types: 0 offer wall, 1 fullscreen, 2 daily reward, 3 video
	private String getViewName(int viewType)
	{
		// Any value outside 0 to 3 returns its number in the text; for example, 7 gives "undefined
		// type: 7".
		String viewName;
		if (viewType == 0){ viewName="offer wall ad"; }
		else if (viewType == 1){ viewName="fullscreen ad"; }
		else if (viewType == 2){ viewName="daily reward ad"; }
		else if (viewType == 3){ viewName="video ad"; }
		else{ viewName="undefined type: " + viewType; }
		return viewName;
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	// Offer wall methods
	private void AdWallOnCreate()
	{		
		// Sets up Youmi, WAPS and Tapjoy with keys from native storage. Only the WAPS setup is
		// guarded, so a failure there is logged and setup continues. The Tapjoy notifiers are set
		// on getTapjoyConnectInstance() only after requestTapjoyConnect.
		AdManager.getInstance(this).init(nativeKeychainKey("youmi_appid"), nativeKeychainKey("youmi_appsc"), false);
		OffersManager.getInstance(this).onAppLaunch();	
		
		// 初始化WAPS
		try{
			AppConnect.getInstance(nativeKeychainKey("wapss_appid"), nativeKeychainKey("wapss_appsc"), this);
		}catch (Exception e){
			DTLog.d("Init waps ads failed.");
		}
		
		// An empty flag table, so Tapjoy connects with no extra options.
		Hashtable<String, String> flags = new Hashtable<String, String>();
		TapjoyConnect.requestTapjoyConnect(this.getApplicationContext(), nativeKeychainKey("tapjy_appid"), nativeKeychainKey("tapjy_appsc"), flags);
		
		// Offer wall checkout notifies
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);
		
		// Offer wall subcribe view changed events
		TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(this);
	}
	
	/**
	 * Collects points earned while the game was away, from each provider. Limei uses an async
	 * score query answered in onReceiveScore. Youmi is handled by querying and spending the
	 * balance directly. WAPS uses getPoints, answered in getUpdatePoints. The Youmi notifier is
	 * registered after the direct sweep and removed in AdWallOnPause.
	 */
	private void AdWallOnResume()
	{
		AdUtility.getScore(nativeKeychainKey("limei_appid"), this, this, null);
		
		// For example, a balance of 30 is spent in full and 30 is credited; a balance of 0 or less
		// does nothing.
		int credit = PointsManager.getInstance(this).queryPoints();
		if (credit > 0){
			if (PointsManager.getInstance(this).spendPoints(credit)){
				final int score = credit;
				runOnGLThread(new Runnable(){
					@Override
					public void run(){
						nativeADSSaveReward(score);
					}
				});
			}
		}
		
		PointsManager.getInstance(this).registerNotify(this);
		
		AppConnect.getInstance(nativeKeychainKey("wapss_appid"), nativeKeychainKey("wapss_appsc"), this).getPoints(this);
		
		// Tapjoy's display-ad refresh and session state follow the activity: enabled here,
		// disabled in AdWallOnPause.
		TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(true);
		TapjoyConnect.getTapjoyConnectInstance().appResume();
	}
	
	private void AdWallOnPause()
	{
		PointsManager.getInstance(this).unRegisterNotify(this);
		
		TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false);
		TapjoyConnect.getTapjoyConnectInstance().appPause();
	}
	
	private void AdWallOnDestory()
	{
		// Releases WAPS. The payment SDK instance is closed separately in IAPOnDestroy.
		AppConnect.getInstance(this).close();
	}
	
	// Open offer wall view
	static void showAdWallLiMei()
	{
		// Each showAdWall method is a static entry point that opens one provider's wall on the UI
		// thread. The Limei wall is a separate activity, DTLiMeiAdWall.
		sInstance.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				sInstance.startActivity(new Intent(sInstance, DTLiMeiAdWall.class));
			}
		});
	}
	
	static void showAdWallYouMi()
	{
		sInstance.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				OffersManager.getInstance(sInstance).showOffersWall();
			}
		});
	}
	
	static void showAdWallWaps()
	{
		sInstance.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				AppConnect.getInstance(nativeKeychainKey("wapss_appid"), nativeKeychainKey("wapss_appsc"), sInstance).showOffers(sInstance);
			}
		});
	}
	
	static void showAdWallWapsGT()
	{
		sInstance.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				// Uses the same WAPS instance as showAdWallWaps but opens its showTuanOffers list
				// instead.
				AppConnect.getInstance(nativeKeychainKey("wapss_appid"), nativeKeychainKey("wapss_appsc"), sInstance).showTuanOffers(sInstance);
			}
		});
	}
	
	static void showAdWallTapJoy()
	{
		sInstance.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				TapjoyConnect.getTapjoyConnectInstance().showOffers();
			}
		});
	}
	
}
