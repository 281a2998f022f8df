/*
 * Routes the user on launch and handles push registration and logout. onCreate registers a
 * broadcast receiver and resumes JPush. With no stored account it opens StartLoginActivity.
 * Otherwise it opens either EnterpriseListCreateActivity or TaskReceivedProcessingActivity,
 * depending on the saved enterprise id, finishes itself, and posts an alias request to the
 * handler. The handler calls JPush's setAliasAndTags, whose callback may re-post the request after
 * a timeout. LogoutTask uses dataHelper and logoutProgressDialog, so both must be set before it
 * runs; on success it removes the system account, stops push and cancels two alarms.
 */
package cn.melrevio.enterprise.activity;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.AlarmUtil;
import cn.melrevio.enterprise.MelreVioReceiver;
import cn.melrevio.enterprise.util.CommonUtil;
import cn.melrevio.enterprise.util.ExampleUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class HomePageActivity extends FragmentActivity {

	public static final int REQUEST_CAMERA = 100;
	public static final int REQUEST_GALLERY = 101;
	public static final int REQUEST_PHOTO = 102;

	public static final int FRAGMENT_ONE = 0;
	public static final int FRAGMENT_TWO = 1;
	public static final int FRAGMENT_THREE = 2;

	/**
	 * Assigned only in the branch where a stored account exists; setAlias and LogoutTask read its
	 * account, so they depend on that branch having run.
	 */
	DataHelper dataHelper;


	/**
	 * LogoutTask.onPostExecute dismisses this on every result, so it must be created and shown
	 * before the task is executed.
	 */
	ProgressDialog  logoutProgressDialog;

	/**
	 * Points to the most recently created instance until that instance is destroyed.
	 */
	public static HomePageActivity instance = null;

	private ActionBar mActionBar;
	// for receive customer msg from jpush server
	static MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * True between onResume and onPause; static so other classes can check whether this screen is
	 * visible.
	 */
	public static boolean isForeground = false;

	private static final int MSG_SET_ALIAS = 1001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);


		// Registered on every launch, even when the activity finishes straight away; the matching
		// unregister happens in onDestroy.
		registerMessageReceiver();
		JPushInterface.resumePush(getApplicationContext());

		// Set before routing, so other code can reach this instance even though it finishes within
		// this same call.
		instance = this;

		// 判断应用是否第一次登陆
		if (DataHelper.get(getApplicationContext()).getAccount() == null) {
			Intent intent = new Intent(HomePageActivity.this,
					StartLoginActivity.class);
			startActivity(intent);
			finish();

		} else{
			// A missing key reads as "0", so a fresh install without a saved enterprise goes to
			// the enterprise list/create screen.
			SharedPreferences share = getSharedPreferences("MyEnterprise",

					MODE_PRIVATE);
			if (share.getString("enterpriseId", "0").equals("0")) {

				Intent intent = new Intent(HomePageActivity.this,
						EnterpriseListCreateActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(HomePageActivity.this,
				 TaskReceivedProcessingActivity.class);
				startActivity(intent);
			}
			// finish() only marks the activity to close; the lines below still run in this
			// onCreate, so the alias is still registered.
			finish();
			mActionBar = getActionBar();
			mActionBar.hide();
			// 获取当前登录用户
			dataHelper = DataHelper.get(getApplicationContext());

			// 设置别名
			setAlias();

		}

	};


    // Touch作为dialog关闭方法，当前避免界面的穿透
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every touch that reaches the activity, so no touch falls through to
        // anything behind it.
        return true;
    }


	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}



	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// MessageReceiver unregisters itself after its first broadcast, and unregistering a
		// receiver twice throws IllegalArgumentException; the empty catch absorbs that case.
		try {
			unregisterReceiver(mMessageReceiver);
		} catch (Exception e) {

		}
		// Clears the static reference only if it still points here, so destroying an older
		// instance does not erase a newer one.
		if (instance == this) {
			instance = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// SYSTEM_HIGH_PRIORITY (1000) puts this receiver early in the delivery order for ordered
		// broadcasts of this action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Builds a "message : …" line, plus an "extras : …" line when ExampleUtil.isEmpty
			// reports extras as non-empty.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
			// Runs for any delivered intent, so each registration handles exactly one broadcast.
			context.unregisterReceiver(this);
		}
	}

	private void setAlias() {
		// Converts the account id to a string; if the result is empty or fails
		// ExampleUtil.isValidTagAndAlias, no alias is registered.
		String alias = dataHelper.getAccount().getAccountId() + "";
		if (TextUtils.isEmpty(alias)) {
			return;
		}
		if (!ExampleUtil.isValidTagAndAlias(alias)) {
			return;
		}

		// 调用JPush API设置Alias
		handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, alias));

	}

	/**
	 * Code 0 does nothing. Code 6002 re-posts the alias request after 1000 * 60 = 60000 ms, but
	 * only while ExampleUtil.isConnected is true. Any other code just formats a failure message.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				break;

			case 6002:
				// 超时，60秒后重试
				if (ExampleUtil.isConnected(getApplicationContext())) {
					handler.sendMessageDelayed(
							handler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
			}

		}

	};
	/**
	 * Created as an activity field, so it handles messages on the thread that built the activity.
	 * Every MSG_SET_ALIAS registers the alias with the single tag "android" and reports back to
	 * mAliasCallback.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case MSG_SET_ALIAS:

				Set<String> tags = new HashSet<>();
				tags.add("android");

				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, tags, mAliasCallback);

				break;
			}
		};
	};

	/**
	 * Logs out on the server and returns its ErrorCode. If the request or parsing throws, it
	 * returns -1.
	 */
	public class LogoutTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Builds a GET to ACCOUNT_URI + "Logout?accountid=" + the current account id. It adds the
		 * stored access token, and "android" joined directly to the version name, with no
		 * separator, as Terminal-Type. It parses the response body as an AccountResult.
		 */
		@Override
		protected Integer doInBackground(Void... params) {

			// 获取HttpClient对象
			HttpClient client = HttpUtil.getNewHttpClient();
			// 新建HttpGet对象
			HttpGet httpGet = new HttpGet(HttpUtil.ACCOUNT_URI + "Logout?accountid="
					+ dataHelper.getAccount().getAccountId());
			httpGet.addHeader("Access-Token", CommonUtil.getAccesstoken(getApplicationContext()));
			httpGet.addHeader("Terminal-Type", "android"
					+ HttpUtil.getVersionName(getApplicationContext()).versionName);
			httpGet.addHeader("Terminal-Version",
					HttpUtil.getVersionName(getApplicationContext()).versionCode + "");

			// Always overwritten, either by the server's ErrorCode or by -1 from the catch.
			int errorCode = 0;
			try {
				// 获取HttpResponse实例
				HttpResponse httpResp = client.execute(httpGet);
					// 获取返回的数据
					String rec = EntityUtils.toString(httpResp.getEntity());
					Log.v(HttpUtil.class.getSimpleName(), rec);
					HttpUtil.AccountResult result = HttpUtil.gson.fromJson(rec,
							HttpUtil.AccountResult.class);
					// On success the current account is written back through the account DAO
					// before the code is returned.
					if (result.ErrorCode == 0) {
						Account user = dataHelper.getAccount();
						dataHelper.getAccountDao().update(user);
					}
					errorCode = result.ErrorCode;

			} catch (Exception e) {
				e.printStackTrace();
				errorCode = -1;
			}

			return errorCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A result of 0 removes the account and returns to login; any other only closes the
			// dialog. Needs at least one account of this type, or accounts[0] throws.
			if (result == 0){
			logoutProgressDialog.dismiss();

				AccountManager accountManager = AccountManager.get(HomePageActivity.this);
				// Looks up the accounts registered under this app's account type; the first one
				// found is the one removed.
				android.accounts.Account[] accounts = accountManager.getAccountsByType("cn.melrevio.enterprise.account");
				// The callback runs after removal finishes. It opens login, stops JPush, and
				// cancels the two alarms keyed by the string resources with ids -255 and -254,
				// then finishes this activity.
				AccountManager.get(getApplicationContext()).removeAccount(accounts[0], new AccountManagerCallback<Boolean>() {
					public void run(AccountManagerFuture<Boolean> future) {
						Intent intent = new Intent(
								HomePageActivity.this,
								StartLoginActivity.class);
						startActivity(intent);
						// 停止極光推送
						JPushInterface.stopPush(getApplicationContext());
						// 取消定時廣播

						AlarmUtil.getInstance(getApplicationContext()).removeSetAlarm(getResources().getString(R.string.MelreVioReceiver_shangwu3), -255);
						AlarmUtil.getInstance(getApplicationContext()).removeSetAlarm(getResources().getString(R.string.MelreVioReceiver_xiawu3), -254);

						finish();
					}
				}, null);
			}else
			logoutProgressDialog.dismiss();




		}
	}

	/**
	 * Only forwards to the superclass; none of the REQUEST_* codes is handled here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
}
