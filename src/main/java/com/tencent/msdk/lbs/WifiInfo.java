package com.tencent.msdk.lbs;

/**
 * A Wi-Fi network of the last scan: its access point's MAC address (BSSID) and signal strength (dBm).
 */
public class WifiInfo {
	public String mac;
	public int rssi;
}
