package com.tencent.msdk.sdkwrapper.wx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the WeChat QR-code login (the sign-in service's view showing a code to scan with
 * WeChat). There is no WeChat here: startView only remembers the view info it was asked to show.
 */
public class WXQrCodeLoginRefactor {
	private static final WXQrCodeLoginRefactor instance = new WXQrCodeLoginRefactor();

	public final List<String> started = Collections.synchronizedList(new ArrayList<String>());

	public static WXQrCodeLoginRefactor getInstance() {
		return instance;
	}

	public void startView(String viewInfo) {
		started.add(viewInfo);
	}
}
