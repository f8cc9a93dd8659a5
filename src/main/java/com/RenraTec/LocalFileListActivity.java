/*
 * Shows the books stored in the reader's database as a list, either every book or only the books
 * read at least once, depending on the action of the intent that started it. onCreate opens the
 * database and then calls initComponent, which picks the mode, prepares the list view and, the
 * first time in a process with an empty table, inserts the built-in asset books. Each onResume
 * clears the shared static mList, refills it through queryShowItems and attaches a fresh
 * bookListAdapter that draws its rows straight from mList. A tap raises the book's read count and
 * opens the reader. A long press stores the chosen book in fields that the confirm dialog later
 * reads to remove, delete or rename it.
 */
package com.RenraTec;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本地图书列表界面
 */
public class LocalFileListActivity extends ListActivity {

    /**
     * Request code passed to startActivityForResult when the add-books screen is opened.
     */
    private static final int ACTIVITY_FOR_RESULT = 1;
    private static String mShowNoFilesToast = null;
    /**
     * Intent actions that choose the list mode; the tab screen starts this activity with these
     * same literal strings.
     */
    private static final String FREQUENT_FILE = "com.android.frequent_file";
    private static final String LOCAL_FILE = "com.android.local_file";
    /**
     * Static, so every instance of this screen shares one list; each initComponent replaces it and
     * each onResume clears and refills it. Row positions in the adapter are indexes into it.
     */
    public static ArrayList<HashMap<String, Object>> mList = null;
    private boolean mIsLocalFile = false;
    private boolean mIsFrequentFile = false;
    private String action = null;
    /**
     * These four fields are filled by onCreateContextMenu for the long-pressed row and read later
     * by the dialog's OK handler, so they must be set before showDialog runs.
     */
    private int mBookPosition = -1;
    private int mBookId = -1;
    private String mBookPath = null;
    private String mBookExt = null;
    private MyReaderDatabases mMyReaderDatabases;
    /**
     * Holds the map built for the most recent row in queryShowItems, which is also the last
     * element added to mList.
     */
    private HashMap<String, Object> mMap = null;
    private bookListAdapter mAdapter;
    /**
     * Static guard so the built-in books are seeded at most once per process, even if the screen
     * is created again.
     */
    public static boolean isInitOnce = false;
    private static final int MENU_ADD = 0;
    private static final int MENU_REMOVE = 1;
    private static final int MENU_SCAN = 2;
    /**
     * SIZE * SIZE is 1048576, the number of bytes per megabyte used for the size label.
     */
    private static final int SIZE = 1024;
    private InitHRReaderActivity mInitMyReaderActivity;
    private ListView mListView;
    private EditText edit = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.near_read_activity);
        mMyReaderDatabases = new MyReaderDatabases(this);
        mMyReaderDatabases.open();
        try {
            for (int i = 0; i < BookConstVar.BookNames.length; i++) {
                // Each built-in name is encoded with the platform default charset and decoded back
                // as UTF-8; where the default is UTF-8 the name is unchanged. The array is static,
                // so this runs again on every onCreate.
                BookConstVar.BookNames[i] = new String(BookConstVar.BookNames[i].getBytes(), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Must come after open(), because initComponent queries the database.
        initComponent();
    }

    @Override
    protected void onResume() {
        // This needs mList, which initComponent creates during onCreate. onCreate always runs
        // before the first onResume.
        // The connection is shared: the add and delete screens open their own, and close it in
        // their onDestroy after this screen has resumed, so this screen takes it back here.
        mMyReaderDatabases.close();
        mMyReaderDatabases.open();
        mList.clear();
        if (mMap != null) {
            mMap.clear();
        }
        queryShowItems();
        setMyAdapter();
        super.onResume();
    }

    private void initComponent() {
        Intent intent = getIntent();
        action = intent.getAction();
        // LOCAL_FILE turns on the full list and FREQUENT_FILE the read-count filter; any other
        // action leaves both flags false.
        if (action.equals(LOCAL_FILE)) {
            mIsLocalFile = true;
        } else if (action.equals(FREQUENT_FILE)) {
            mIsFrequentFile = true;
        }
        mListView = getListView();
        registerForContextMenu(mListView);
        mListView.setVisibility(View.VISIBLE);
        mListView.setBackgroundResource(R.drawable.back3);
        mShowNoFilesToast = getResources().getString(R.string.no_files);
        // A new list is created here, so mList exists before the first onResume uses it.
        mList = new ArrayList<HashMap<String, Object>>();
        mInitMyReaderActivity = new InitHRReaderActivity(this);
        Cursor cursor = null;
        try {
            cursor = mMyReaderDatabases.getAllData();
            // 首次运行且数据库为空时，把assets中的内置图书写入数据库
            if (!isInitOnce && cursor.getCount() == 0) {
                // Built-in books are matched to their asset paths by index, so BookNames and
                // BookAssetsPath must have the same order and a length at least as great.
                for (int i = 0; i < BookConstVar.BookNames.length; i++) {
                    AssetManager assetManager = getAssets();
                    // The stream is opened only to read its size: the value from available() is
                    // stored as file_size and the stream is closed at once.
                    InputStream inputStream = assetManager.open(BookConstVar.BookAssetsPath[i]);
                    int lLen = inputStream.available();
                    inputStream.close();
                    boolean isNeedInsertBook = true;
                    // This block runs only when the cursor holds no rows, so move never lands on a
                    // row and every built-in book is inserted.
                    if (cursor != null && cursor.move(i)) {
                        String bookName = cursor.getString(cursor
                                .getColumnIndex("file_name"));
                        System.out.println(" bookid "
                                + cursor.getInt(cursor.getColumnIndex("_id")) + ":"
                                + bookName);
                        if (bookName.equals(BookConstVar.BookNames[i])) {
                            System.out.println("same name " + BookConstVar.BookNames[i]);
                            isNeedInsertBook = false;
                        }
                    }
                    if (isNeedInsertBook) {
                        System.out.println("add book data " + BookConstVar.BookNames[i]);
                        // Built-in books are stored with type "txt" and their asset path as the
                        // file path.
                        mMyReaderDatabases.insertData("txt",
                                BookConstVar.BookAssetsPath[i], lLen, BookConstVar.BookNames[i]);
                    }
                }
                // Set only after every asset was opened; an IOException jumps to the catch, leaves
                // the flag false and keeps any books already inserted.
                isInitOnce = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A new adapter is set each time; it holds no copy of the data and reads mList directly.
     */
    private void setMyAdapter() {
        mAdapter = new bookListAdapter(this);
        setListAdapter(mAdapter);
    }

    /**
     * Appends one map per cursor row to mList without clearing it, so every caller clears mList
     * first to avoid duplicates.
     */
    private void queryShowItems() {
        Cursor cursor = null;
        try {
            if (mIsLocalFile) {
                cursor = mMyReaderDatabases.getAllData();
            } else if (mIsFrequentFile) {
                // Produces the selection read_count>0, so the frequent list shows only books
                // opened at least once.
                String selection = "read_count" + ">" + "0";
                cursor = mMyReaderDatabases.query(selection);
            }
            System.out.println("cursor " + cursor.getCount());
            // An empty result adds nothing, leaving mList empty and the list blank.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    mMap = new HashMap<String, Object>();
                    String bookName = cursor.getString(cursor
                            .getColumnIndex("file_name"));
                    // Bytes are turned into megabytes, e.g. 1572864 bytes / 1048576 = 1.5, which
                    // keepOneNum keeps as 1.5 and the label shows as "1.5M".
                    double bookSizeD = (cursor.getLong(cursor
                            .getColumnIndex("file_size")) / (SIZE * SIZE * 1.0));
                    bookSizeD = keepOneNum(bookSizeD);
                    String bookSizeStr = bookSizeD + "M";
                    String bookPath = cursor.getString(cursor
                            .getColumnIndex("file_path"));
                    int readCount = cursor.getInt(cursor
                            .getColumnIndex("read_count"));
                    int bookId = cursor.getInt(cursor.getColumnIndex("_id"));
                    String bookType = cursor.getString(cursor
                            .getColumnIndex("file_type"));
                    System.out.println("query book " + bookId + ":" + bookName);
                    mMap.put("bookName", bookName);
                    mMap.put("bookSize", bookSizeStr);
                    mMap.put("bookPath", bookPath);
                    mMap.put("readCount", readCount);
                    mMap.put("bookId", bookId);
                    mMap.put("bookType", bookType);
                    mList.add(mMap);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The reader screen gets the book's display name and stored path as extras.
     */
    private void jumpToEBookActivity(String bookName, String bookPath) {
        File file = new File(bookPath);
        Intent intent = new Intent();

        intent.putExtra("bookName", bookName);
        intent.putExtra("bookPath", bookPath);
        intent.setClass(this, ReadEBookActivity.class);
        startActivity(intent);

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The tapped position indexes mList directly, which matches the adapter because its rows
        // come from the same list.
        int bookId = (Integer) mList.get(position).get("bookId");
        String bookName = mList.get(position).get("bookName").toString();
        String bookPath = mList.get(position).get("bookPath").toString();
        int readCount = (Integer) mList.get(position).get("readCount");
        // The count is raised before it is saved, so a book with a stored count of 0 is written as
        // 1 with the read flag "1".
        readCount++;
        String isRead = "0";
        if (readCount != 0) {
            isRead = "1";
        }
        // The new count is written before the reader opens, so the frequent list includes this
        // book on its next refresh.
        updateReadCount(bookId, isRead, readCount);
        if (readCount == 0) {
            jumpToEBookActivity(bookName, bookPath);
        } else {
            jumpToEBookActivity(bookName, bookPath);
        }
    }

    /**
     * itemId 0 removes only the record, 1 removes the record and the file, and 2 shows a rename
     * field; msg is shown only for 0 and 1.
     */
    private void showDialog(String msg, final int itemId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (itemId != 2) {
            builder.setIcon(R.drawable.shelf_delete_sel);
            builder.setTitle(R.string.sdcard_no_exist_dialog_title);
            builder.setMessage(msg);
        } else if (itemId == 2) {
            RelativeLayout layout = (RelativeLayout) getLayoutInflater()
                    .inflate(R.layout.rename_dialog, null);
            builder.setView(layout);
            // Kept in a field so the OK handler can read the typed name after the dialog is built.
            edit = (EditText) layout.findViewById(R.id.new_bookName);
        }
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Acts on mBookId and mBookPath saved by onCreateContextMenu; after each
                        // change the list is cleared, queried again and given a new adapter.
                        switch (itemId) {
                        case 0:
                            // Removes only the database row; the file stays on storage.
                            mMyReaderDatabases.deleteData(mBookId);
                            mList.clear();
                            queryShowItems();
                            setMyAdapter();
                            break;
                        case 1:
                            // The row is removed first, then the file at the stored path; the
                            // result of delete is not checked.
                            mMyReaderDatabases.deleteData(mBookId);
                            File file = new File(mBookPath);
                            file.delete();
                            mList.clear();
                            queryShowItems();
                            setMyAdapter();
                            break;
                        case 2:
                            // An empty name is rejected through the else branch, which keeps the
                            // dialog open and shows a toast.
                            String newName = edit.getText().toString();
                            if (newName != null && !newName.equals("")) {
                                Field field;
                                File file2 = new File(mBookPath);
                                // The renamed file always goes into the dianzixiaoshuo folder
                                // under the sdcard path, using the stored type as its extension.
                                // For example, "abc" with type "txt" becomes
                                // .../dianzixiaoshuo/abc.txt. No file there is replaced, and the
                                // stored path changes only when the file moved, so a built-in
                                // book keeps its asset and only its name changes.
                                File file3 = new File(mInitMyReaderActivity
                                        .getSdcardPath()
                                        + "/dianzixiaoshuo/"
                                        + newName
                                        + "."
                                        + mBookExt);
                                boolean moved = !file3.exists() && file2.renameTo(file3);
                                mMyReaderDatabases.updateDataName(mBookId,
                                        moved ? file3.getPath() : mBookPath, newName
                                                + "." + mBookExt);
                                // 恢复mShowing，使对话框可以正常关闭
                                try {
                                    // The field is looked up on the dialog's superclass by name;
                                    // if it is missing or not accessible, the exception is printed
                                    // and the rename still completes.
                                    field = dialog.getClass().getSuperclass()
                                            .getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mList.clear();
                                queryShowItems();
                                setMyAdapter();
                            } else {
                                Field field;
                                // 名称为空时让对话框保持显示
                                try {
                                    field = dialog.getClass().getSuperclass()
                                            .getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Tells the user the name cannot be empty while the dialog stays
                                // open for another try.
                                ShowToast(getResources().getString(
                                        R.string.no_null));
                            }
                            break;
                        }
                    }
                });
        // A null listener means Cancel only closes the dialog and changes nothing.
        builder.setNegativeButton(R.string.menu_doNotSave, null);
        builder.create().show();
    }

    private void updateReadCount(int id, String is_readed, int readCount) {
        mMyReaderDatabases.updateData(id, is_readed, readCount);
    }

    private void ShowToast(String msg) {
        Toast.makeText(LocalFileListActivity.this, msg, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Records the long-pressed book before the menu shows; item ids 0, 1 and 2 match the itemId
     * cases handled in showDialog.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            // If the menu info is not an adapter entry, the method returns before adding any item,
            // so no action can run with stale selection fields.
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {

            e.printStackTrace();
            return;
        }
        mBookPosition = info.position;
        // The position indexes mList, so the saved id, path and type belong to the row that was
        // long-pressed.
        mBookId = (Integer) mList.get(mBookPosition).get("bookId");
        mBookPath = (String) mList.get(mBookPosition).get("bookPath");
        mBookExt = (String) mList.get(mBookPosition).get("bookType");
        menu.setHeaderTitle(getResources().getString(R.string.choice_operation));
        menu.add(0, 0, 0, R.string.remove_ebook);
        menu.add(0, 1, 0, R.string.remove_local_file);
        menu.add(0, 2, 0, R.string.rename);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Maps each context item id to the same dialog case; the rename dialog never displays its
     * message text.
     */
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 0:
            String msg = getResources().getString(R.string.remove_the_ebook);
            showDialog(msg, 0);
            break;
        case 1:
            msg = getResources().getString(R.string.remove_local_ebook);
            showDialog(msg, 1);
            break;
        case 2:
            msg = "msg";
            showDialog(msg, 2);
            break;

        }
        // Returns the superclass result rather than true after the dialog has been shown.
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is rebuilt every time: add always, remove only while the list has books.
        menu.clear();
        menu.add(0, MENU_ADD, 0, R.string.add_ebook).setIcon(R.drawable.ic_menu_create);
        if (mList != null && mList.size() > 0) {
            menu.add(0, MENU_REMOVE, 1, R.string.remove_ebook).setIcon(R.drawable.ic_menu_delete);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_ADD:
            jumpToAddEbookListActivity();
            return true;
        case MENU_REMOVE:
            jumpToDeleteEbookListActivity();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both screens change the database; onResume reopens the connection and rebuilds the list when
     * this screen returns.
     */
    private void jumpToAddEbookListActivity() {
        Intent intent = new Intent();
        intent.setClass(this, AddEbookListActivity.class);
        startActivityForResult(intent, ACTIVITY_FOR_RESULT);
    }

    private void jumpToDeleteEbookListActivity() {
        Intent intent = new Intent();
        intent.setClass(this, DeleteEbookListActivity.class);
        startActivity(intent);
    }

    /**
     * Closes the connection that onCreate opened and onResume reopened.
     */
    @Override
    protected void onDestroy() {
        mMyReaderDatabases.close();
        super.onDestroy();
    }

    /**
     * Draws rows from the static mList by position; getItem and getItemId both return the position
     * itself.
     */
    private class bookListAdapter extends BaseAdapter {

        private Cursor mCursor;
        private Context mContext;

        public bookListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            Context mContext = getBaseContext();
            View mView = null;
            // A position past the end of mList gets an empty inflated row instead of failing on
            // the lookup.
            if (position >= mList.size()) {
                System.out.println("pos out" + position);
                mView = LayoutInflater.from(mContext).inflate(
                        R.layout.local_list_item, null);
            } else {

                // Concatenating with "" turns a missing value into the text "null" instead of
                // throwing.
                String bookName = mList.get(position).get("bookName") + "";
                String bookSize = mList.get(position).get("bookSize") + "";
                String bookPath = mList.get(position).get("bookPath") + "";
                // A new row view is inflated for each call and filled through a Holder.
                mView = LayoutInflater.from(mContext).inflate(
                        R.layout.local_list_item, null);
                Holder holder = new Holder(mView);
                holder.bookImage.setBackgroundResource(R.drawable.cover_txt);
                holder.bookName.setText(bookName);
                holder.bookSize.setText(getResources().getString(R.string.book_size)
                        + " " + bookSize);
                holder.bookPath.setText(getResources().getString(R.string.load)
                        + bookPath);
                mView.setTag(holder);
            }
            return mView;
        }

        private class Holder {
            ImageView bookImage;
            TextView bookName;
            TextView bookSize;
            TextView bookPath;

            public Holder(View mView) {
                this.bookImage = (ImageView) mView.findViewById(R.id.item_image);
                this.bookName = (TextView) mView.findViewById(R.id.bookName);
                this.bookPath = (TextView) mView.findViewById(R.id.bookPath);
                // The size text goes into the view with id bookExt.
                this.bookSize = (TextView) mView.findViewById(R.id.bookExt);
            }
        }
    }

    /**
     * Rounds to one decimal with half-down rounding on the exact binary value of the double, e.g.
     * 1.25 becomes 1.2 and 1.26 becomes 1.3.
     */
    private double keepOneNum(double num) {
        BigDecimal b = new BigDecimal(num);
        num = b.setScale(1, BigDecimal.ROUND_HALF_DOWN).doubleValue();
        return num;
    }

    private void print(String msg) {
        Log.d("LocalFileListActivity", msg);
    }

}
