package com.RenraTec;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Breaks a UTF-8 book into lines that fit the page width and pages of lines that fit above the
 * footer, and draws the current page. m_mbBufBegin is the byte offset where that page starts.
 */
public class BookPageFactory {
	private int mWidth;
	private int mHeight;
	private String mBookName;
	private int m_fontSize = 24;
	private int marginWidth = 15;
	private int marginHeight = 20;
	private int mLineCount;
	private Paint mPaint;
	private String mText = "";
	private int m_mbBufLen = 0;
	public int m_mbBufBegin = 0;
	// 每一页开始处的字符位置和字节位置
	private ArrayList<Integer> mPageChars = new ArrayList<Integer>();
	private ArrayList<Integer> mPageBytes = new ArrayList<Integer>();
	private int mPage = 0;
	private boolean m_isfirstPage = false;
	private boolean m_islastPage = false;

	public BookPageFactory(int width, int height, String bookName) {
		mWidth = width;
		mHeight = height;
		mBookName = bookName;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextSize(m_fontSize);
		// 页脚占去最后一行
		mLineCount = Math.max(1, (mHeight - marginHeight * 2) / m_fontSize - 1);
	}

	/**
	 * Reads the file at path or, where there is none, the asset of that name (the built-in books),
	 * and stays on the page it was on, or the last page where the book is now shorter.
	 */
	public void openbook(String path) throws IOException {
		File file = new File(path);
		InputStream in = file.isFile() ? new FileInputStream(file)
				: InitHRReaderActivity.mContext.getAssets().open(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} finally {
			in.close();
		}
		mText = out.toString("UTF-8");
		m_mbBufLen = out.size();
		mPageChars.clear();
		mPageBytes.clear();
		int start = 0;
		int bytes = 0;
		do {
			mPageChars.add(start);
			mPageBytes.add(bytes);
			int end = pageLines(start, null);
			bytes += mText.substring(start, end).getBytes("UTF-8").length;
			start = end;
		} while (start < mText.length());
		mPage = Math.min(mPage, mPageChars.size() - 1);
		m_mbBufBegin = mPageBytes.get(mPage);
	}

	/**
	 * Lays out one page from the character offset start, adding its lines to lines when that is
	 * not null, and returns the offset where the next page starts.
	 */
	private int pageLines(int start, ArrayList<String> lines) {
		int pos = start;
		float maxWidth = mWidth - marginWidth * 2;
		for (int n = 0; n < mLineCount && pos < mText.length(); n++) {
			int paraEnd = mText.indexOf('\n', pos);
			if (paraEnd < 0) {
				paraEnd = mText.length();
			}
			int end = pos;
			float width = 0;
			while (end < paraEnd && (width += mPaint.measureText(mText, end, end + 1)) <= maxWidth) {
				end++;
			}
			if (end == pos && end < paraEnd) {
				end++;
			}
			if (lines != null) {
				lines.add(mText.substring(pos, end).replace("\r", ""));
			}
			pos = (end == paraEnd && end < mText.length()) ? end + 1 : end;
		}
		return pos;
	}

	public void nextPage() throws IOException {
		m_islastPage = mPage >= mPageChars.size() - 1;
		if (!m_islastPage) {
			mPage++;
			m_mbBufBegin = mPageBytes.get(mPage);
		}
	}

	public void prePage() throws IOException {
		m_isfirstPage = mPage <= 0;
		if (!m_isfirstPage) {
			mPage--;
			m_mbBufBegin = mPageBytes.get(mPage);
		}
	}

	public boolean islastPage() {
		return m_islastPage;
	}

	public boolean isfirstPage() {
		return m_isfirstPage;
	}

	public void onDraw(Canvas c) {
		int back = ReadEBookActivity.m_backColor;
		c.drawColor(back);
		// 浅色背景用黑字，深色背景用浅灰字
		mPaint.setColor(Color.red(back) + Color.green(back) + Color.blue(back) > 382
				? Color.BLACK : Color.LTGRAY);
		ArrayList<String> lines = new ArrayList<String>();
		if (!mPageChars.isEmpty()) {
			pageLines(mPageChars.get(mPage), lines);
		}
		int y = marginHeight;
		for (String line : lines) {
			y += m_fontSize;
			c.drawText(line, marginWidth, y, mPaint);
		}
		// 页脚：阅读进度、时间、书名
		int footY = mHeight - marginHeight;
		float percent = m_mbBufLen == 0 ? 0 : m_mbBufBegin * 100f / m_mbBufLen;
		c.drawText(String.format("%.1f%%", percent), marginWidth, footY, mPaint);
		if (ReadEBookActivity.showMinute != null) {
			String time = ReadEBookActivity.Hour + ":" + ReadEBookActivity.showMinute;
			c.drawText(time, (mWidth - mPaint.measureText(time)) / 2, footY, mPaint);
		}
		c.drawText(mBookName, mWidth - marginWidth - mPaint.measureText(mBookName), footY, mPaint);
	}
}
