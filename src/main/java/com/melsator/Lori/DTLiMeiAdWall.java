/*
 * Activity that fills its window with an ImmobView, created with an app id from
 * DTHellOL.nativeKeychainKey. It shows the view once the ad has arrived and finishes when loading
 * fails or the wall is dismissed.
 */
package com.melsator.Lori;

import android.app.Activity;
import android.os.Bundle;

import cn.immob.sdk.ImmobView;
import cn.immob.sdk.LMAdListener;

// [利美] 积分墙界面：关闭后回到游戏，积分在游戏 onResume 时通过 DTHellOL.onReceiveScore 返回
public class DTLiMeiAdWall extends Activity implements LMAdListener
{
	private ImmobView lmView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		lmView = new ImmobView(this, DTHellOL.nativeKeychainKey("limei_appid"));
		lmView.setAdListener(this);
		setContentView(lmView);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		lmView.destroy();
	}
	
	@Override
	public void onAdReceived(ImmobView view)
	{
		// display is called only from this callback, so nothing is shown before the ad has loaded.
		lmView.display();
	}
	
	@Override
	public void onFailedToReceiveAd(ImmobView view, int errorCode)
	{
		DTLog.d("LiMei ad wall failed: " + errorCode);
		finish();
	}
	
	@Override
	public void onDismissScreen(ImmobView view)
	{
		finish();
	}
}
