/*
 * Fetches URLs over HttpURLConnection, either as text or as a stream saved to storage through
 * FileUtil. downFile returns the code that DownloadService shows: 1 when the file already exists,
 * -1 on any failure or refused path, and 0 after a write. mUrl is overwritten by every call, so
 * calls on one instance share it.
 */
package com.RenraTec;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

//Http下载类
public class HttpDownloader {

	private URL                 mUrl             = null;
	
	//把url作为文件读取
	public String download(String urlStr) {
		// Lines are joined with no separator, so line breaks are lost; on failure whatever was
		// read so far, possibly nothing, is returned.
		StringBuffer            sb               = new StringBuffer();
		String                  line             = null;
		BufferedReader          buffer           = null;
		try {
			mUrl                                 = new URL(urlStr);
			HttpURLConnection urlConn            = (HttpURLConnection)mUrl.openConnection();
			buffer                               = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				buffer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		return sb.toString();
		
	}
	
	public int downFile(String urlStr, String path, String fileName){
		InputStream                    inputStream      = null;
		File                           resultFile       = null;
		FileUtil                       fileUtil         = new FileUtil();
		try {
			
			// Existence is checked under the same path/fileName that FileUtil would write, so an
			// existing file is not fetched again.
			if (fileUtil.isFileExist(path + "/" + fileName)) {
				return 1;
			}else {
				inputStream       = getInputStreamFromUrl(urlStr);
				// write2SDFromInput returns null when the path is refused or the copy fails, and
				// that null is reported as -1.
				resultFile        = fileUtil.write2SDFromInput(path, 
						fileName, inputStream);
				if (resultFile == null) {
					return -1;
				}
		 }
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	//把url做为文件流读取
	public InputStream getInputStreamFromUrl(String urlStr)throws MalformedURLException, IOException {
        mUrl                               = new URL(urlStr);
        HttpURLConnection urlConn          = (HttpURLConnection)mUrl.openConnection();
		return urlConn.getInputStream();
	}

}
