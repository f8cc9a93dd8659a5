/*
 * Launches InitHRReaderActivity under Robolectric with a launcher intent while the SD card reads
 * as mounted. It then walks the window's view tree depth first and prints each visible TextView's
 * text in brackets, one per line.
 */
package com.RenraTec;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the app as the phone's launcher would, SD card in, and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void launch() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.SoldeBex", InitHRReaderActivity.class.getName());
		print(Robolectric.buildActivity(InitHRReaderActivity.class, launcher).setup().get().getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view returns at once, so none of its children are printed either.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println("[" + ((TextView) view).getText() + "]");
		}
		// The instanceof test ends the loop at once for views that are not groups.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
