/*
 * Lists the books stored in MyReaderDatabases with a checkbox per row and deletes the rows the
 * user ticks. onResume rebuilds the screen every time: it empties mList and mChoicedList, reads
 * every database row into mList and sets a fresh adapter. Row taps keep mChoicedList, a list of
 * file paths with no duplicates, in step with the ListView's checked positions. The remove button
 * is enabled only while at least one row is checked. Done deletes each chosen path from the
 * database and closes the screen; cancel just closes it.
 */
package com.RenraTec;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeleteEbookListActivity extends ListActivity implements
										View.OnClickListener{

	private LocalFileListActivity   mLocalFileListActivity	  = null;
	private ListView                mListView                 = null;
	private SimpleAdapter           mSimpleAdapter            = null;
	/**
	 * One map per database row with keys bookName and bookPath; a list index is also that row's
	 * ListView position.
	 */
	private ArrayList<HashMap<String, Object>> mList          = null;
	private HashMap<String, Object> mMap                      = null;
	/**
	 * Paths of the checked rows, each held once; deleteEBook deletes exactly these.
	 */
	private ArrayList<String>       mChoicedList              = null; 
	private MyReaderDatabases       mMyReaderDatabases        = null; 
	private Button                  mRemoveBtn                = null;
	private Button                  mCancelBtn                = null;
	private CheckBox                mCheckedAll               = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_ebook_listview);
		setTitle(R.string.remove_ebooks);
		initComponents();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choicedAll:
			checkedAll();
			updateRemove();
			break;
		case R.id.btn_done:
			// Deletion runs before finish while the database is still open; it is closed only in
			// onDestroy.
			deleteEBook();
			finish();
			break;
		case R.id.btn_discard:
			finish();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Both lists are emptied first so that coming back to this screen does not append every
		// row a second time.
		mList.clear();
		mChoicedList.clear();
		setRemoveBtnText();
		// doQuery must fill mList before setMyAdapter wraps it, and updateRemove runs last so the
		// button matches the checked state of the new adapter.
		doQuery();
		setMyAdapter();   
		updateRemove();
		
	}
	/*
	 * 初始化组件
	 */
	private void initComponents() {
		// The database is opened once here and stays open until onDestroy; doQuery and deleteEBook
		// both rely on that.
		mMyReaderDatabases = new MyReaderDatabases(this);
        mMyReaderDatabases.open();
        mList                 = new ArrayList<HashMap<String, Object>>();
        mChoicedList          = new ArrayList<String>();
        mListView             = this.getListView();
        // Multiple-choice mode makes the ListView track checked positions itself, and updateRemove
        // and the adapter read that state.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE); 
        mRemoveBtn            = (Button)findViewById(R.id.btn_done);
        mRemoveBtn.setOnClickListener(this);
        mCancelBtn            = (Button)findViewById(R.id.btn_discard);
        mCancelBtn.setOnClickListener(this);
        mCheckedAll           = getAllChoicedBox();
        mCheckedAll.setOnClickListener(this);
	}
	
	//更新移除按钮的状态
	private void updateRemove() {
		// Scans every position and does not stop at the first checked one; with an empty list the
		// loop never runs, so the button stays disabled.
		boolean isCanRemove = false;
		for (int i = 0; i < getListView().getCount(); i++) {
			if (getListView().isItemChecked(i)) {
				isCanRemove = true;
			}
		}
		mRemoveBtn.setEnabled(isCanRemove);
	}
	
	private void checkedAll() {
		// This only ever checks rows, each as a tap on it would; unticking the box leaves the rows
		// as they are.
		if (mCheckedAll.isChecked()) {
			for (int i = 0; i < mList.size(); i++) {
				getListView().setItemChecked(i, true);
				// Calling onListItemClick after checking the row adds its path to mChoicedList as
				// a real tap would; the view argument is null here.
				onListItemClick(getListView(), null, i, i);
			}
			mSimpleAdapter.notifyDataSetChanged();
		}
	}
	 
	/*
	 * 得到全选框
	 */
	private CheckBox getAllChoicedBox() {
		return (CheckBox)findViewById(R.id.choicedAll);
	}
	

	//设置按钮的文字
	private void setRemoveBtnText() {
		mRemoveBtn.setText(R.string.remove_ebook);
	}

	/*
	 * 从数据库里把信息取出来
	 */
	private void doQuery() {
		Cursor cursor             = null;
		try {
			// Columns are looked up by the names file_name and file_path; a null cursor, or one
			// with no rows, leaves mList empty.
			cursor                = mMyReaderDatabases.getAllData();		
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						mMap              = new HashMap<String, Object>();
						String bookName   = cursor.getString(cursor.getColumnIndex("file_name"));
						String bookPath   = cursor.getString(cursor.getColumnIndex("file_path"));
						//把数据放入到map中
						mMap.put("bookName", bookName);
						mMap.put("bookPath", bookPath);
						//把map放入到mList中
						mList.add(mMap);
					} while (cursor.moveToNext());
				} 
			}
		} finally {
			// The cursor is closed even when reading a row throws.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}              
	}
		
	/*
	 * 设置自己的adapter
	 */
	private void setMyAdapter() {
		// The from and to arrays pair bookName with R.id.book_Name and bookPath with
		// R.id.book_path, but getView below fills each row itself.
		mSimpleAdapter        = new DeleteEbookListAdapter(this, mList, 
				R.layout.add_ebook_list_item, new String[]{"bookName", "bookPath"}, 
				new int[] {R.id.book_Name, R.id.book_path});
		mListView.setAdapter(mSimpleAdapter);
	}
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// By the time this runs, the ListView has already flipped this position's checked state,
		// so the branch follows the new state. For example, tapping an unchecked row checks it and
		// adds its path, and tapping it again removes the path.
		if(getListView().isItemChecked(position)) {
			getListView().setItemChecked(position, true);
			// The contains check stops a path from being added twice, e.g. when checkedAll passes
			// over rows that are already chosen.
			if (!mChoicedList.contains(mList.get(position).get("bookPath").toString())) {
				mChoicedList.add(mList.get(position).get("bookPath").toString());
			}
			mSimpleAdapter.notifyDataSetChanged();
		} else {
			getListView().setItemChecked(position, false);
			if (mChoicedList.contains(mList.get(position).get("bookPath").toString())) {
				mChoicedList.remove(mList.get(position).get("bookPath").toString());

			}
			mSimpleAdapter.notifyDataSetChanged();
		}
		updateRemove();
		super.onListItemClick(l, v, position, id);
	}
		
	/*
	 * 删除选中的数据
	 */
	private void deleteEBook() {
		// One delete call per chosen path; an empty mChoicedList deletes nothing.
		for (int i = 0; i < mChoicedList.size(); i++) {
			String path = mChoicedList.get(i);
			mMyReaderDatabases.deleteDataViaPath(path);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMyReaderDatabases.close();
	}
	
	/*
	 * 自己的adapter
	 */
	class DeleteEbookListAdapter extends SimpleAdapter {
		    private Context mContext;
		    private LayoutInflater mInflater;
		    private int mResource;

		public DeleteEbookListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);

			mContext = context;
			mInflater = getLayoutInflater();
			mResource = resource;
		}

		@Override
		public int getCount() {
			// Counts the outer mList, so the count follows that list even after it is cleared.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			print("ingetview-------------------");

			Holder holder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(mResource, null);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// A new Holder is built from the row view on every call, whether the view was just
			// inflated or reused.
			holder = new Holder(convertView);
			holder.bookName.setText(mList.get(position).get("bookName")
					.toString());
			// The second line shows the R.string.load text with the path appended.
			holder.bookPath.setText(getResources().getString(R.string.load)
					+ mList.get(position).get("bookPath"));
			holder.itemIcon.setImageResource(R.drawable.ic_launcher);
			// The row checkbox is set from the ListView's checked state on every bind, so a reused
			// row does not keep the tick of the row it showed before.
			if (getListView().isItemChecked(position)) {
				holder.itemCheckBox.setChecked(true);
				getListView().setItemChecked(position, true);
			} else {
				holder.itemCheckBox.setChecked(false);
				getListView().setItemChecked(position, false);
			}
			return convertView;
		}

	}

	    /**
	     * Looks up the icon, name, path and checkbox views of one add_ebook_list_item row.
	     */
	    class Holder {
	    	ImageView itemIcon    = null;
	    	TextView bookName     = null;
	    	TextView bookPath     = null;
	    	CheckBox itemCheckBox = null;
	    
	    	public Holder(View view) {
	    		itemIcon          = (ImageView) view.findViewById(R.id.itemIcon);	
	    		bookName          = (TextView) view.findViewById(R.id.book_Name);
	    		bookPath          = (TextView) view.findViewById(R.id.book_path);
	    		itemCheckBox      = (CheckBox) view.findViewById(R.id.item_checkbox);	    	
	    	}
	    
	    }
	    private void print(String msg) {
	    	Log.d("AddEbookListActivity", msg);
	    }
	
}
