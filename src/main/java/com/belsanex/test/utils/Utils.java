/*
 * Returns the absolute path of the device's primary external storage directory.
 */
package com.belsanex.test.utils;

import android.os.Environment;

public class Utils {
	public static String getExternalStorege(){
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
