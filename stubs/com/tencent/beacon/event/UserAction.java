package com.tencent.beacon.event;

import java.util.UUID;

/**
 * Stand-in for the analytics SDK. getQIMEI() gives this device's id, made once per run; a test's own
 * call to withholdQIMEI(true) makes it answer "" as the SDK does before it has an id.
 */
public class UserAction {
	private static volatile boolean withheld = false;
	private static String qimei;

	public static void withholdQIMEI(boolean withhold) {
		withheld = withhold;
	}

	public static synchronized String getQIMEI() {
		if (withheld) {
			return "";
		}
		if (qimei == null) {
			qimei = UUID.randomUUID().toString().replace("-", "");
		}
		return qimei;
	}
}
