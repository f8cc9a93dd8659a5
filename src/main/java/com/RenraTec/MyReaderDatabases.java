/*
 * Keeps one SQLite table of book files, one row per file with its type, path, size, name, star
 * flag, read flag and read count, and wraps insert, delete, query and update on it. open() builds
 * a SQLiteOpenHelper and stores the writable database in a static field that the data methods
 * read, so open() must run first, even before the static getAllData(). Each returned Cursor
 * belongs to the caller, who must close it.
 */
package com.RenraTec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

public class MyReaderDatabases 
{	
	//先设置通信权限
	public static final String AUTHORITY = "com.myreader.contentprovider";
	public static final Uri AUTHORITY_URI = Uri.parse("content://"+AUTHORITY+"/myreader_table");
	
	// 设置该应用的数据库版本
	private static final int DB_VERSION = 1; 
	// 数据库名
	private static final String DATABASE_NAME = "hr_reader_db137496";  
	/**
	 * _ID is the INTEGER PRIMARY KEY, so SQLite assigns it on insert; the public names let callers
	 * look up Cursor columns.
	 */
	public static final String _ID = "_id";
	// 数据表名
	private static String TABLE_NAME = "TB_HR_171294_15921";
	public static final String FILE_TYPE = "file_type";
	public static final String FILE_PATH = "file_path";
	public static final String FILE_SIZE = "file_size";
	public static final String FILE_NAME = "file_name";
	public static final String STAR  = "star";
	public static final String IS_READED = "is_readed"; 
	public static final String READ_COUNT = "read_count"; 


	// 创建表SQL 语句
	private static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" 
												   + _ID + " INTEGER PRIMARY KEY," 
												   + FILE_TYPE + " TEXT," 
												   + FILE_PATH + " TEXT," 
												   + FILE_SIZE + " INTEGER," 
												   + FILE_NAME + " TEXT,"
		                                           + STAR + " TEXT,"
		                                           + IS_READED + " TEXT,"
		                                           + READ_COUNT + " INTEGER)";
	

	private Context mContext = null;
	//数据库操作辅助类
	private DatabaseHelper mDatabaseHelper = null;
	/**
	 * Static, so one open database is shared by all instances and by getAllData(); a later open()
	 * replaces it, and close() on any instance closes it for all while this field still points to
	 * it.
	 */
	private static SQLiteDatabase mSqliteDatabase = null;

	// 构造函数
	public MyReaderDatabases(Context context) 
	{  
		this.mContext = context;
	}   

	/**
	 * 打开数据库，返回数据库对象给全局变量
	 * @throws SQLException
	 */
	public void open() throws SQLException 
	{  
		// A new helper on each call; raising DB_VERSION above the stored version makes the next
		// open run onUpgrade, which drops every row.
		mDatabaseHelper = new DatabaseHelper(mContext);
		// 调用getWritableDatabase方法，只有第一次调用，就会调用onCreate，创建数据库
		mSqliteDatabase = mDatabaseHelper.getWritableDatabase(); 
	}   

	/**
	 * 关闭数据库
	 */
	public void close()
	{  
		// Throws NullPointerException if open() was never called, since the helper is only built
		// there.
		mDatabaseHelper.close();
	}  

	/**
	 * 向数据库中插入数据
	 */
	public long insertData(String file_type, String file_path, long file_size, String file_name) 
	{  
		//得到插入记录
		ContentValues initialValues = new ContentValues();  
		// New rows always start unstarred and unread, with a read count of 0. STAR and IS_READED
		// hold the text "0", not a number.
		initialValues.put(FILE_TYPE, file_type);
		initialValues.put(FILE_PATH, file_path);
		initialValues.put(FILE_SIZE, file_size);
		initialValues.put(FILE_NAME, file_name);
		initialValues.put(STAR, "0");
		initialValues.put(IS_READED, "0");
		// insert returns the new _id, or -1 if SQLite rejects the row.
		initialValues.put(READ_COUNT, 0);
		
		//执行插入语句
		return mSqliteDatabase.insert(TABLE_NAME, _ID, initialValues);  
	}   

	/**
	 * 删除数据库中的一条记录
	 */
	public boolean deleteData(long rowId)
	{
		// The id is written into the WHERE text; as the primary key it matches at most one row, so
		// true means that row existed.
		return mSqliteDatabase.delete(TABLE_NAME, _ID + "=" + rowId, null) > 0;
	}

	/**
	 * 删除数据库中的一条记录
	 */
	public boolean deleteDataViaPath(String path)
	{
		// The path is bound, not concatenated, and may match several rows, since file_path is not
		// unique; all are deleted. String.valueOf turns a null path into the text "null".
		return mSqliteDatabase.delete(TABLE_NAME, FILE_PATH + "=?", new String[] { String.valueOf(path) }) > 0;
	}

	/**
	 * 返回数据库中所有数据
	 */
	public static Cursor getAllData() 
	{  
		// No WHERE and no ORDER BY, so every row comes back in whatever order SQLite returns.
		return mSqliteDatabase.query(TABLE_NAME, new String[] { 
				                                                _ID,
				                                                FILE_NAME,
																FILE_PATH, 
																FILE_SIZE,
																FILE_TYPE,
																STAR,
																IS_READED,
																READ_COUNT
															    },    
															    null,       
															    null,
															    null,
															    null,
															    null);  
	}   

	/**
	 * 根据ID 获取相应数据
	 */
	public Cursor getData(long id)
	{  
		Cursor mCursor = 
			 mSqliteDatabase.query(true, TABLE_NAME, new String[] { 
					                                                _ID,
					                                                FILE_NAME,
																	FILE_PATH, 
																	FILE_SIZE,
																	FILE_TYPE,
																	STAR,
																	IS_READED,
																	READ_COUNT
																    },    
				                                                    _ID + "=" + id,       
				                                                    null,
				                                                    null, 
				                                                    null,
				                                                    null,
				                                                    null);  
		if (mCursor != null) 
		{  
			// On an unknown id the query returns an empty cursor and moveToFirst returns false, so
			// callers must check before reading columns.
			mCursor.moveToFirst();
		}  
		return mCursor;
	}
	/**
	 * 根据条件获取相应数据
	 */
	public Cursor query(String selection)
	{  
		// selection is a complete WHERE clause. Passing null returns every row.
		Cursor mCursor =  mSqliteDatabase.query(true, TABLE_NAME, new String[] { 
							                                                _ID,
							                                                FILE_NAME,
																			FILE_PATH, 
																			FILE_SIZE,
																			FILE_TYPE,
																			STAR,
																			IS_READED,
																			READ_COUNT
																		    },    
						                                                    selection,       
						                                                    null,
						                                                    null, 
						                                                    null,
						                                                    null,
						                                                    null);  
		if (mCursor != null) 
		{  
			mCursor.moveToFirst();
		}  
		return mCursor;
	}
   
	/**
	 * 更新数据库中的数据资料
	 */
	public boolean updateData(long rowId, String is_readed,int read_count)
	{ 
		// Only the read flag and count change; is_readed goes as given into a TEXT column. Returns
		// false when no row has this id.
		ContentValues args = new ContentValues(); 
		args.put(IS_READED, is_readed);
		args.put(READ_COUNT, read_count);
		return mSqliteDatabase.update(TABLE_NAME, args, _ID + "=" + rowId, null) > 0;
	}
	
   
	/**
	 * 更新数据库中的数据资料
	 */
	public boolean updateDataName(long rowId, String file_path,String file_name)
	{ 
		// Path and name are set together; other columns stay as they are.
		ContentValues args = new ContentValues(); 
		args.put(FILE_PATH, file_path);
		args.put(FILE_NAME, file_name);
		return mSqliteDatabase.update(TABLE_NAME, args, _ID + "=" + rowId, null) > 0;
	}

	
	private static class DatabaseHelper  extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context)
		{  
			super(context, TABLE_NAME, null, DB_VERSION);
		}  

		/**
		 * Runs only when the database file is new; it reassigns CREATE_TABLE with the text it
		 * already holds, then runs it.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) 
		{  
			//创建表
			CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" 
							              + _ID + " INTEGER PRIMARY KEY," 
							              + FILE_TYPE + " TEXT," 
							              + FILE_PATH + " TEXT," 
							              + FILE_SIZE + " INTEGER," 
							              + FILE_NAME + " TEXT,"
	                                      + STAR + " TEXT,"
	                                      + IS_READED + " TEXT,"
	                                      + READ_COUNT + " INTEGER)";
			
			db.execSQL(CREATE_TABLE);  
		}   

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{  
			// Any version change drops the table, losing every stored row, then rebuilds it
			// through onCreate.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
			//可以根据实际情况写比较有效的更新数据库方法
		}   
	}   
	
	//打印函数
	private void print(String str)
	{
		Log.d("InitMyReaderActivity",str);
	}

}
