/*
 * Start screen: a full-screen layout with a start button that opens MyReaderActivity and a help
 * button that opens HelpActivity. onCreate also starts a background thread running run(). That
 * thread reads one text page over HTTP and, if the body is not blank, stores it in
 * BookConstVar.ADMOB_ID for the rest of the app. isGetADID stops a successful fetch from repeating
 * within this instance.
 */
package com.RenraTec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class InitHRReaderActivity extends Activity implements View.OnClickListener, Runnable {
	private Button            mStartReadBtn            = null ;
	private Button            mHelpBtn                 = null;
	private TextView          mInitText                = null;
	private String            mFilePath;
	private MyReaderDatabases mMyReaderDatabases       = null;
	public ArrayList<String>  mEbookList               = null;
	public ArrayList<String>  mEbookNameList           = null;
	private BroadcastReceiver sdcardListener; 
	/**
	 * Static, and set only by the one-argument constructor; onCreate does not set it.
	 */
	public static Context     mContext                 = null;
	private final static int  JUMP_TO_NEXT             = 1;
	private final static int  STOP_RUN                 = 2;
	

	public InitHRReaderActivity() {
		
	}

	/**
	 * Android creates activities through the no-argument constructor; this one only stores the
	 * context in the static field.
	 */
	public InitHRReaderActivity(Context mContext) {
		InitHRReaderActivity.mContext = mContext;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.init_activity);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initComponent();
		// The network read runs off the main thread, where Android refuses network calls, and the
		// buttons stay usable while it runs.
		new Thread(this).start();
	}
		
	//初始化软件控件
	private void initComponent() {
		mStartReadBtn         = (Button)findViewById(R.id.start_read);
		mStartReadBtn.setOnClickListener(this); 
		mHelpBtn              = (Button)findViewById(R.id.read_help);
		mHelpBtn.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	//取得SDCARD的路径
	public String getSdcardPath() {
		return Environment.getExternalStorageDirectory().toString();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	private void jumpToMyReaderActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MyReaderActivity.class);
		startActivity(intent);
	}
	
	private void jumpToHelpActivity() {
		Intent intent = new Intent();
		intent.setClass(this, HelpActivity.class);
		startActivity(intent);
	}
	
	private void print(String msg) {
		Log.d("InitMyReaderActivity",msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_read:
			jumpToMyReaderActivity();
			break;
		case R.id.read_help:
			jumpToHelpActivity();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Set only after a non-blank id has been stored; it belongs to the instance, so a new activity
	 * fetches again.
	 */
	boolean isGetADID=false;
	/**
	 * 访问特定页面取得广告标识号
	 */
	public String getAdId()
	{
		try {
			URL aURL = new URL(
					"http://adid.example/indexip.html");
			HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
			// Only a 200 response is read; any other code, or any exception, gives the empty
			// string.
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream is=conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						is, "utf-8"));
				StringBuilder sb = new StringBuilder();
				// The first line goes in without a leading newline, so "\n" appears only between
				// lines; an empty body gives the empty string.
				String line = br.readLine();
				if (line != null) {
					sb.append(line);
				}
				line = br.readLine();
				while (line != null) {
					sb.append("\n" + line);
					line = br.readLine();
				}
				// Only the raw stream is closed here; the reader just wraps it.
				is.close();
				return sb.toString();
			}
		} catch (Exception e) {
		}
		return "";
	}
	@Override
	public void run() {
		if (!isGetADID) {
			String adID=getAdId();
			// A blank or whitespace-only result, which covers every failure path of getAdId,
			// leaves ADMOB_ID unchanged.
			if(adID.trim().isEmpty()) {
				System.out.println("err");
			}else {
				// The fetched text replaces the static value, so code that reads
				// BookConstVar.ADMOB_ID afterwards gets it.
				BookConstVar.ADMOB_ID = adID;
				System.out.println("ok");
				isGetADID=true;
			}
			System.out.println(BookConstVar.ADMOB_ID);
		}
	}
}
