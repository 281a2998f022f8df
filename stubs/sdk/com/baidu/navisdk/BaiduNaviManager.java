/*
 * Stand-in for the Baidu navigation SDK's BaiduNaviManager (com.baidu.navisdk). It computes no
 * route: initEngine starts the engine in the given storage folder (it fails without one) and
 * answers the key check from the manifest's com.baidu.lbsapi.API_KEY meta-data; launchNavigator,
 * once the engine is up, hands the start listener a Bundle of the route it was given:
 * "start_name", "start_latitude", "start_longitude", "end_name", "end_latitude", "end_longitude",
 * "calc_mode", "real_navi", "strategy". Without a started engine it sends the listener to the
 * downloader. Answers come on the main looper.
 */
package com.baidu.navisdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

import java.io.File;

public class BaiduNaviManager {

	private static BaiduNaviManager instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean engineReady;

	public static synchronized BaiduNaviManager getInstance() {
		if (instance == null) {
			instance = new BaiduNaviManager();
		}
		return instance;
	}

	public void initEngine(Activity activity, String sdcardDir,
			final BNaviEngineManager.NaviEngineInitListener initListener,
			final LBSAuthManagerListener authListener) {
		String key = null;
		try {
			Bundle meta = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
			key = meta == null ? null : meta.getString("com.baidu.lbsapi.API_KEY");
		} catch (PackageManager.NameNotFoundException e) {
		}
		final boolean keyed = key != null && key.length() > 0;
		final boolean ready = sdcardDir != null
				&& (new File(sdcardDir, "BaiduNavi").isDirectory() || new File(sdcardDir, "BaiduNavi").mkdirs());
		if (initListener != null) {
			initListener.engineInitStart();
		}
		handler.post(new Runnable() {
			public void run() {
				engineReady = ready;
				if (authListener != null) {
					authListener.onAuthResult(keyed ? 0 : 1, keyed ? "" : "未配置 com.baidu.lbsapi.API_KEY");
				}
				if (initListener != null) {
					if (ready) {
						initListener.engineInitSuccess();
					} else {
						initListener.engineInitFail();
					}
				}
			}
		});
	}

	public void launchNavigator(Activity activity, double startLatitude,
			double startLongitude, String startName, double endLatitude,
			double endLongitude, String endName, int calcMode, boolean realNavi,
			int strategy, final OnStartNavigationListener listener) {
		final Bundle route = new Bundle();
		route.putString("start_name", startName);
		route.putDouble("start_latitude", startLatitude);
		route.putDouble("start_longitude", startLongitude);
		route.putString("end_name", endName);
		route.putDouble("end_latitude", endLatitude);
		route.putDouble("end_longitude", endLongitude);
		route.putInt("calc_mode", calcMode);
		route.putBoolean("real_navi", realNavi);
		route.putInt("strategy", strategy);
		final boolean ready = engineReady;
		handler.post(new Runnable() {
			public void run() {
				if (ready) {
					listener.onJumpToNavigator(route);
				} else {
					listener.onJumpToDownloader();
				}
			}
		});
	}

	public interface OnStartNavigationListener {

		void onJumpToNavigator(Bundle configParas);

		void onJumpToDownloader();
	}
}
