/*
 * Shows the URLs passed in the mList string-list extra and opens a tapped one with an ACTION_VIEW
 * intent. onResume rebuilds the rows from the extra each time the screen comes forward. When the
 * extra is missing or empty, the list is left as it was.
 */
package com.RenraTec;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryActivity extends Activity {
	private String[]                        arr              = null;
	private WebDownload                     mWebDownload     = null;
	private ListView                        mListView        = null;
	private ArrayList<String>               mUrlArrayList    = null; 
	private ArrayList<HashMap<String, Object>> mList                    = null;
	private HashMap<String, Object>            mMap                     = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_listview);
		mWebDownload     = new WebDownload();
		mListView        = (ListView)findViewById(R.id.history_list);
		mList            = new ArrayList<HashMap<String,Object>>();
		mUrlArrayList    = new ArrayList<String>();

		

	}
	
	@Override
	protected void onResume() {
		Intent intent       = getIntent();
		if (intent != null) {
			 // Replaces the list made in onCreate with the extra, which may be null.
			 mUrlArrayList  = intent.getStringArrayListExtra("mList");

		}
		if (mUrlArrayList != null && mUrlArrayList.size() != 0) {
			// Cleared before refilling so that repeated resumes do not add the rows again.
			mList.clear();
			for (int k = 0; k < mUrlArrayList.size(); k++) {
				mMap         = new HashMap<String, Object>();
				mMap.put("urlText", mUrlArrayList.get(k));
				mList.add(mMap);
			}
			// A new adapter is set on each resume, and each row maps urlText to R.id.url_item.
			final SimpleAdapter mSimpleAdapter = new SimpleAdapter(this, mList, R.layout.history_list_item, 
					new String[] { "urlText" }, new int[] { R.id.url_item });
			mListView.setAdapter(mSimpleAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
						// The tapped position indexes mList directly because the adapter was built
						// from it.
						String urlStr = mList.get(position).get("urlText").toString();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(urlStr));
						startActivity(intent);
				}
			});
		}
		super.onResume();
	}
}
