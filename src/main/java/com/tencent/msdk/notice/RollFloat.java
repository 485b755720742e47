package com.tencent.msdk.notice;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A scrolling one-line notice floating at the top of the given activity. Safe to call from any
 * thread: the work runs on the activity's UI thread.
 */
public class RollFloat {
	private final Activity activity;
	private TextView view;

	public RollFloat(Activity activity) {
		this.activity = activity;
	}

	public void showRollNotice(final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (view == null) {
					view = new TextView(activity);
					view.setSingleLine(true);
					view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					view.setMarqueeRepeatLimit(-1);
					view.setTextColor(Color.WHITE);
					view.setBackgroundColor(0x80000000);
					activity.addContentView(view, new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
				}
				view.setText(text);
				view.setVisibility(View.VISIBLE);
				// a marquee only scrolls while its view is selected
				view.setSelected(true);
			}
		});
	}

	public void hideRollNotice() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (view != null) {
					view.setVisibility(View.GONE);
				}
			}
		});
	}
}
