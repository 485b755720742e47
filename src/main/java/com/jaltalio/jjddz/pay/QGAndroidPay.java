/*
 * Connects the game's native code to the Midas pay API on Android. The static buy and addWXCard
 * entry points pack their arguments into message objects and post them to a handler on the main
 * looper. That handler builds the matching Midas request and launches the pay UI, with the
 * singleton as listener. When Midas answers, the callback clears the buying flag and queues a
 * runnable on the Cocos2dx GL thread, which reports the result through the native methods. The
 * buying flag and the current buy type are static state shared by the entry points, the handler
 * and the callbacks, so each result is tagged with the buy type the handler last recorded.
 */
package com.jaltalio.jjddz.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jaltalio.jjddz.FileLog;
import com.jaltalio.jjddz.JJDDZ;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.api.request.APMidasMonthRequest;
import com.tencent.qqgame.qqlord.R;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Only one instance is used, obtained through getInstance, and it is passed to every launchPay
 * call as the result listener.
 */
public class QGAndroidPay implements IAPMidasPayCallBack {
	private static Object mLock = new Object();
	private static QGAndroidPay mInstance = null;
	/**
	 * Set true by each buy entry point before posting and cleared by both Midas callbacks; the VIP
	 * and goods entry points return early while it is true.
	 */
	private static boolean mbBuying = false;
	/**
	 * Written by the handler when it processes a buy message and read back in MidasPayCallBack, so
	 * each result carries the kind of purchase last launched; it stays 0 until the first buy
	 * message is handled.
	 */
	private static int mnCurrentBuyType = 0;

	/**
	 * These are the what codes for mHandler; the three buy codes also serve as the buy type stored
	 * in mnCurrentBuyType and handed to native code as nGoodsType.
	 */
	private final static int BUY_DIAMOND_MEG = 1001;
	private final static int BUY_VIP_OR_SVIP_MEG = 1002;
	private final static int BUY_MP_CURRENCY = 1003;
	private final static int ADD_WX_CARD = 1004;

	/**
	 * Bound to the main looper, so request building and launchPay run on the UI thread whatever
	 * thread posted the message. Each branch casts msg.obj to the class its entry point stored, so
	 * a what code and its payload class must always be posted together.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public final void handleMessage(final Message msg) {
			if (msg.what == BUY_DIAMOND_MEG) {
				mnCurrentBuyType = BUY_DIAMOND_MEG;
				APMidasGameRequest midasRequest = new APMidasGameRequest();
				midasRequest.offerId = "OFFER_ID_PLACEHOLDER";
				midasRequest.openId = ((BuyDiamondMessage) msg.obj).userId;
				midasRequest.openKey = ((BuyDiamondMessage) msg.obj).userKey;
				midasRequest.sessionId = ((BuyDiamondMessage) msg.obj).sessionId;
				midasRequest.sessionType = ((BuyDiamondMessage) msg.obj).sessionType;
				midasRequest.zoneId = ((BuyDiamondMessage) msg.obj).zoneId;
				midasRequest.pf = ((BuyDiamondMessage) msg.obj).pf;
				midasRequest.pfKey = ((BuyDiamondMessage) msg.obj).pfKey;
				midasRequest.acctType = ((BuyDiamondMessage) msg.obj).acctType;
				midasRequest.resId = ((BuyDiamondMessage) msg.obj).gameCoinResId;
				int nDiamond = ((BuyDiamondMessage) msg.obj).nDiamondNum;
				// A diamond count of 0 sends an empty save value and lets the user change the
				// amount; a count of 60 sends "60" and fixes the amount.
				midasRequest.saveValue = (nDiamond == 0) ? "" : String.valueOf(nDiamond);
				midasRequest.mpInfo.drmInfo = ((BuyDiamondMessage) msg.obj).drmInfor;
				midasRequest.extendInfo.isShowNum = ((BuyDiamondMessage) msg.obj).bShowNum;
				if (nDiamond == 0) {
					midasRequest.isCanChange = true;
				} else {
					midasRequest.isCanChange = false;
				}
				// init is called with the same request right before every launchPay, so each
				// purchase sets the API up with its own session fields.
				APMidasPayAPI.init(JJDDZ.instance, midasRequest);
				APMidasPayAPI.launchPay(JJDDZ.instance, midasRequest, QGAndroidPay.getInstance());
            } else if (msg.what == BUY_VIP_OR_SVIP_MEG) {
            	// The type is recorded before launching so that MidasPayCallBack can report it
            	// with the result.
            	mnCurrentBuyType = BUY_VIP_OR_SVIP_MEG;
                APMidasMonthRequest midasRequest = new APMidasMonthRequest();
                midasRequest.offerId = "OFFER_ID_PLACEHOLDER";
                midasRequest.openId = ((BuyVipOrSVipMessage) msg.obj).userId;
                midasRequest.openKey = ((BuyVipOrSVipMessage) msg.obj).userKey;
                midasRequest.sessionId = ((BuyVipOrSVipMessage) msg.obj).sessionId;
                midasRequest.sessionType = ((BuyVipOrSVipMessage) msg.obj).sessionType;
                midasRequest.zoneId = ((BuyVipOrSVipMessage) msg.obj).zoneId;
                midasRequest.pf = ((BuyVipOrSVipMessage) msg.obj).pf;
                midasRequest.pfKey = ((BuyVipOrSVipMessage) msg.obj).pfKey;
                midasRequest.acctType = ((BuyVipOrSVipMessage) msg.obj).acctType;
                midasRequest.resId = ((BuyVipOrSVipMessage) msg.obj).gameCoinResId;
                midasRequest.serviceCode = ((BuyVipOrSVipMessage) msg.obj).serviceCode;
                midasRequest.serviceType = ((BuyVipOrSVipMessage) msg.obj).serviceType;
                midasRequest.serviceName = ((BuyVipOrSVipMessage) msg.obj).serviceName;
                midasRequest.remark = "aid=mvip.yx.inside.ddz_382";
                APMidasPayAPI.init(JJDDZ.instance, midasRequest);
                APMidasPayAPI.launchPay(JJDDZ.instance, midasRequest, QGAndroidPay.getInstance());
            } else if (msg.what == BUY_MP_CURRENCY) {
            	mnCurrentBuyType = BUY_MP_CURRENCY;
            	APMidasGoodsRequest midasRequest = new APMidasGoodsRequest();
            	midasRequest.offerId = "GOODS_OFFER_ID_PLACEHOLDER";
				midasRequest.openId = ((BuyMPSaveGoodsMessage) msg.obj).userId;
				midasRequest.openKey = ((BuyMPSaveGoodsMessage) msg.obj).userKey;
				midasRequest.sessionId = ((BuyMPSaveGoodsMessage) msg.obj).sessionId;
				midasRequest.sessionType = ((BuyMPSaveGoodsMessage) msg.obj).sessionType;
				midasRequest.zoneId = ((BuyMPSaveGoodsMessage) msg.obj).zoneId;
				midasRequest.pf = ((BuyMPSaveGoodsMessage) msg.obj).pf;
				midasRequest.pfKey = ((BuyMPSaveGoodsMessage) msg.obj).pfKey;
				// Goods purchases take their price through the caller's token URL rather than a
				// save value; tokenType is always 1 on this path.
				midasRequest.tokenType = 1;
				midasRequest.goodsTokenUrl = ((BuyMPSaveGoodsMessage) msg.obj).tokenUrl;
				midasRequest.resId = ((BuyMPSaveGoodsMessage) msg.obj).gameCoinResId;
				midasRequest.mpInfo.payChannel = ((BuyMPSaveGoodsMessage) msg.obj).payChannel;
				midasRequest.mpInfo.discountType = ((BuyMPSaveGoodsMessage) msg.obj).discountType;
				midasRequest.mpInfo.discountUrl = ((BuyMPSaveGoodsMessage) msg.obj).discountUrl;
				midasRequest.mpInfo.extras = ((BuyMPSaveGoodsMessage) msg.obj).extras;
				APMidasPayAPI.init(JJDDZ.instance, midasRequest);
                APMidasPayAPI.launchPay(JJDDZ.instance, midasRequest, QGAndroidPay.getInstance());
			} else if(msg.what == ADD_WX_CARD) {
				String strCardInfo = (String)msg.obj;
				APMidasPayAPI.hfCouponsRollBack(JJDDZ.instance, strCardInfo);
			} else {
				super.handleMessage(msg);
			}
		}
	};
	
	/**
	 * Returns the shared flag that the buy entry points set and the Midas callbacks clear.
	 */
	public static boolean isBuying() {
		return mbBuying;
	}

	/**
	 * Creates the single listener lazily; the second null check under mLock stops two first
	 * callers that race past the outer check from each creating an instance.
	 */
	public static QGAndroidPay getInstance() {
		if (mInstance == null) {
			synchronized (mLock) {
				if (null == mInstance) {
					mInstance = new QGAndroidPay();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Midas calls this when a purchase ends. It logs the response, turns it into a result code of
	 * 0 or -1, and forwards that to the GL thread together with the message, real save count,
	 * channel, extend info and stored buy type.
	 */
	@Override
	public void MidasPayCallBack(APMidasResponse response) {
		FileLog.Print(Log.VERBOSE,
				"PayGameServiceCallBack resultcode=" + response.resultCode
						+ " provideState=" + response.provideState + " count="
						+ response.realSaveNum + " payChannel="
						+ response.payChannel + " payState="
						+ response.payState + " payType="
						+ response.extendInfo);
		// The flag is cleared before dispatch, so a new purchase may start while the game thread
		// is still handling this result.
		mbBuying = false;
		if (isFinishPayAndSendGoods(response)) {
			// 购买成功,并且game层已经发货
			Cocos2dxGLSurfaceView.getInstance().queueEvent(
					new QGPayCallbackRunnable(0, response.resultMsg,
					response.realSaveNum, response.payChannel,
					response.extendInfo, mnCurrentBuyType));
		} else {
			// 购买失败
			Cocos2dxGLSurfaceView.getInstance().queueEvent(
					new QGPayCallbackRunnable(-1, response.resultMsg,
					response.realSaveNum, response.payChannel,
					response.extendInfo, mnCurrentBuyType));
		}
	}

	/**
	 * Counts the purchase as successful when either provideState or payState is 0. For example,
	 * provideState 0 with payState -1 returns true and the game gets result code 0; it returns
	 * false only when both are non-zero.
	 */
	private boolean isFinishPayAndSendGoods(APMidasResponse response) {
		if ((response.provideState == 0)
				|| (response.payState == 0)
		) { // 购买成功
			return true;
		}
		return false;
	}

	/**
	 * Midas calls this when the user must log in; it ends the current purchase and asks native
	 * code, on the GL thread, to handle the login.
	 */
	@Override
	public void MidasPayNeedLogin() {
		mbBuying = false;
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new QGLoginRunnable());
	}
	
	/**
	 * 购买会员消息传递类
	 */
	public static class BuyVipOrSVipMessage {
		public BuyVipOrSVipMessage(String userId, String userKey,
				String sessionId, String sessionType, String zoneId, String pf,
				String pfKey, String acctType, int gameCoinResId,
				String serviceCode, int serviceType, String serviceName) {
			this.userId = userId;
			this.userKey = userKey;
			this.sessionId = sessionId;
			this.sessionType = sessionType;
			this.zoneId = zoneId;
			this.pf = pf;
			this.pfKey = pfKey;
			this.acctType = acctType;
			this.gameCoinResId = gameCoinResId;
			this.serviceCode = serviceCode;
			this.serviceType = serviceType;
			this.serviceName = serviceName;
		}

		public String userId;
		public String userKey;
		public String sessionId;
		public String sessionType;
		public String zoneId;
		public String pf;
		public String pfKey;
		public String acctType;
		public int gameCoinResId;
		public String serviceCode;
		public int serviceType;
		public String serviceName;
	}

	/**
	 * 购买钻石消息传递类
	 */
	public static class BuyDiamondMessage {
		/**
		 * The gamePrice argument is stored as nDiamondNum, which the handler turns into the save
		 * value; 0 means the user chooses the amount.
		 */
		public BuyDiamondMessage(String userId, String userKey,
				String sessionId, String sessionType, String zoneId, String pf,
				String pfKey, String acctType, int gameCoinResId, int gamePrice,
				String drmInfor, boolean bShowNum) {
			this.userId = userId;
			this.userKey = userKey;
			this.sessionId = sessionId;
			this.sessionType = sessionType;
			this.zoneId = zoneId;
			this.pf = pf;
			this.pfKey = pfKey;
			this.acctType = acctType;
			this.gameCoinResId = gameCoinResId;
			this.nDiamondNum = gamePrice;
			this.drmInfor = drmInfor;
			this.bShowNum = bShowNum;
		}

		public String userId;
		public String userKey;
		public String sessionId;
		public String sessionType;
		public String zoneId;
		public String pf;
		public String pfKey;
		public String acctType;
		public int gameCoinResId;
		public int nDiamondNum;
		public String drmInfor;
		public boolean bShowNum;
	}
	/**
	 * 购买物品消息传递类
	 */
	public static class BuyMPSaveGoodsMessage {
		public BuyMPSaveGoodsMessage(String userId, String userKey,
				String sessionId, String sessionType, String zoneId, String pf,
				String pfKey, String tokenUrl, int gameCoinResId, 
				String payChannel, String discountType, String discountUrl, String extras) {
			this.userId = userId;
			this.userKey = userKey;
			this.sessionId = sessionId;
			this.sessionType = sessionType;
			this.zoneId = zoneId;
			this.pf = pf;
			this.pfKey = pfKey;
			this.tokenUrl = tokenUrl;
			this.gameCoinResId = gameCoinResId;
			this.payChannel = payChannel;
			this.discountType = discountType;
			this.discountUrl = discountUrl;
			this.extras = extras;
		}

		public String userId;
		public String userKey;
		public String sessionId;
		public String sessionType;
		public String zoneId;
		public String pf;
		public String pfKey;
		public String tokenUrl;
		public int gameCoinResId;
		public String payChannel;
		public String discountType;
		public String discountUrl;
		public String extras;
	}

	/**
	 * Carries one pay result onto the GL thread, where run passes its fields to payServiceCallBack
	 * in constructor order.
	 */
	public static class QGPayCallbackRunnable implements Runnable {
		public String message;
		public String type;
		public int resultcode;
		public int count;
		public int payChanel;
		public int nCurrentBuyType;

		public QGPayCallbackRunnable(int resultcode, String message,
				int count, int payChannel, String type, int nCurrentBuyType) {
			this.resultcode = resultcode;
			this.message = message;
			this.count = count;
			this.payChanel = payChannel;
			this.type = type;
			this.nCurrentBuyType = nCurrentBuyType;
		}

		@Override
		public void run() {
			QGAndroidPay.payServiceCallBack(resultcode, message, count,
					payChanel, type, nCurrentBuyType);
		}
	}

	/**
	 * Queued by MidasPayNeedLogin so that payNeedLogin runs on the GL thread.
	 */
	public static class QGLoginRunnable implements Runnable {
		@Override
		public void run() {
			QGAndroidPay.payNeedLogin();
		}
	}

	/**
	 * Sets mbBuying and posts a diamond request without reading the flag first, so a call made
	 * while a purchase is in flight still posts a new request; the diamond drawable is used as the
	 * resource id.
	 */
	public static void buyDiamond(String user_id, String user_token,
			String session_id, String session_type, String zone_id,
			String pf, String pf_key, String acct_type, String drmInfor,int nDiamondNum, 
			boolean bShowNum) {
		mbBuying = true;
		Message msg = Message.obtain(mHandler, BUY_DIAMOND_MEG);
		msg.obj = new BuyDiamondMessage(user_id, user_token, session_id, session_type,
				zone_id, pf, pf_key, acct_type,
				R.drawable.shop_android_icon_diamond, nDiamondNum, drmInfor, bShowNum);
		msg.sendToTarget();
	}
	
	public static void buyQQVipOrSVip(String user_id, String user_token,
			String session_id, String session_type, String zone_id,
			String pf, String pf_key, String acct_type, String strServiceCode, 
			int nServiceType) {
		// Ignores the call while a purchase is in flight, so a repeated request cannot launch a
		// second pay UI.
		if(mbBuying == true)
			return;
		mbBuying = true;
		FileLog.Print(Log.INFO, "userId=" + user_id + 
				",sessionId=" + session_id + ",sessionType=" + session_type + ",zoneId=" + zone_id + 
				",pf=" + pf + ",acctType=" + acct_type + ", serviceCode =" + strServiceCode 
				+ "serviceType =" + nServiceType);
		Message msg = Message.obtain(mHandler, BUY_VIP_OR_SVIP_MEG);
		
		String strServiceName = "QQ超级会员";
		int nIcon = R.drawable.chaojihuiyuan;
		// Service code "LTMCLUB" selects the name and icon in this branch; any other code keeps
		// the defaults set just above.
		if(strServiceCode.compareTo("LTMCLUB") == 0) {
			strServiceName = "QQ会员";
			nIcon = R.drawable.huiyuan;
		}
		msg.obj = new BuyVipOrSVipMessage(user_id, user_token,
				session_id, session_type, zone_id, pf, pf_key, acct_type, 
				nIcon,strServiceCode, nServiceType, strServiceName);
		msg.sendToTarget();
	}
	/**
	 * Posts the card string for the handler to pass to Midas on the main thread; it runs whatever
	 * mbBuying holds.
	 */
	public static void addWXCard(String strCardInfo) {
		Message msg = Message.obtain(mHandler, ADD_WX_CARD);
		msg.obj = strCardInfo;
		msg.sendToTarget();
	}
	/**
	 * Uses the same in-flight guard as the VIP path and sends the scene_6 drawable as the resource
	 * id for the goods request.
	 */
	public static void buyMPSaveGoods(String user_id, String user_token,
			String session_id, String session_type, String zone_id,
			String pf, String pf_key, String tokenUrl, 
			String payChannel, String discountType, String discountUrl, String extras, int gamePrice) {
		if(mbBuying == true) {
			return;
		}
		mbBuying = true;
		FileLog.Print(Log.INFO, "userId=" + user_id + 
				",sessionId=" + session_id + ",sessionType=" + session_type + ",zoneId=" + zone_id + 
				",pf=" + pf + ",tokenUrl=" + tokenUrl + ", payChannel =" + payChannel 
				+ ",discountType =" + discountType + ",discountUrl=" + discountUrl + ",extras = " + extras);
		Message msg = Message.obtain(mHandler, BUY_MP_CURRENCY);
		msg.obj = new BuyMPSaveGoodsMessage(user_id, user_token,
				session_id, session_type, zone_id, pf, pf_key, tokenUrl, 
				R.drawable.scene_6, payChannel, discountType, discountUrl, extras);
		msg.sendToTarget();
	}

	/**
	 * Implemented in native code; in this class only QGLoginRunnable calls it, on the GL thread.
	 */
	public static native void payNeedLogin();

	/**
	 * Implemented in native code; resultcode is 0 for success or -1 for failure, and nGoodsType is
	 * one of the buy what codes, or 0 if no buy message has been handled yet.
	 */
	public static native void payServiceCallBack(int resultcode,
			String message, int count, int payChannel, String type, int nGoodsType);
}
