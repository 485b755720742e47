package com.tencent.msdk.framework.msdkview;

/**
 * A view that lives as an activity and hears the engine's messages: it registers with
 * ViewManager.addView while it lives and removeView after, and ViewManager hands it the messages
 * sent to its view name.
 */
public interface MSDKViewPanel {
	String getViewName();

	/** method_finish_view: close the view. */
	void finishView();

	/** method_send_event: the event's info. */
	void recvEvent(String eventInfo);
}
