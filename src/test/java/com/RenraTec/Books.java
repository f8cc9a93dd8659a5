/*
 * Shared test helpers: they build the list activity for a given tab action, read a row's text by
 * asking the adapter for its view, start the reader with the intent a clicked row sends, tap the
 * page widget, poll the main looper, and read private fields by reflection.
 */
package com.RenraTec;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Drives the book screens as a user would; the app's statics outlive a test, so each starts clean. */
class Books {
	static void reset() {
		// Storage is marked mounted so every screen finds the card available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LocalFileListActivity.isInitOnce = false;
		ReadEBookActivity.showMinute = null;
	}

	static ActivityController<LocalFileListActivity> list(String action) {
		return Robolectric.buildActivity(LocalFileListActivity.class, new Intent(action)).setup();
	}

	static LocalFileListActivity openList(String action) {
		return list(action).get();
	}

	static LocalFileListActivity openLocal() {
		return openList("com.android.local_file");
	}

	static String rowText(ListView list, int position, int viewId) {
		// A null convert view makes the adapter build a fresh row, so rows off screen can be read
		// too.
		View row = list.getAdapter().getView(position, null, list);
		return ((android.widget.TextView) row.findViewById(viewId)).getText().toString();
	}

	static ActivityController<ReadEBookActivity> startBook(LocalFileListActivity list, int position) {
		shadowOf(list.getListView()).performItemClick(position);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// Building the reader from the intent the click produced gives it the same extras the real
		// list sends.
		return Robolectric.buildActivity(ReadEBookActivity.class, intent).setup();
	}

	static ReadEBookActivity openBook(LocalFileListActivity list, int position) {
		return startBook(list, position).get();
	}

	static void tap(View view, float x) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same x, with no move between them, make the page widget start
		// its slide right away; y is fixed at 100.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds, for five seconds at most. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// 250 rounds of 20 ms come to five seconds, and a timeout passes silently, leaving the
		// caller's asserts to fail.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static Object field(Object owner, String name) {
		try {
			// getDeclaredField looks only at the object's own class, so fields declared in a
			// superclass are not found.
			java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test as an assertion error instead of a checked exception.
			throw new AssertionError(e);
		}
	}
}
