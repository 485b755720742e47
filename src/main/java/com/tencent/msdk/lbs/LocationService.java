/*
 * Takes one snapshot of where the device is. Init must run first to keep the application context.
 * Each startLocating call then picks the newest last known location, refills the cell and Wi-Fi
 * lists, and reports to the listener before it returns. The getters read whatever the last call
 * left, so a call that fails early keeps the previous coordinates and lists.
 */
package com.tencent.msdk.lbs;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.Vector;

/**
 * Locates the device from what Android already knows: the latest last known location of the enabled
 * location providers, the cells the phone sees and the Wi-Fi networks of the last scan.
 * Locating fails with a cause: NO_LOCATION_SERVICE when no location provider is enabled (location is
 * off), NO_LOCATION when no provider knows a location, NO_CELL_OR_WIFI when neither a cell nor a
 * Wi-Fi network is seen.
 */
public class LocationService {
	/**
	 * Each startLocating call invokes exactly one of these, on the calling thread.
	 */
	public interface LocatorListener {
		void onSuccess(int resultCode);

		void onFail(int resultCode);
	}

	private static final int LOCATED = 0;
	private static final int NO_LOCATION_SERVICE = 0;
	private static final int NO_LOCATION = 1;
	private static final int NO_CELL_OR_WIFI = 2;

	private static final LocationService instance = new LocationService();

	/**
	 * Holds the application context, so the singleton keeps no activity alive; it is null until
	 * Init, and startLocating needs it.
	 */
	private Context context;
	private double latitude;
	private double longitude;
	private final Vector<CellInfo> cellInfoList = new Vector<CellInfo>();
	private final Vector<WifiInfo> wifiInfoList = new Vector<WifiInfo>();

	public static void Init(Context context) {
		instance.context = context.getApplicationContext();
	}

	public static LocationService getInstance() {
		return instance;
	}

	public void startLocating(LocatorListener listener) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Passing true asks only for enabled providers, so an empty list means location is turned
		// off.
		List<String> providers = lm.getProviders(true);
		if (providers.isEmpty()) {
			listener.onFail(NO_LOCATION_SERVICE);
			return;
		}
		Location latest = null;
		for (String provider : providers) {
			Location location = lm.getLastKnownLocation(provider);
			// Keeps the newest fix by getTime, and on equal times the first provider wins: gps at
			// 1000 ms and network at 2000 ms gives the network fix.
			if (location != null && (latest == null || location.getTime() > latest.getTime())) {
				latest = location;
			}
		}
		if (latest == null) {
			listener.onFail(NO_LOCATION);
			return;
		}
		// The coordinates are stored before the cell and Wi-Fi check, so a NO_CELL_OR_WIFI result
		// still leaves the new position readable.
		latitude = latest.getLatitude();
		longitude = latest.getLongitude();
		// Each list is cleared and refilled while its own lock is held; Vector methods lock on the
		// same object, so other calls on the list wait until the refill is done.
		synchronized (cellInfoList) {
			cellInfoList.clear();
			readCells();
		}
		synchronized (wifiInfoList) {
			wifiInfoList.clear();
			readWifis();
		}
		if (cellInfoList.isEmpty() && wifiInfoList.isEmpty()) {
			listener.onFail(NO_CELL_OR_WIFI);
			return;
		}
		listener.onSuccess(LOCATED);
	}

	private void readCells() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// null where the device cannot tell its cells
		List<android.telephony.CellInfo> cells = tm.getAllCellInfo();
		if (cells == null) {
			return;
		}
		for (android.telephony.CellInfo cell : cells) {
			CellInfo info = new CellInfo();
			// Only GSM, WCDMA and LTE cells are read and other kinds are skipped; for LTE, ci and
			// tac fill cellId and lac.
			if (cell instanceof CellInfoGsm) {
				CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
				info.cellId = id.getCid();
				info.lac = id.getLac();
				info.mcc = id.getMcc();
				info.mnc = id.getMnc();
				info.rssi = ((CellInfoGsm) cell).getCellSignalStrength().getDbm();
			} else if (cell instanceof CellInfoWcdma) {
				CellIdentityWcdma id = ((CellInfoWcdma) cell).getCellIdentity();
				info.cellId = id.getCid();
				info.lac = id.getLac();
				info.mcc = id.getMcc();
				info.mnc = id.getMnc();
				info.rssi = ((CellInfoWcdma) cell).getCellSignalStrength().getDbm();
			} else if (cell instanceof CellInfoLte) {
				CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
				info.cellId = id.getCi();
				info.lac = id.getTac();
				info.mcc = id.getMcc();
				info.mnc = id.getMnc();
				info.rssi = ((CellInfoLte) cell).getCellSignalStrength().getDbm();
			} else {
				continue;
			}
			cellInfoList.add(info);
		}
	}

	private void readWifis() {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// null when there was no scan
		List<ScanResult> results = wm.getScanResults();
		if (results == null) {
			return;
		}
		for (ScanResult result : results) {
			WifiInfo info = new WifiInfo();
			// Keeps the access point's BSSID and the scan's level, which is the signal in dBm.
			info.mac = result.BSSID;
			info.rssi = result.level;
			wifiInfoList.add(info);
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Returns the live Vector, not a copy; the next startLocating clears and refills it.
	 */
	public Vector<CellInfo> getCellInfoList() {
		return cellInfoList;
	}

	public Vector<WifiInfo> getWifiInfoList() {
		return wifiInfoList;
	}
}
