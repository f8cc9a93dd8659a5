/*
 * Holds shared constants: the database and table names, two same-length arrays of book titles and
 * asset file names, and ADMOB_ID, which stays writable.
 */
package com.RenraTec;

//define strings variable of books 
public class BookConstVar {

	public static final String DB_NAME = "hr_reader_db137496";
	public static final String TABLE_NAME = "TB_HR_"	+ "171294_15921";
	public static final String[] BookNames = {
		"宫锁心玉1.txt",
		"宫锁心玉2.txt"
	};
	
	public static final String[] BookAssetsPath = {
		"gong1.txt",
		"gong2.txt"
	};
	
	//以下为广告代码
	public static String ADMOB_ID = "YOUR_ADMOB_ID";

	
}
