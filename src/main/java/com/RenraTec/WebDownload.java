/*
 * Browser screen that opens a start page in a WebView and handles every link itself. Links
 * containing ".txt" go to DownloadService to be saved under "dianzixiaoshuo", and all other links
 * load in the view. Followed and typed urls collect in mUrlList, which keeps the 10 newest and is
 * shown by HistoryActivity from the options menu. onDestroy writes the list to default shared
 * preferences as history0, history1 and so on, plus historyNum, and onResume reads it back while
 * the list is empty.
 */
package com.RenraTec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Properties;

public class WebDownload extends Activity implements View.OnClickListener {

	private static final String EBOOK_PATH = "dianzixiaoshuo";
	private EditText mUrlEdit = null;
	private WebView mWebView = null;
	private Button mLinkBtn = null;
	public ArrayList<String> mUrlList = null;
	private Properties mProperties = null;
	private SharedPreferences.Editor mEditor = null;
	private SharedPreferences mSharedPreferences = null;
	/**
	 * Count of saved history entries, read in onResume and written in onDestroy.
	 */
	private int mHistoryNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		mUrlEdit = (EditText) findViewById(R.id.url);
		mWebView = (WebView) findViewById(R.id.webview);
		mLinkBtn = (Button) findViewById(R.id.link);
		mLinkBtn.setOnClickListener(this);
		mUrlList = new ArrayList<String>();
		mProperties = new Properties();
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		mEditor = mSharedPreferences.edit();
	}

	@Override
	protected void onResume() {

		// Restore the history urls saved when the activity was destroyed, once: later resumes find
		// the list filled.
		if (mUrlList.isEmpty() && mSharedPreferences.contains("history0")) {

			// A missing historyNum returns -1, so both -1 and 0 leave the list empty.
			mHistoryNum = mSharedPreferences.getInt("historyNum", -1);

			if (mHistoryNum == 0 || mHistoryNum == -1) {
			} else {
				for (int i = 0; i < mHistoryNum; i++) {

					// A missing key yields "", which is meant to be skipped rather than added.
					String url = mSharedPreferences.getString("history" + i,
							"");
					if (null == url || "" == url) {

					} else {
						mUrlList.add(url);
					}
				}
			}

		}

		setWebProperty();
		super.onResume();
	}

	public void setWebProperty() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		String defaultUrl = "http://www.readnovel.com/";
		// Only the first resume opens the start page; later ones keep the page being read.
		if (mWebView.getUrl() == null) {
			mWebView.loadUrl(defaultUrl);
		}
		// Each resume installs a new client, which replaces the previous one.
		mWebView.setWebViewClient(new MyWebViewClient(this));
	}

	private class MyWebViewClient extends WebViewClient {

		private Context mContext;

		public MyWebViewClient(Context context) {
			mContext = context;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// A % that starts no escape leaves the link as it is.
			String urlStr = url;
			try {
				// The decoded form is used only for the file name, and the service receives the
				// raw url. For example, ".../my%20book.txt" is saved as "my book.txt".
				urlStr = URLDecoder.decode(url);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			mUrlList.add(url);

			// An 11th entry pushes out index 0, so the list holds the 10 newest urls.
			if (mUrlList.size() > 10) {
				mUrlList.remove(0);
			}

			// .txt links are downloaded as e-books instead of being shown
			if (url.contains(".txt")) {

				String[] segments = urlStr.split("/");
				String ebookName = segments[segments.length - 1];

				Intent mIntent = new Intent();
				mIntent.setClass(mContext, DownloadService.class);
				mIntent.putExtra("URL",  url);
				mIntent.putExtra("eBookName",  ebookName);
				mIntent.putExtra("eBookPath",  EBOOK_PATH);

				startService(mIntent);

			} else {
				view.loadUrl(url);
			}
			// Returning true stops the WebView from loading the url itself, which is why the else
			// branch loads it explicitly.
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		// Back steps through the page history first and only reaches the activity once there is
		// nowhere to go back.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// add menu to navigate history url
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(Menu.NONE, 0, Menu.NONE, R.string.history)
				.setIcon(R.drawable.text_content);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 0:

			Intent intent = new Intent();
			// The list is sent as it is at the moment of tapping, and item id 0 is the history
			// entry added in onCreateOptionsMenu.
			intent.putStringArrayListExtra("mList", mUrlList);
			intent.setClass(this, HistoryActivity.class);
			startActivity(intent);

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {

		int i = 0;

		// Keys left from an earlier, longer list stay stored, but onResume reads only historyNum
		// of them.
		for (i = 0; i < mUrlList.size(); i ++) {
			mEditor.putString("history" + i, mUrlList.get(i));
			mEditor.commit();
		}
		// After the loop i equals the list size.
		mHistoryNum = i;
		mEditor.putInt("historyNum", mHistoryNum);
		mEditor.commit();

		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.link:

			String urlString = mUrlEdit.getText().toString();

			// Empty input loads nothing, but the size cap is still checked.
			if (!urlString.equals("")) {
				mUrlList.add(urlString);
				mWebView.loadUrl(urlString);
			}

			if (mUrlList.size() > 10) {
				mUrlList.remove(0);
			}

			break;
		}
	}
}
