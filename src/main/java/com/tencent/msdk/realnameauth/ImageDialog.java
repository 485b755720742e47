/*
 * Builds a dialog that cannot be cancelled, with a message and two buttons. Each button dismisses
 * the dialog and then reports its fixed flag and description through the single EventCallback
 * given at construction. show checks the page frame of the cloud configuration before anything
 * appears, so the caller hears either a button's flag or the init failure from this one callback.
 */
package com.tencent.msdk.realnameauth;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.msdk.realnameauth.model.CloudParameters;

/**
 * The high-risk notice: asks the user to verify his real name. "去认证" answers 0 (the caller opens
 * the authentication page), "关闭" answers FLAG_CLOSE_BY_USER. Without a page to verify on it answers
 * FLAG_IMAGEDIALOG_INIT_FAIL instead of showing.
 */
public class ImageDialog extends Dialog {
	public interface EventCallback {
		void callback(int flag, String desc);
	}

	private final CloudParameters cloudParameters;
	private final EventCallback eventCallback;

	public ImageDialog(Activity activity, CloudParameters cloudParameters, EventCallback eventCallback) {
		super(activity);
		this.cloudParameters = cloudParameters;
		this.eventCallback = eventCallback;
		// Not cancelable, so neither the back key nor an outside touch closes it without a
		// callback; the two buttons are the only way out.
		setCancelable(false);
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(activity);
		message.setText("为了保障你的账号安全，请完成实名认证");
		content.addView(message);
		content.addView(button(activity, android.R.id.button1, "去认证", 0, ""));
		content.addView(button(activity, android.R.id.button2, "关闭", RealNameAuthManager.FLAG_CLOSE_BY_USER,
				"real name auth closed by user"));
		setContentView(content);
	}

	private Button button(Activity activity, int id, String text, final int flag, final String desc) {
		Button button = new Button(activity);
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, so a callback that opens the
				// page or shows another dialog finds this one already gone.
				dismiss();
				eventCallback.callback(flag, desc);
			}
		});
		return button;
	}

	@Override
	public void show() {
		// The frame is checked when the dialog is shown rather than in the constructor, so a
		// CloudParameters parsed after construction still counts; when the frame is null the
		// dialog never appears and only the failure flag is reported.
		if (cloudParameters.webveiwFrameRet == null) {
			eventCallback.callback(RealNameAuthManager.FLAG_IMAGEDIALOG_INIT_FAIL, "image dialog init fail");
			return;
		}
		super.show();
	}
}
