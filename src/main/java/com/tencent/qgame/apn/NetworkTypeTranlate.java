/*
 * Tracks the device's connection type and carrier code and reports each connectivity broadcast to
 * native code, and runs reachability checks off the UI thread. The single instance registers
 * itself for connectivity broadcasts and starts a background HandlerThread when the class is first
 * used, which needs Global.init to have stored the application context. onReceive recomputes the
 * static networkType and carrierType from the first connected network and caches the Wi-Fi info
 * read by the SSID getters. pingRoute queues socket connects on the background thread; cancelRoute
 * drops queued ones and silences results of any still running.
 */
package com.tencent.qgame.apn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkTypeTranlate extends BroadcastReceiver implements NetworkConstant 
{
    /**
     * Maps the NetworkInfo extra-info string to a carrier code; lookups are exact and
     * case-sensitive, so a string not listed here gives 0.
     */
    private static Map<String, Integer> mCarrierMap = new HashMap<String, Integer>();
    
    /**
     * Starts at 5, the same code used for unrecognised types, until the first connectivity
     * broadcast is handled.
     */
    private static int networkType = 5;
	private static int carrierType = 0;
	
	private static WifiManager sWifiManager = null;
	private static WifiInfo sWifiInfo = null;
    
    static 
    {
        mCarrierMap.put("unknown", 0);
        mCarrierMap.put("cmnet", 1);
        mCarrierMap.put("cmwap", 1);
        mCarrierMap.put("cmcc", 1);
        mCarrierMap.put("cmct", 1);
        mCarrierMap.put("3gnet", 2);
        mCarrierMap.put("3gwap", 2);
        mCarrierMap.put("uninet", 2);
        mCarrierMap.put("uniwap", 2);
        mCarrierMap.put("unicom", 2);
        mCarrierMap.put("ctwap", 3);
        mCarrierMap.put("ctnet", 3);//china telecom net
        mCarrierMap.put("wifi", 0);
    }
    
    private static HandlerThread mNotUIthread = new HandlerThread("RouteTest");
    private static Handler mHandler = null;
    
    /**
     * Shared by all route tasks: cleared by cancelRoute to suppress results, set again by each
     * pingRoute call, which also lets an earlier task still running report.
     */
    private static AtomicBoolean mAllowRouteTest = new AtomicBoolean(true);
    
    private native static void onNetworkInfoChange(int networkType, int carrier);
    private native static void onPingResult(boolean connected);

	private static class RouteTestTask implements Runnable 
	{
		private String host;
		
		RouteTestTask(String host)
		{
			this.host = host;
		}
		
		@Override
		public void run() 
		{
			try 
			{
				SocketAddress socketAddress = new InetSocketAddress(host, 80);
				Socket socket = new Socket();
				// Blocks the handler thread for up to 30 seconds; later queued tasks wait behind
				// it.
				socket.connect(socketAddress, 30000);
				// The flag is read after connect returns, so a cancel made during the connect
				// still suppresses this result.
				if (mAllowRouteTest.get())
				{
					onPingResult(socket.isConnected());
				}
				socket.close();
			} 
			catch (Exception e)
			{
				if (mAllowRouteTest.get())
				{
					onPingResult(false);
				} 
			}
		}
	}

	/**
	 * Must stay below the other static fields: static initializers run in textual order, so if
	 * this came first, the later mHandler = null initializer would wipe out the handler the
	 * constructor creates.
	 */
	private static NetworkTypeTranlate instance = new NetworkTypeTranlate();

	private NetworkTypeTranlate() 
	{
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		try
		{
			Global.g().getAppContext().registerReceiver(this, filter);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		mNotUIthread.start();
		// The handler is bound to the background looper, so posted RouteTestTasks run there one at
		// a time.
		mHandler = new Handler(mNotUIthread.getLooper());
	}

	public static NetworkTypeTranlate g() 
	{
		return instance;
	}

	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		if (action.compareTo(ConnectivityManager.CONNECTIVITY_ACTION) == 0)
		{
			// The return value is ignored, so native code receives the current values even when no
			// connection was found.
			updateNetworkInfo(Global.g().getAppContext());
			onNetworkInfoChange(networkType, carrierType);
			
			sWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// Cached for GetWifiSSID and GetWifiBSSID, which report "NULL" until the first
			// broadcast arrives.
			sWifiInfo = sWifiManager.getConnectionInfo();
		}
	}

	private static boolean updateNetworkInfo(Context context) 
	{
		boolean flag = false;
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service, the method returns true and leaves the previous values
		// unchanged.
		if (cm == null)
        {
            flag = true;
        }
        else 
        {
        	NetworkInfo[] info = cm.getAllNetworkInfo();
        	if(info!=null)
        	{
	        	for (int i = 0; i < info.length; i++)
	        	{
	        		// Only the first connected-or-connecting entry in the returned order is used;
	        		// later ones are ignored.
	        		if (info[i].isConnectedOrConnecting())
	        		{
	        			getNetworkType(info[i]);
	        			getCarrierValue(info[i]);
	        			return true;
	        		} 
	        	}
        	} 
            // Reached when no network is connected or connecting: both codes drop to 0 and false
            // is returned.
            networkType = 0;
            carrierType = 0;
        }
        return flag;
	}
	
	/**
	 * Sets networkType as a side effect as well as returning it; for example, Wi-Fi gives 1,
	 * mobile GPRS gives 2, HSDPA gives 3, and an LTE subtype, not listed here, falls to the
	 * default 5.
	 */
	private static int getNetworkType(NetworkInfo info) 
	{
		switch(info.getType())
		{
		case ConnectivityManager.TYPE_WIFI:
			{
				networkType = 1;
				return networkType;
			}

		case ConnectivityManager.TYPE_MOBILE:
		// Type 50 takes the same subtype handling as TYPE_MOBILE.
		case 50:
			{
				// is it 2G or 3G?
				int subType = info.getSubtype();
				switch (subType) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS: {
					networkType = 2;
					return networkType;
				}
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA: {
					{
						networkType = 3;
						return networkType;
					}
				}
				default:
					{
						networkType = 5;
						return networkType;
					}
				}
			}
		default:
			{
				networkType = 5;
				return networkType;
			}
		}
	}
	
	private static void getCarrierValue(NetworkInfo info) 
	{
		if (info == null) 
		{
            carrierType = 0;
            return;
        }

		if (ConnectivityManager.TYPE_WIFI == info.getType()) 
		{
			carrierType = 0;
			return;
		}
        // For example, extra info "3gnet" gives 2, while "3GNET" or a null extra info gives 0.
        carrierType =
                (info.getExtraInfo() != null && mCarrierMap.get(info.getExtraInfo()) != null)
                        ? mCarrierMap.get(info.getExtraInfo())
                        : 0;
	}
    
	public static int getAPNType() 
	{
        return NetworkTypeTranlate.networkType;
	}
    
    public static int getCarrierType()
    {
        return NetworkTypeTranlate.carrierType;
    }

	public static boolean IsDatalinkAvailable() 
	{
		Context context = Global.g().getAppContext();
		// Returns true instead of false when availability can't be checked: no context, no
		// manager, or API level 23 and above, where this loop is skipped.
		if (null == context) {
			return true;
		}

		ConnectivityManager mgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == mgr || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return true;
		}

		NetworkInfo[] infoArray = mgr.getAllNetworkInfo();
		int nInfoNumber = infoArray.length;
		for (int i = 0; i < nInfoNumber; i++) {
			if (infoArray[i].isAvailable()) {
				return true;
			}
		}

		return false;
	}

	public static void pingRoute(String host) 
	{
		if(host != null)
		{
			mAllowRouteTest.set(true);
			mHandler.post(new RouteTestTask(host));
		}
	}
	
	public static void cancelRoute()
	{
		mAllowRouteTest.set(false);
		// Removes only tasks not yet started; a task already connecting is silenced solely by the
		// flag.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	public static String GetWifiSSID()
	{
		if(sWifiInfo == null)
		{
			return "NULL";
		}
		
		return sWifiInfo.getSSID();
	}
	
	public static String GetWifiBSSID()
	{
		if(sWifiInfo == null)
		{
			return "NULL";
		}
		
		return sWifiInfo.getBSSID();
	}
}
