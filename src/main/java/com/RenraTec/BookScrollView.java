/*
 * A ScrollView with two added queries on its vertical scroll state; the overrides only pass
 * through to ScrollView.
 */
package com.RenraTec;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class BookScrollView extends ScrollView {

	public BookScrollView(Context context) {
		super(context);
	}

	public BookScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BookScrollView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	@Override
	public void setOnTouchListener(View.OnTouchListener l) {
		super.setOnTouchListener(l);
	}
	
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
	}
	
	/**
	 * True once the bottom edge of the visible area reaches the content height, e.g. scrollY 700
	 * plus height 300 against a range of 1000.
	 */
	public boolean isScrollToBottom() {
		return getScrollY() + getHeight() >= computeVerticalScrollRange();
	}
	
	public int getTotalVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}
	
}
