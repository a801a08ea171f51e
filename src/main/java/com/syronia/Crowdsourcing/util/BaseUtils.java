/*
 * Returns the first five characters of the app's versionName, so "1.2.3-beta" gives "1.2.3"; if
 * the lookup fails or the name is shorter than five characters, the exception is caught and an
 * empty string is returned.
 */
package com.syronia.Crowdsourcing.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * @Filename: BaseUtils.java
 */

public class BaseUtils {

	public static String getVersion(Context context) {
		String version = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			version = info.versionName.substring(0, 5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
}
