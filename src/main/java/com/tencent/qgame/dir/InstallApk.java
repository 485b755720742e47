/*
 * Installs a downloaded game update, either as a full APK or as a patch applied to the currently
 * installed APK. install picks the path from the update-way string: for "patch", native restoreApk
 * combines the installed package's source APK with the patch file into a new APK under the
 * external storage folder, and that result then goes through the same full install. A full install
 * hands the file to the system installer through an ACTION_VIEW intent, so success means the
 * installer was launched, not that the app was installed.
 */
package com.tencent.qgame.dir;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.List;

public class InstallApk {
	private static String TAG = "Install";
	private Context context;
	private String downloaded_file;
	private String update_way;
	private String packageName;

	public InstallApk(Context ctx, String pkgName, String fileName, String updateWay) {
        Log.i(TAG, "InstallApk packageName:" + pkgName);
        Log.i(TAG, "InstallApk file:" + fileName);
        Log.i(TAG, "InstallApk updateWay:" + updateWay);

		context = ctx;
		downloaded_file = fileName;
		update_way = updateWay;
        packageName = pkgName;
	}
	
	public native static boolean restoreApk(String oldPath, String newPath, String patchPath);

	public boolean install() {
		Log.i(TAG, "install method :" + update_way);
		boolean ret = false;
		// Any value other than "patch" selects the full install.
		if (update_way.equals("patch")) {
			ret = patch_Install(downloaded_file, packageName);
		} else {
			ret = full_Install(downloaded_file);
		}
		Log.i(TAG, "install Ret :" + ret);
		return ret;
	}

    private boolean full_Install(String file)
    {
        boolean ret = true;
        
        File nf = new File(file);
        if(!nf.exists())
        {
            Log.i(TAG, "full_Install file:" + file + "is not exists.");
            ret = false;
        }
        else
        {
            Log.i(TAG, "full_Install file:" + file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + nf.toString()), "application/vnd.android.package-archive");
			// Returns as soon as the installer activity is started; the user still confirms the
			// install there.
			context.startActivity(intent);
        }
        return ret;
    }

	private boolean patch_Install(String file, String packageName)
    {
        Log.i(TAG, "patch_Install: start restore.");

        boolean ret = false;

        // An empty path comes back when the package is not installed; new File("") does not exist,
        // so the method logs and returns false.
        String basePackagePath = getApkPath(packageName);
        File baseApk = new File(basePackagePath);
        File patch = new File(file);
        if(!baseApk.exists())
        {
            Log.i(TAG, "patch_Install oldApkFile isnot exist.");
        }
        else if(!patch.exists())
        {
            Log.i(TAG, "patch_Install diffApkFile isnot exist.");
        }
        else {
            // When external storage is not mounted getSDPath returns "", so the output directory
            // becomes /HappyGameInstalls/ at the filesystem root.
            String newApkFilePath = getSDPath() + "/HappyGameInstalls/";
            File f = new File(newApkFilePath);
            if (!f.exists())
            {
                Log.i(TAG, "patch_Install newApkFilePath " + newApkFilePath + "dir maked");
                f.mkdirs();
            }

            // The rebuilt APK file is named after the package, with no extension.
            String newApk = newApkFilePath + packageName;
            Log.i(TAG, "patch_Install restore " + basePackagePath+" and " + file + " to " + newApk);

            // The full install runs only if the native restore reports success.
            if (restoreApk(basePackagePath, newApk, file)) {
                //完整安装新apk
                if (full_Install(newApk)) {
                    ret = true;
                }
            }
        }
        return ret;
	}

    // Returns the source APK path of the installed package, or an empty string.
    private String getApkPath(String packageName) {
        Log.i(TAG, "getApkPath packageName :" + packageName);
        String path = "";
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		if (null != pkgList) {
			// Scans every installed package for an exact name match and stops at the first one.
			for (int i = 0; i < pkgList.size(); i++) {
				PackageInfo pI = pkgList.get(i);
				String pn = pI.packageName;
				if (pn != null && pn.equals(packageName)) {
					Log.i(TAG, "getApkPath Package [" + packageName
							+ "] is installed.");
					path = pI.applicationInfo.sourceDir;
					break;
				}
			}
		}
        Log.i(TAG, "getApkPath path :" + path);
        return path;
    }

    private static String getSDPath() {
        Log.i(TAG, "getApkPatch getSDPath");
		String sdPath = "";
		boolean exist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (exist) {
			sdPath = Environment.getExternalStorageDirectory().toString();
			Log.i(TAG, "getSDPath sdPath:" + sdPath);
		}
		return sdPath;
	}

}
