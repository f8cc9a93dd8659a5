/*
 * A started service that downloads one book file per start request and reports the outcome as a
 * toast. onStart reads the URL, book name and target folder from the intent and runs
 * HttpDownloader.downFile on a new thread. That thread posts the return code to resultHandler,
 * which turns -1, 0 and 1 into failure, success and file-exists messages on the main thread.
 * onBind returns null, so the service cannot be bound.
 */
package com.RenraTec;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

//下载服务
public class DownloadService extends Service {

	private static final String TAG = "DownLoadService";
	private String                   mUrlString      = null;
	private String                   mBookName      = null;
	private String                   mPathForStore  = null;
	private HttpDownloader           mHttpDownloader = null;

	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Reads the URL, eBookName and eBookPath extras and downloads on a thread of its own, then
	 * shows the result on the main thread; with no intent or no extras, nothing happens.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		mHttpDownloader           = new HttpDownloader();
		if (intent != null) {
			Bundle bundle         = intent.getExtras();
			if (bundle != null) {
				mUrlString        = bundle.getString("URL");
				mBookName         = bundle.getString("eBookName");
				mPathForStore     = bundle.getString("eBookPath");
				// The fields are copied into locals first because the thread may run after another
				// onStart has overwritten them.
				final HttpDownloader downloader = mHttpDownloader;
				final String url = mUrlString, path = mPathForStore, name = mBookName;
				new Thread(new Runnable() {
					public void run() {
						resultHandler.sendEmptyMessage(downloader.downFile(url, path, name));
					}
				}).start();
			}
		}
		super.onStart(intent, startId);
	}
	
	//在主线程提示下载结果
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				showDownloadResult(getResources().getString(R.string.download_failth));
				break;
			case 0:
				showDownloadResult(getResources().getString(R.string.download_success));
				break;
			case 1:
			showDownloadResult(getResources().getString(R.string.file_exist));
			break;
			}
		}
	};

	public void showDownloadResult(String showInfo) {
		Toast.makeText(this, showInfo, Toast.LENGTH_SHORT).show();
	}
	
}
