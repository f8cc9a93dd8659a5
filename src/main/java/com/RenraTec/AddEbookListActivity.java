/*
 * Lets the user pick .txt books found under a folder on external storage and saves the chosen ones
 * to the book database. onResume clears every list, then starts a background thread that walks the
 * folder breadth-first and fills three parallel lists with each file's path, name and size. When
 * the walk ends, the thread posts a message to scanHandler, which builds one row per file on the
 * main thread and sets the adapter. Row taps keep the chosen path, name and size lists, a
 * position-keyed map, and mCheckedPath, which starts with the paths in
 * LocalFileListActivity.mList. Done deletes from the database every local-list book whose path is
 * no longer in mCheckedPath, inserts chosen paths not yet stored, and finishes; Discard only
 * finishes.
 */
package com.RenraTec;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

import com.SoldeBex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class AddEbookListActivity extends ListActivity implements android.view.View.OnClickListener{
	private ListView mListView;
	private Button mDiscardBtn, mDoneBtn;
	private CheckBox mCheckedAll;
	
	private InitHRReaderActivity mInitMyReaderActivity;
	/**
	 * Opened in initComponents and closed in onDestroy; every read, insert and delete in this
	 * activity goes through it.
	 */
	private MyReaderDatabases mMyReaderDatabases;
	private HashMap<String, Object> mMap;
	/**
	 * Root of the scan, set once in initComponents; every subfolder below it is walked too.
	 */
	private String mFilePath;//本地文件路径

	private Cursor mCursor = null;
	private ArrayList<HashMap<String, Object>> mList;
	private AddEbookListAdapter mAdapter;
	
	/**
	 * mEbookList, mEbookNameList and mEbookSizeList are parallel: index i in each describes the
	 * same file, and scanHandler adds rows in that order, so a row position is also this index.
	 */
	private ArrayList<String> mEbookList = null;
	private ArrayList<String> mEbookNameList = null;
	private ArrayList<Long> mEbookSizeList = null;
	
	private ArrayList<String> mebookPathList = null;
	private ArrayList<String> mEbookPath = null;
	
	/**
	 * Row position to path, for rows chosen by a tap since the last resume.
	 */
	private HashMap<Integer,String> mChoicedPathMap = null;
	
	private ArrayList<String> mChoicedPath = null; 
	private ArrayList<String> mChoicedName = null;
	private ArrayList<Long> mChoicedSize = null;
	private HashMap<Integer,Long> mEbookPathMap = null;
	
	/**
	 * Paths that getView shows as checked and that Done keeps in the database; seeded from the
	 * local list on each resume.
	 */
	private ArrayList<String> mCheckedPath = null;
	
	private final int SCAN_SDCARD_STOP = 0; // 扫描停止
	private final int JUMPE_TO_NEXT = 1;
	private final int CHANGE_NUM = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_ebook_listview);
		setTitle(R.string.add_ebooks);
		initComponents();
	}
	
	private void initComponents(){
		mListView = getListView();
		// Multiple-choice mode makes the ListView track a checked state per row, which
		// onListItemClick, getView and updateDoneBtn all read.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mInitMyReaderActivity = new InitHRReaderActivity(this);
		mMyReaderDatabases = new MyReaderDatabases(this);
		// Opened here in onCreate, so it is open before onResume first calls queryDatabase.
		mMyReaderDatabases.open();
		
		mFilePath = getSdcardPath() + "/dianzixiaoshuo"; // 设置本地文件目录
		
		mDoneBtn = getDoneBtn();
		mDoneBtn.setOnClickListener(this);
		mDiscardBtn = getDiscardBtn();
		mDiscardBtn.setOnClickListener(this);
		mCheckedAll = getCheckAll();
		mCheckedAll.setOnClickListener(this);
		// 初始化电子书
		mEbookList = new ArrayList<String>(); // 文件
		mebookPathList = new ArrayList<String>();
		mEbookPath = new ArrayList<String>();
		mEbookNameList = new ArrayList<String>();
		mEbookSizeList = new ArrayList<Long>();
		mList = new ArrayList<HashMap<String, Object>>();
		mChoicedPathMap = new HashMap<Integer,String>();
		
		mChoicedPath = new ArrayList<String>();
		mChoicedName = new ArrayList<String>();
		mChoicedSize = new ArrayList<Long>();
		mEbookPathMap = new HashMap<Integer,Long>();
		mCheckedPath = new ArrayList<String>();
	}
	
	/**
	 * Called from scanHandler once the scan ends; getView below binds the rows itself from the
	 * parallel lists by position.
	 */
	private void  setMyAdapter(){ 
		// 通过SimpleAdapter将数据与item布局绑定
		mAdapter = new AddEbookListAdapter(
				this, 
				mList, 
				R.layout.add_ebook_list_item, 
				new String[] { "bookName", "bookPath"},
				new int[] {  
						R.id.book_Name, 
						R.id.book_path,
						});
		setListAdapter(mAdapter);
	}
		
	private String getSdcardPath(){
		return Environment.getExternalStorageDirectory().toString();
	}
	
	/**
	 * Adds the file_path of the cursor's first row to mebookPathList; a null or empty cursor adds
	 * nothing, and the finally block closes the cursor on every path.
	 */
	private void queryDatabase(){
		Cursor cursor = null;
		try{
			cursor = mMyReaderDatabases.getAllData();
			if(cursor != null){
				if(cursor.moveToFirst()){
					String ebookPath = cursor.getString(cursor.getColumnIndex("file_path"));
					
					mebookPathList.add(ebookPath);
				}
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}
	
	private void scanSdcard(){
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addDataScheme("file");
		// Asks the media scanner to scan the SD card before the folder walk starts.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + getSdcardPath())));
		
		// The folder walk runs off the main thread, and onResume goes on to its next calls without
		// waiting; results come back through scanHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				File currentDirectory = null;//当前文件列表目录
				File[] currentFiles = null;//当前目录下的所有文件
				String currentPath = "";//当前扫描的目录
				String fileName = "";//文件名
				String fileExt = "";//文件展名
				// A FIFO queue gives breadth-first order: with root/a.txt and root/sub/b.txt,
				// a.txt gets index 0 and b.txt index 1.
				Queue<String> queue = new LinkedList<String>();
				queue.offer(mFilePath);
				while (!queue.isEmpty()) {
					currentPath = queue.poll();
					currentDirectory = new File(currentPath);
					// listFiles returns null for a path that is not a readable directory; reading
					// its length then throws, the catch below takes it, and the walk just goes on
					// with the queue.
					currentFiles = currentDirectory.listFiles();
					
					try{
						for (int i = 0; i < currentFiles.length; i++) {
							if (currentFiles[i].isDirectory()) {
								queue.offer(currentFiles[i].getPath());
							} else {
								// 只查询TXT文件
								fileName = currentFiles[i].getName();
								// The extension is the text after the last dot: "notes.TXT" gives
								// "TXT" and matches, "a.Txt" gives "Txt" and matches neither, and
								// a name with no dot yields the whole name, since lastIndexOf
								// returns -1.
								fileExt = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
								if (fileExt.equals("txt") || fileExt.equals("TXT")) {
									mEbookList.add(currentFiles[i].getPath()); // 电子书路径
									mEbookNameList.add(currentFiles[i].getName()); // 电子书名称
									mEbookSizeList.add(currentFiles[i].length());  // 电子书大小
								}
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// 扫描结束，通知Handler
				Message msg = new Message();
				msg.what = SCAN_SDCARD_STOP;
				// Sent only after the loop ends, so the handler reads lists the thread no longer
				// writes.
				scanHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Created without a Looper argument while the activity is constructed, so messages are handled
	 * on the main thread, where the adapter may be set.
	 */
	private Handler scanHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case SCAN_SDCARD_STOP:
				// One map per found file, in scan order, so row i matches index i of the parallel
				// lists.
				for(int i = 0; i < mEbookList.size(); i++){
					mMap = new HashMap<String, Object>();
					
					mEbookPath.add(mEbookList.get(i));
					mMap.put("bookName", mEbookNameList.get(i)); // 电子书的名称
					mMap.put("bookPath", mEbookList.get(i));// 电子书的路径
					
					mList.add(mMap);
				}
				setMyAdapter();
				break;
			default:
				break;
			}
		}
	};	
	/**
	 * Seeds mCheckedPath with the paths already in the local list, without duplicates. getView
	 * checks rows whose path is in mCheckedPath.
	 */
	private void getmListValues(){
		for(int i = 0; i < LocalFileListActivity.mList.size(); i++){
			// Each local-list entry's "bookPath" value is read as a string.
			String mbookPath = LocalFileListActivity.mList.get(i).get("bookPath").toString();
			if(!mCheckedPath.contains(mbookPath)){
				mCheckedPath.add(mbookPath);
			}
		}
	}
	
	/**
	 * Empties every list and map so each resume starts over; without this, a new scan would append
	 * the same files again.
	 */
	private void clearAllList(){
		mList.clear();
		mCheckedPath.clear();
		mebookPathList.clear();
		mEbookPath.clear();
		mEbookList.clear();
		mEbookNameList.clear();
		mEbookSizeList.clear();
		mChoicedPathMap.clear();
		mChoicedName.clear();
		mChoicedPath.clear();
		mChoicedSize.clear();
		mEbookPathMap.clear();
	}
	
	@Override
	protected void onResume() {
		// Clearing must come before scanSdcard, so the thread fills empty lists.
		clearAllList();
		scanSdcard();
		getmListValues();
		queryDatabase();
		updateDoneBtn();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed last, after the activity has been torn down.
		mMyReaderDatabases.close();
	}
	
	private void removeData(String path){
		mMyReaderDatabases.deleteDataViaPath(path);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// In multiple-choice mode the ListView flips the row's checked state before this runs, so
		// an unchecked row here means the tap just cleared it.
		if(!getListView().isItemChecked(position)){
			getListView().setItemChecked(position, false);
			// Removes from the shared local list the entry holding this row's chosen path.
			for(int t = 0; t < LocalFileListActivity.mList.size(); t++){
				if(LocalFileListActivity.mList.get(t).containsValue(mChoicedPathMap.get(position))){
					LocalFileListActivity.mList.remove(t);
				}
			}
			
			if(mChoicedPathMap.containsKey(position)){
				mChoicedPathMap.remove(position);
			}
			
			// The name and size go at the index of this row's path, so another chosen book with
			// the same name or size keeps its own.
			int index = mChoicedPath.indexOf(mEbookList.get(position));
			if(index >= 0){
				mChoicedPath.remove(index);
				mChoicedName.remove(index);
				mChoicedSize.remove(index);
			}
			// Once the path leaves mCheckedPath, Done deletes that book from the database if it is
			// in the local list.
			if(mCheckedPath.contains(mEbookList.get(position))){
				mCheckedPath.remove(mEbookList.get(position));
			}
			mAdapter.notifyDataSetChanged();
		}else{
			getListView().setItemChecked(position, true);
			/** 先看是否在HashMap中 */
			if(!mChoicedPathMap.containsKey(position)){
				mChoicedPathMap.put(position, mEbookList.get(position));
				mChoicedPath.add(mEbookList.get(position));
				mChoicedName.add(mEbookNameList.get(position));
				mChoicedSize.add(mEbookSizeList.get(position));
			}
			if(!mChoicedPath.contains(mEbookList.get(position))){
				mChoicedPath.add(mEbookList.get(position));
			}
			if(!mChoicedName.contains(mEbookNameList.get(position))){
				mChoicedName.add(mEbookNameList.get(position));
			}
			if(!mChoicedSize.contains(mEbookSizeList.get(position))){
				mChoicedSize.add(mEbookSizeList.get(position));
			}
			// Keeps the row drawn as checked by getView on later binds.
			if(!mCheckedPath.contains(mEbookList.get(position))){
				mCheckedPath.add(mEbookList.get(position));
			}
			
			mAdapter.notifyDataSetChanged();
		}
		
		// Runs after either branch, so the Done button always reflects the new state.
		updateDoneBtn();
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Inserts each chosen path that is not yet stored, with type "txt": with {a} stored and {a, b}
	 * chosen, only b is inserted.
	 */
	private void insertDatabase(){
		String fileType = "txt";
		String filePath;
		long fileSize;
		String fileName;
		ArrayList<String> filePathArray = new ArrayList<String>();
		
		// A null or empty cursor leaves filePathArray empty, so every chosen path is inserted.
		Cursor cur = mMyReaderDatabases.getAllData();
		try{
			if(cur != null){
				if(cur.moveToFirst()){
					do{
						String filepath = cur.getString(cur.getColumnIndex("file_path"));
						filePathArray.add(filepath);
					}while(cur.moveToNext());
				}
			}
		}finally{
			if(cur != null){
				cur.close();
			}
		}
		
		for(int i = 0; i < mChoicedPath.size(); i++){
			filePath = mChoicedPath.get(i);
			// Relies on mChoicedPath, mChoicedSize and mChoicedName staying index-aligned.
			fileSize = mChoicedSize.get(i);
			fileName = mChoicedName.get(i);
			
			if(!filePathArray.contains(filePath)){
				mMyReaderDatabases.insertData(fileType, filePath, fileSize, fileName);
			}
		}
	}
	
	private Button getDoneBtn(){
		return (Button)findViewById(R.id.btn_done);
	}
	
	private Button getDiscardBtn(){
		return (Button)findViewById(R.id.btn_discard);
	}
	
	private CheckBox getCheckAll(){
		return (CheckBox)findViewById(R.id.choicedAll);
	}
	
	/**
	 * Done is enabled when at least one row is checked, and disabled when none are or the list is
	 * empty.
	 */
	private void updateDoneBtn(){
		boolean enabled = false;
		for(int i = 0; i < getListView().getCount(); i++){
			if(getListView().isItemChecked(i)){
				enabled = true;
			}
		}
		
		mDoneBtn.setEnabled(enabled);
	}
	
	/**
	 * Only selects, each row as a tap on it would. Clearing the box leaves the rows checked.
	 */
	private void checkedAll(){
		if(mCheckedAll.isChecked()){
			for(int i = 0; i < mEbookList.size(); i++){
				// Checking the row first makes onListItemClick take its checked branch and record
				// the book; the null view is only handed on to the superclass.
				getListView().setItemChecked(i, true);
				onListItemClick(getListView(), null, i, i);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		// All three widgets share this listener; the view id picks the action.
		switch(v.getId()){
		case R.id.choicedAll:
			checkedAll();
			updateDoneBtn();
			break;
		case R.id.btn_done:
			// Any local-list book whose path is no longer in mCheckedPath is deleted before the new
			// choices are inserted.
			for(int j = 0; j < LocalFileListActivity.mList.size(); j++){
				String mbookPath = LocalFileListActivity.mList.get(j).get("bookPath").toString();
				if(!mCheckedPath.contains(mbookPath)){
					removeData(LocalFileListActivity.mList.get(j).get("bookPath").toString());
				}
			}
			
			// Deletions run before insertion: with a local list of a and b and mCheckedPath of a
			// and c, b is deleted and then c is inserted if not stored.
			insertDatabase();
			
			finish();
			break;
		case R.id.btn_discard:
			// Leaves the database as it was; choices held only in memory are dropped with the
			// activity.
			finish();
			break;
		default:
			;
		}
	}
	
	/**
	 * Rows are counted from the activity's mList, and an item and its id are both just the
	 * position.
	 */
	class AddEbookListAdapter extends SimpleAdapter{
		private LayoutInflater mInflater;
		private Context mContext;
		
		public AddEbookListAdapter(Context context,ArrayList<HashMap<String, Object>> mList, int resource, String[] from, int[] to) {
			super(context, mList, resource, from, to);
			this.mContext = context;
			this.mInflater = getLayoutInflater();
		}
		
		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder h = null;
			
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.add_ebook_list_item, null);
				convertView.setTag(h);
			}else{
				h = (Holder) convertView.getTag();
			}
		
			// The row's views are looked up again on every bind, whether the row view is new or
			// reused.
			h = new Holder(convertView);
			/** 电子书名称 */
			h.bookName.setText(mEbookNameList.get(position));
			
			/** 电子书路径 */
			h.bookPath.setText(getResources().getString(R.string.load)+mEbookList.get(position));
			
			/** 电子书图标 */
			h.bookIcon.setImageResource(R.drawable.ic_launcher);
			
			// Rows whose path is in mCheckedPath are forced checked on every bind, so books already
			// added show as selected.
			for(int k = 0; k < mCheckedPath.size(); k++){
				String changePath = mCheckedPath.get(k).toString();
				if(changePath.equals(mEbookList.get(position))){
					getListView().setItemChecked(position, true);
				}
			}
			
			/** 电子书选择checkbox */
			if(getListView().isItemChecked(position)){
				h.itemCheckBox.setChecked(true);
				getListView().setItemChecked(position, true);
			}else{
				h.itemCheckBox.setChecked(false);
				getListView().setItemChecked(position, false);
			}
					
			return convertView;
		}
	}
	
	/**
	 * Holds the icon, name, path and checkbox views of one add_ebook_list_item row, found by id.
	 */
	public class Holder{
		ImageView bookIcon;
		TextView bookName;
		TextView bookPath;
		CheckBox itemCheckBox;
		
		public Holder(View v){
			bookIcon = (ImageView)v.findViewById(R.id.itemIcon);
			bookName = (TextView)v.findViewById(R.id.book_Name);
			bookPath = (TextView)v.findViewById(R.id.book_path);
			itemCheckBox = (CheckBox)v.findViewById(R.id.item_checkbox);
		}
	}
	
	private void print(String msg){
		// Debug output under the activity's name as tag.
		Log.d("AddEbookListActivity", msg);
	}
}
