package com.tencent.msdk.lbs;

/**
 * A cell the phone sees: its id, area code, country and network codes, and signal strength (dBm).
 */
public class CellInfo {
	public int cellId;
	public int lac;
	public int mcc;
	public int mnc;
	public int rssi;
}
