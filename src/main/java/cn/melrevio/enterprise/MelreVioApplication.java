/*
 * Sets up process-wide state when the application starts. It records static context references,
 * initializes the Baidu map SDK and JPush, starts the TaskHandler singleton, and turns on
 * automatic and hourly syncing of contacts and tasks for each bound system account. Static flags
 * and a shared Handler give other components global state.
 */
package cn.melrevio.enterprise;

import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;

import java.util.Iterator;
import java.util.List;

public class MelreVioApplication  extends Application {
	
	
	public static Context applicationContext;
	
	public  static Context appContext;
	
	public  static int isRuningProcess = 0;
	
	public static boolean isPhone = true; 

    public static boolean welconme = true;

    public static boolean isCallMeeting = true;

	public static int isHome = 0;

    public static Handler handler  = new Handler();
    
    private int serialNumber = 0;
    
    /** 得到一个系列号 */
    public int getSerialNumber(){
    	// Pre-increment, so the first call returns 1, then 2, and so on for the life of this
    	// Application object.
    	return ++serialNumber;
    }
	
    
    @Override
	public void onCreate() {
		
		super.onCreate();

		appContext = this;
		
		//在使用SDK前初始化Context信息  
        SDKInitializer.initialize(getApplicationContext());
        
		JPushInterface.setDebugMode(false); 
        JPushInterface.init(this);
        // Push is initialized and then stopped right away, so no push messages arrive until push
        // is resumed elsewhere.
        JPushInterface.stopPush(getApplicationContext());

        // 初始化任务处理
        TaskHandler taskHandler = TaskHandler.getInstance();
        taskHandler.init(getApplicationContext());

		// 为已绑定的帐号开启联系人和任务的自动同步及每小时定期同步
        AccountManager accountManager = AccountManager.get(this);
        accountManager.getAccountsByType("cn.melrevio.enterprise.account");
        android.accounts.Account[] accounts = accountManager.getAccountsByType("cn.melrevio.enterprise.account");
        for (android.accounts.Account account : accounts) {
            ContentResolver.setSyncAutomatically(account, "com.rajasoft.melrevio.contact", true);
            ContentResolver.setSyncAutomatically(account, "com.rajasoft.melrevio.task", true);
            // The period is in seconds, so 60*60 means one hour; each authority gets its own
            // periodic sync with empty extras.
            ContentResolver.addPeriodicSync(account, "com.rajasoft.melrevio.contact", new Bundle(), 60*60);
            ContentResolver.addPeriodicSync(account, "com.rajasoft.melrevio.task", new Bundle(), 60*60);
        }
        
        int pid = android.os.Process.myPid();
        String processName = getAppName(pid);

        // applicationContext is set only when getAppName() finds a name for this process, so it
        // stays null in processes where that lookup fails.
        if (processName != null &&  !processName.equals("")) {
            applicationContext = this;
        }
	}

	public void logout() {
		
		
	}
	
	
	private String getAppName(int pID) {

		String processName = null;

		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();

		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();

		PackageManager pm = this.getPackageManager();

		while (i.hasNext()) {

			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());

			try {

				if (info.pid == pID) {

					// getApplicationInfo treats the process name as a package name. For a process
					// whose name is not an installed package it throws, the empty catch swallows
					// the exception and the loop moves on, so null is returned for that pid.
					pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));

					processName = info.processName;

					return processName;

				}

			} catch (Exception e) {

			}

		}

		return processName;

	}
}
