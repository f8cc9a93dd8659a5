/*
 * Reads and writes files under a dianzixiaoshuo folder in external storage, and every name passed
 * in is taken relative to that folder. write2SDFromInput creates the subfolder and the file and
 * then copies a stream into it. It returns null when the target would fall outside the folder or
 * when any step fails.
 */
package com.RenraTec;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//文件操作类
public class FileUtil {
	private String mSdPath            = null;
	
	public FileUtil() {
		// The trailing slash lets callers append a relative name directly, e.g. books/a.txt.
		mSdPath = Environment.getExternalStorageDirectory()+ "/dianzixiaoshuo/";
	}
	
	public String	getSdPath() {
		return mSdPath;
	}
	
	//生成文件
	public File createSDfile(String fileName) throws IOException {
		File file             = new File(mSdPath + fileName);
		file.createNewFile();
		return file;
	}
	
	//创建目录
	public File createSdDir(String dirName) {
		File dir              = new File(mSdPath + dirName);
		dir.mkdirs();
		return dir;
	}	
	
	//判断文件是否存在
	public boolean isFileExist(String fileName){
		File file             = new File(mSdPath + fileName);
		return file.exists();
	}
	
	//保存文件
	public File write2SDFromInput(String path,String fileName,InputStream input) {
		File file             = null;
		OutputStream output   = null;
		
		// The canonical path is checked first, so a name such as ../x.txt that leaves the folder
		// is refused before anything is created.
		if (!isInsideSdPath(new File(mSdPath + path + "/" + fileName))) {
			return null;
		}
		
		try {
			createSdDir(path);
			file              = createSDfile(path + "/" + fileName);
			output            = new FileOutputStream(file);
			// Copies in 4 KB chunks until read returns -1 at the end of the stream; the input
			// stream is not closed here.
			byte[] buffer     = new byte[4 * 1024];
			int length;
			while ((length = input.read(buffer)) != -1 ) {
				output.write(buffer, 0, length);
			} 
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			file              = null;
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		
		return file;
		
	}
	
	//判断文件是否位于SD卡目录下
	private boolean isInsideSdPath(File file) {
		try {
			String base   = new File(mSdPath).getCanonicalPath();
			String target = file.getCanonicalPath();
			// Comparing against base plus the separator keeps a sibling such as dianzixiaoshuoX
			// from counting as inside.
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
