/*
 * Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api). There is no push service
 * here: whoever plays it (a run or a test) sends the app broadcasts with the actions and extras
 * named below. init, stopPush and resumePush keep the push state in the app's preferences, and
 * setAliasAndTags keeps the alias and tags and answers its callback on the main looper: 0 while
 * push is running, 6002 (timeout, no service reached) when push was never started or is stopped.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static final String TAG = "JPush";
	private static boolean debug;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void init(Context context) {
		state(context).edit().putBoolean("inited", true).commit();
		log("init");
	}

	public static void stopPush(Context context) {
		state(context).edit().putBoolean("stopped", true).commit();
		log("stopPush");
	}

	public static void resumePush(Context context) {
		state(context).edit().putBoolean("stopped", false).commit();
		log("resumePush");
	}

	public static void setAliasAndTags(Context context, final String alias,
			Set<String> tags, final TagAliasCallback callback) {
		SharedPreferences sp = state(context);
		final Set<String> kept = tags == null ? null : new HashSet<String>(tags);
		final int code;
		if (sp.getBoolean("inited", false) && !sp.getBoolean("stopped", false)) {
			SharedPreferences.Editor editor = sp.edit().putString("alias", alias);
			if (kept != null) {
				editor.putStringSet("tags", kept);
			}
			editor.commit();
			code = 0;
		} else {
			code = 6002;
		}
		log("setAliasAndTags " + alias + " " + kept + " -> " + code);
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.gotResult(code, alias, kept);
				}
			});
		}
	}

	private static SharedPreferences state(Context context) {
		return context.getApplicationContext().getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE);
	}

	private static void log(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}
}
