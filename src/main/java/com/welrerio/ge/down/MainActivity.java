/*
 * Screen that starts and binds the download service at creation, then lets the user queue a
 * download or cancel all downloads through two buttons. Its package-private fields are the shared
 * state for the helper classes: DownServiceConnection sets downService, the click listeners read
 * it, DownStatusListener appends to logBuilder, and UpdateHandler and ProgressRunnable write the
 * text views and progress bar. Downloads can only start after the connection callback has set
 * downService.
 */
package com.welrerio.ge.down;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsator.Lori.R;
import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.service.DownService;
import com.welrerio.ge.util.MMYLog;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MainActivity extends Activity{

	private Button button;
	
	/**
	 * 更新下载信息
	 */
	static final int UPDATE_DOWN_MESS=1;
	private Button cancel = null;
	EditText edit = null;//输入框
	EditText title = null;//title
	DownService downService = null;//下载服务
	TextView tv_down_mess = null;//下载信息
	TextView tv_downSpeed = null;//下载速度
	ProgressBar pb_downloadbar = null;//下载进度
	StringBuilder logBuilder = new StringBuilder();//日志
	DownBean downBean = null;//下载实体
	
	void log(String log){
		MMYLog.i(getClass().toString(), log);
	}

	private void logError(Throwable t){
		MMYLog.e(getClass().toString(), t);
	}
	/**
	 * 绑定下载服务
	 */
	private void binService(){
		Intent service=new Intent(MainActivity.this, DownService.class);
		// Starting the service before binding keeps it running after the binding goes away;
		// BIND_AUTO_CREATE creates it if it is not yet running.
		startService(service);
		bindService(service, new DownServiceConnection(this), Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * 字节数(Byte)转换单位
	 */
	public static String  round(double bytes){
		// Byte counts at or below zero return an empty string.
		String temp = "";
		if(bytes>0){
			DecimalFormat df = new DecimalFormat("#.0");
			// Examples: 2048 bytes gives 2.0K; 3145728 bytes gives k=3072, which is above 1024, so
			// the result is 3.00M with two decimals. Values under 1 KB print without a leading
			// zero, so 512 bytes gives .5K.
			double k = bytes/1024.0;
			if(k>1024){
				df = new DecimalFormat("#.00");
				double m = k/1024.0;
				temp = df.format(new BigDecimal(m)) + "M";
			}else{
				temp = df.format(new BigDecimal(k)) + "K";
			}
		}
		return temp;
	}
	/**
	 * Created by the no-argument Handler constructor while the activity is constructed, so it runs
	 * messages and posted runnables on the main looper.
	 */
	Handler handler= new UpdateHandler(this);
	
	/**
	 * @param what
	 * 发送消息处理
	 */
	final void sendMessage(int what){
			Message msg=handler.obtainMessage();
			msg.what=what;
			handler.sendMessage(msg);
	}
	
	/**
	 * 添加下载监听
	 */
	final void setDownListener(){
		downService.setOnDownListener(new DownStatusListener(this));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_launcher);
		button = (Button) findViewById(R.dimen.payeco_middle_textsize);
		
		title = (EditText) findViewById(R.dimen.payeco_small_textsize);
		edit = (EditText) findViewById(R.dimen.payeco_normal_textsize);
		button = (Button) findViewById(R.dimen.payeco_middle_textsize);
		cancel = (Button) findViewById(R.dimen.payeco_large_textsize);
		pb_downloadbar = (ProgressBar) findViewById(R.dimen.payeco_larger_textsize);
		tv_down_mess = (TextView) findViewById(R.dimen.payeco_pw_textsize);
		tv_downSpeed = (TextView) findViewById(R.dimen.payeco_button_textsize);
		binService();
		cancel.setOnClickListener(new CancelClickListener(this));
		button.setOnClickListener(new DownloadClickListener(this));
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.color.payeco_textColorGrayTwo, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
