package com.tencent.msdk.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.framework.msdkview.MSDKViewPanel;
import com.tencent.msdk.framework.msdkview.ViewManager;

import org.json.JSONObject;

/**
 * A notice as an alert: the title and msgContent of the notice its start info carries, and a button
 * that closes it. While it lives it is the panel "view_name_notice": the engine can close it or send
 * it another notice to show.
 */
public class AlertMsgActivity extends Activity implements MSDKViewPanel {
	private TextView title;
	private TextView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		title = new TextView(this);
		content = new TextView(this);
		Button close = new Button(this);
		close.setId(android.R.id.button1);
		close.setText("确定");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(title);
		layout.addView(content);
		layout.addView(close);
		setContentView(layout);
		show(getIntent().getStringExtra(ViewManager.VIEW_METHOD_START_VIEW));
		ViewManager.getInstance().addView(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		show(intent.getStringExtra(ViewManager.VIEW_METHOD_START_VIEW));
	}

	@Override
	protected void onDestroy() {
		ViewManager.getInstance().removeView(this);
		super.onDestroy();
	}

	private void show(String notice) {
		try {
			JSONObject info = new JSONObject(notice);
			title.setText(info.optString("title"));
			content.setText(info.optString("msgContent"));
		} catch (Exception e) {
			MLog.e(e);
		}
	}

	@Override
	public String getViewName() {
		return "view_name_notice";
	}

	@Override
	public void finishView() {
		finish();
	}

	@Override
	public void recvEvent(final String eventInfo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				show(eventInfo);
			}
		});
	}
}
