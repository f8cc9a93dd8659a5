package com.RenraTec;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

//下载服务
public class DownloadService extends Service {

	private static final String TAG = "DownLoadService";
	private String                   mUrlString      = null;
	private String                   mBookName      = null;
	private String                   mPathForStore  = null;
	private HttpDownloader           mHttpDownloader = null;

	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Reads the URL, eBookName and eBookPath extras and downloads on the calling thread; with no
	 * intent or no extras, nothing happens.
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
				// downFile gives -1 on failure, 0 on success and 1 when the file already exists;
				// any other value shows no toast.
				switch (mHttpDownloader.downFile(mUrlString, mPathForStore, mBookName)) {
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
		}
		super.onStart(intent, startId);
	}
	
	public void showDownloadResult(String showInfo) {
		Toast toast               = Toast.makeText(this, showInfo, Toast.LENGTH_SHORT);
		toast.show();
	}
	
}
