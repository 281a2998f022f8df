/*
 * Small static checks used around push setup. They test for a blank string, test whether an alias
 * or tag uses only the allowed characters, and test whether a network is currently connected.
 */
package cn.melrevio.enterprise.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * 推送用的工具类
 */
public class ExampleUtil {

	/**为null或去空格后为空**/
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**别名/标签只能是字母、数字、下划线、汉字及@!#$&*+=.|**/
	public static boolean isValidTagAndAlias(String s) {
		// The pattern is compiled on every call. A null s throws, and an empty string fails
		// because + needs at least one character.
		return Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$").matcher(s).matches();
	}

	/**当前网络是否已连接**/
	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}
}
