/*
 * Shows a message whose string resource id arrives with the intent, and closes when OK is pressed.
 */
package com.RenraTec;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

//SD卡状态提示窗口，显示"action"中的字符串，点确定关闭
public class PopupWindowActivity extends Activity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup);
		TextView content = (TextView) findViewById(R.id.dialog_content);
		// The extra holds a resource id and not text, and sdcard_Exception is used when the intent
		// carries no "action" extra.
		content.setText(getIntent().getIntExtra("action", R.string.sdcard_Exception));
		Button okBtn = (Button) findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
