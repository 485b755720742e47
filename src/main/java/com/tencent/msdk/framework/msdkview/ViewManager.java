/*
 * Routes view messages between this Java layer and native code as JSON objects with the keys
 * view_name, view_method_name and view_event_info. Outgoing events go from sendEvent to
 * sendMessage and then to the native sendToNative. Incoming ones arrive at recvMessage. There, a
 * start method goes to startView, which opens an activity, dialog or floating notice by view name.
 * Other methods go to the web view activity, the different-account dialog or a panel registered in
 * the views map. The map and the dispatch in recvMessage are guarded by the ViewManager.class
 * lock, which addView and removeView also take.
 */
package com.tencent.msdk.framework.msdkview;

import android.content.Intent;

import com.tencent.msdk.NameAuthActivity;
import com.tencent.msdk.framework.MSDKEnv;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.framework.msdkview.diffaccount.DiffAccountDialog;
import com.tencent.msdk.notice.AlertMsgActivity;
import com.tencent.msdk.notice.RollFloat;
import com.tencent.msdk.tools.T;
import com.tencent.msdk.webview.WebViewActivity;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewManager {
	public static final String VIEW_NAME = "view_name";
	public static final String VIEW_METHOD_NAME = "view_method_name";
	public static final String VIEW_EVENT_INFO = "view_event_info";
	public static final String VIEW_REQ_TYPE = "req_type";	
	public static final String VIEW_METHOD_START_VIEW = "method_start_view";
	public static final String VIEW_METHOD_FINISH_VIEW = "method_finish_view";
	public static final String VIEW_METHOD_SEND_EVENT = "method_send_event";
	public static final String VIEW_METHOD_RECV_EVENT = "method_recv_event";
	
	public static final String VIEW_METHOD_ON_VIEW_CREATE = "method_on_view_create";
	public static final String VIEW_METHOD_ON_VIEW_RESUME = "method_on_view_resume";
	public static final String VIEW_METHOD_ON_VIEW_STOP = "method_on_view_stop";
	public static final String VIEW_METHOD_ON_VIEW_DESTORY = "method_on_view_destroy";
	
	/**
	 * Panels keyed by their view name, one panel per name; a later addView with the same name
	 * replaces the earlier panel.
	 */
	private HashMap<String, MSDKViewPanel> views;
	/**
	 * Created lazily in getInstance; volatile so the double-checked locking there sees a fully
	 * built object.
	 */
	public static volatile ViewManager instance = null;
	/**
	 * Floating roll notice, created on the first non-empty rollMsg and reused for later show and
	 * hide requests.
	 */
	private RollFloat mRollFloat;

	private ViewManager() {
		views = new HashMap<String, MSDKViewPanel>();
	}
	
	public static ViewManager getInstance() {
		// The unlocked check skips the lock once the instance exists; the check inside the lock
		// keeps two threads from both creating one.
		if (instance == null) {
			synchronized (ViewManager.class) {
				if (instance == null) {
					instance = new ViewManager();
				}
			}
		}
		return instance;
	}

	public boolean addView(MSDKViewPanel view) {
		synchronized (ViewManager.class) {
			// A panel whose name T.ckIsEmpty flags is not stored, and the call returns false.
			if (T.ckIsEmpty(view.getViewName())) {
				MLog.e("ViewManager add view faild, view name is empty!");
				return false;
			}
			// put returns the panel previously stored under this name, so a non-null result means
			// that panel has just been replaced; this only warns and still returns true.
			if (this.views.put(view.getViewName(), view) != null) {
				MLog.w("ViewManager add a duplicate view of " + view.getViewName());
			}
			return true;
		}
	}
	
	public boolean removeView(MSDKViewPanel view) {		
		synchronized (ViewManager.class) {
			// Removal goes by name, so whatever panel is registered under this name is removed,
			// even if it is a different object from the argument; false only when the name has no
			// entry.
			if (this.views.remove(view.getViewName()) == null) {
				MLog.w("ViewManager remove view fail, " + view.getViewName() + " not found");
				return false;
			}			
			return true;
		}
	}

	public void sendMessage(String message) {
		// Empty messages are logged and never reach native code.
		if (!T.ckIsEmpty(message)) {
			sendToNative(message);
		} else {
			MLog.e("Send message is empty!");
		}
	}
	
	public void sendEvent (String viewName, String eventMethod, String eventInfo) {
		try {
			// The result is an object with the three keys, e.g. view_name "view_name_diffaccount",
			// view_method_name "method_send_event", and view_event_info holding the info as a
			// plain string rather than a nested object.
			JSONObject jMessage = new JSONObject();
			jMessage.put(VIEW_NAME, viewName);
			jMessage.put(VIEW_METHOD_NAME, eventMethod);
			jMessage.put(VIEW_EVENT_INFO, eventInfo);
			sendMessage(jMessage.toString());
		} catch (Exception e) {
			MLog.e(e);
		}
	}

	public void recvMessage(String message) {
		MLog.i("ViewManager receive msg : " + message);
		
		try {
			JSONObject jMessage = new JSONObject(message);
			// getString throws when view_name or view_method_name is missing, so the message is
			// dropped in the catch below; a missing event info becomes an empty string through
			// optString.
			String viewName = jMessage.getString(VIEW_NAME);
			String eventMethod = jMessage.getString(VIEW_METHOD_NAME);
			String eventInfo = jMessage.optString(VIEW_EVENT_INFO);
			
			synchronized (ViewManager.class) {
				// A start request goes to startView for every view name; all other methods are
				// dispatched by view name below.
				if (VIEW_METHOD_START_VIEW.equals(eventMethod)) {
					startView(viewName, eventInfo);
				} else {
					if ("view_name_webview".equals(viewName)) {
						// Web view messages are not looked up in the map; they are delivered to
						// WebViewActivity as an intent extra keyed by the method name.
						Intent intent = new Intent(MSDKEnv.getInstance().currentActivity, WebViewActivity.class);
						if (VIEW_METHOD_FINISH_VIEW.equals(eventMethod)) {
							intent.putExtra(VIEW_METHOD_FINISH_VIEW, eventInfo);
						} else if (VIEW_METHOD_SEND_EVENT.equals(eventMethod)) {
							intent.putExtra(VIEW_METHOD_SEND_EVENT, eventInfo);
						} else {
							MLog.e("ViewManager receive error method name : " + eventMethod);
							// An unknown method returns here, before any activity is started.
							return;
						}
						// With SINGLE_TOP, an existing WebViewActivity at the top of the task
						// receives the intent through onNewIntent instead of a new instance being
						// created.
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						MLog.e("ViewManager start webview activity");
						MSDKEnv.getInstance().currentActivity.startActivity(intent);
					} else if ("view_name_diffaccount".equals(viewName)) {//异账号直接开启异账号弹窗
						MLog.w("ViewManager start diffaccount");
						// The dialog is shown for any method other than start; the method name and
						// event info are not read here.
						new DiffAccountDialog().showDefaultDiffAccountAlert();
					} else {
						MSDKViewPanel view = views.get(viewName);
						if (view==null){
							MLog.e("ViewManager get view fail, " + viewName + " is not found!");
						}else{
							if (VIEW_METHOD_FINISH_VIEW.equals(eventMethod)) {
								view.finishView();
							} else if (VIEW_METHOD_SEND_EVENT.equals(eventMethod)) {
								view.recvEvent(eventInfo);
							} else {
								MLog.e("ViewManager receive error method name : " + eventMethod);
							}
						}
					}
				}
			}
		} catch(Exception e) {
			MLog.e(e);
		}
	}
	
	private void startView(String viewName, String eventInfo) {
		if (T.ckIsEmpty(viewName)) {
			MLog.e("ViewManager startView fail, viewName is empty!");
			return;
		}
		
		if (viewName.equals("view_name_qrcode")) {
			MLog.i("Open view_name_qrcode");

			try {
				// Reaches the QR code view by reflection: it calls getInstance() on the named
				// class, then that instance's startView(String) with the event info. Any failure,
				// including the class being absent, is printed and nothing opens.
				Class<?> localClass = Class.forName("com.tencent.msdk.sdkwrapper.wx.WXQrCodeLoginRefactor");
				Object inst = localClass.getMethod("getInstance", new Class[] {}).invoke(null, new Object[] {});
				localClass.getMethod("startView", new Class[] {String.class}).invoke(inst, eventInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (viewName.equals("view_name_real_name_auth")) {//开启实名弹窗
			MLog.i("Open view_name_real_name_auth");
			Intent intent = new Intent(MSDKEnv.getInstance().currentActivity, NameAuthActivity.class);
			intent.putExtra(VIEW_METHOD_START_VIEW, eventInfo);
			MSDKEnv.getInstance().currentActivity.startActivity(intent);
		} else if (viewName.equals("view_name_webview")) {
			MLog.i("Open view_name_webview");
			// 提取输入参数
			boolean isCloseX5 = false;
			try{
				// eventInfo must be a JSON object here. If parsing or X5 setup throws, the error
				// is logged, isCloseX5 stays false, and the web view is still launched below.
				JSONObject jinfo = new JSONObject(eventInfo);
				isCloseX5 = jinfo.optBoolean("webview_close_x5");
				MLog.i("Close X5 : " + isCloseX5);
				// When webview_close_x5 is true, the system web view is forced before the X5
				// environment is initialised.
				if(isCloseX5){
					QbSdk.forceSysWebView();
				}
				QbSdk.initX5Environment(MSDKEnv.getInstance().application, null);
			}catch(Exception e){
				MLog.e(e);
			}

			Intent intent = new Intent(MSDKEnv.getInstance().currentActivity, WebViewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(VIEW_METHOD_START_VIEW, eventInfo);
			intent.putExtra("webview_close_x5", isCloseX5);
			// The app IDs from the game info travel with the intent, alongside the raw event info
			// and the X5 flag.
			intent.putExtra("qqappid", MSDKEnv.getInstance().gameInfo.qqAppId);
			intent.putExtra("wxappid", MSDKEnv.getInstance().gameInfo.wxAppId);
			MSDKEnv.getInstance().currentActivity.startActivity(intent);
		} else if (viewName.equals("view_name_notice")) {//弹窗公告
			try {
				JSONObject jinfo = new JSONObject(eventInfo);
				// A rollMsg key selects the floating roll notice: {"rollMsg":""} hides it and
				// {"rollMsg":"hello"} shows "hello". Without the key, the whole info goes to
				// AlertMsgActivity.
				if(jinfo.has("rollMsg")){
					String rollMsg = jinfo.optString("rollMsg","");
					if(T.ckIsEmpty(rollMsg)){
						MLog.i("Close roll notice");
						if(mRollFloat != null){
							mRollFloat.hideRollNotice();
						}else{
							MLog.w("hideScrollNotice RollFloat has not create");
						}
					}else{
						MLog.i("Open roll notice");
						if(mRollFloat == null){
							// The RollFloat is bound to whichever activity is current when it is
							// first created, and is reused afterwards.
							mRollFloat = new RollFloat(MSDKEnv.getInstance().currentActivity);
						}
						mRollFloat.showRollNotice(rollMsg);
					}
				}else{
					MLog.i("Open alert notice");
					Intent intent = new Intent(MSDKEnv.getInstance().currentActivity, AlertMsgActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra(VIEW_METHOD_START_VIEW, eventInfo);
					MSDKEnv.getInstance().currentActivity.startActivity(intent);
				}
			} catch (JSONException e){
				MLog.e(e);
			}
		} else {
			MLog.e("Unknown view : " + viewName);
		}
	}

	/**
	 * Implemented in native code; receives the strings built by sendEvent or passed to
	 * sendMessage.
	 */
	native private void sendToNative(String message);
}
