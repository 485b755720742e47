package com.tencent.msdk.framework.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.tencent.msdk.lbs.LbsRefactor;

/**
 * Runtime permissions: whether one is granted, and asking the user for it. The activity hands the
 * reply here; it goes on to LbsRefactor with the extra of the last request.
 */
public class PermissionChecker {
	private static String extra = null;

	public static boolean checkPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermissions(Activity activity, String permission, int requestCode, String extra) {
		PermissionChecker.extra = extra;
		activity.requestPermissions(new String[] { permission }, requestCode);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		LbsRefactor.onRequestPermissionResult(requestCode, extra, permissions, grantResults);
	}
}
