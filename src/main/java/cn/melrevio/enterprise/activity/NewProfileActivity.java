/*
 * Shows the signed-in user's profile screen, sends each tapped row to its own screen and carries
 * out logout. onCreate binds the views, fills the id and name from the locally stored account and,
 * when online, loads the avatar on a worker thread. onStart re-syncs the profile and reads
 * getAddemployeeapplyCount on another thread. Worker threads never touch views: they post to the
 * shared handler with what codes 1 (avatar), 2 (profile) and 4 (count). Logout runs through a
 * confirmation dialog, a progress dialog and LogoutTask, which clears tasks and alarms, removes
 * the device account, resets the token and enterprise preferences, opens the login screen and
 * stops push.
 */
package cn.melrevio.enterprise.activity;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.MelreVioReceiver;
import cn.melrevio.enterprise.util.AlarmUtil;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public class NewProfileActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code used when opening EnterpriseListActivity with startActivityForResult;
	 * onActivityResult only passes the result to the superclass.
	 */
	public static final int GOTOENTERPRISE = 1000;

	// 个人信息主布局
	LinearLayout DetailLL;

	// 注销布局
	TextView out;

	// 头像图片
	ImageView avatarImage;

	// 个人信息
	TextView nameText;
	TextView idText;

	// 当前执行任务
	LinearLayout currentTasksLayout;
	TextView currentTasks;

	// 未处理任务图片
	ImageView countImage;

	// 企业服务
	TextView enterpriseName;

	// 任务绩效布局
	LinearLayout performanceLayout;
	// 回收站布局
	LinearLayout ecyclingLayout;
	// 更改密码布局
	LinearLayout chagePassword;
	// 企业设置布局
	LinearLayout enterpriseSetting;
	// 企业服务布局
	LinearLayout switchEnterprise;
	// 提醒设置
	LinearLayout RemindSetting;
	// 意见建议
	LinearLayout opinion;
	// 关于任务家
	LinearLayout aboutTask;

	/**
	 * Declared but never assigned; logout writes the enterprise preferences through a local editor
	 * of the same name instead.
	 */
	private SharedPreferences.Editor enterpriseEditor;
	private SharedPreferences enterpriseSp;

	ProgressDialog logoutProgressDialog;
	// 视图填充
	View settingTopView;

	/**
	 * Runs on the main thread, so it is the only place where worker-thread results reach the
	 * views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// A null bitmap from a failed download leaves the avatar loaded from local storage
				// in onCreate unchanged.
				if ((Bitmap) msg.obj != null) {
					avatarImage.setImageBitmap((Bitmap) msg.obj);
					// The file is keyed by the same account-id string that onCreate passes to
					// AvatarUtil.getAvatar.
					AvatarUtil.saveBitmap(
							DataHelper.get(getApplicationContext())
									.getAccount().getAccountId() + "",
							(Bitmap) msg.obj);
				}
				break;
			case 2:
				Account copyAccount = (Account) msg.obj;
				// 如果用户已存在则更新 否则创建一个新的用户
				try {
					// When no local account exists the synced one is created first, and it is
					// updated in either case, so the stored row always takes the server's values.
					if (getAccount() == null) {
						DataHelper.get(getApplicationContext()).getAccountDao()
								.create(copyAccount);
					}
					DataHelper.get(getApplicationContext()).getAccountDao()
							.update(copyAccount);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// The labels are read back from local storage, not from msg.obj, so they show what
				// was actually saved.
				idText.setText(getResources().getString(R.string.ProfileDetail_id)+	getAccount().getAccountId());
				nameText.setText(getAccount().getFullName() + "");
				break;
			case 4:
				int size = msg.arg1;
				// A zero count hides the badge; any other value, including a negative one, shows
				// it.
				if (size == 0) {
					countImage.setVisibility(View.GONE);
				} else {
					countImage.setVisibility(View.VISIBLE);
				}
				break;
			case 500:
				Toast.makeText(
						NewProfileActivity.this,
						getResources().getString(R.string.String_network),
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_profile);
		// Show the Up button in the action bar.
		getActionBar().setTitle(getResources().getString(R.string.NewProfile));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Must run before view(), because view() reads enterpriseSp to fill the enterprise name.
		enterpriseSp = getSharedPreferences("MyEnterprise", Context.MODE_PRIVATE);

		view();

		// getAccount() must return a stored account here; the screen shows it at once, before any
		// sync.
		idText.setText(getResources().getString(R.string.ProfileDetail_id)+ getAccount().getAccountId());
		nameText.setText(getAccount().getFullName() + "");
		avatarImage.setImageBitmap(AvatarUtil.getAvatar(this, DataHelper
				.get(this).getAccount().getAccountId() + ""));
		// Without a network the locally saved avatar stays in place and no download starts.
		if (HttpUtil.isNetWork(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = AvatarUtil.getBitmap(
							NewProfileActivity.this,
							DataHelper.get(getApplicationContext()).getAccount()
									.getAvatar() + "");
					Message message = new Message();
					message.obj = bitmap;
					message.what = 1;
					handler.sendMessage(message);
				}
			}).start();
		}

	}

	protected void onStart() {
		// Re-read on every start, because the "MyEnterprise" preferences can change while this
		// screen is stopped, for example during logout.
		enterpriseName.setText(enterpriseSp.getString("enterpriseName", ""));
		if (HttpUtil.isNetWork(this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					HttpUtil.AccountResult accountResult = HttpUtil
							.syncProfile(getApplicationContext());
					// A failed or non-zero sync sends nothing, but the count request still runs
					// and always posts code 4.
					if (accountResult != null
							&& accountResult.ErrorCode == 0) {
						Message message = new Message();
						message.obj = accountResult.Data;
						message.what = 2;
						handler.sendMessage(message);
					}
					int count = HttpUtil
							.getAddemployeeapplyCount(getApplicationContext());
					Message message = new Message();
					message.what = 4;
					message.arg1 = count;
					handler.sendMessage(message);
				}
			}).start();
		}
		super.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returns false even after handling Up, so the event is still reported as unhandled.
		return false;
	}

	/**
	 * Finds every view and sets this activity as the click listener; onClick tells them apart by
	 * view id.
	 */
	private void view() {
		countImage = (ImageView) this.findViewById(R.id.task_processing_context);
		avatarImage = (ImageView) this.findViewById(R.id.profile_new_avatar);
		out = (TextView) this.findViewById(R.id.profile_new_out);
		DetailLL = (LinearLayout) this.findViewById(R.id.profile_new_detail);
		nameText = (TextView) this.findViewById(R.id.profile_new_name);
		idText = (TextView) this.findViewById(R.id.profile_new_id);
		ecyclingLayout = (LinearLayout) this.findViewById(R.id.profile_new_recycling);
		performanceLayout = (LinearLayout) this.findViewById(R.id.profile_new_performance);
		chagePassword = (LinearLayout) this.findViewById(R.id.profile_new_chagePassword);
		RemindSetting = (LinearLayout) this.findViewById(R.id.profile_new_remindsetting_ll);
		opinion = (LinearLayout) this.findViewById(R.id.profile_new_opinion_ll);
		aboutTask = (LinearLayout) this.findViewById(R.id.profile_new_aboutTask_ll);
		currentTasksLayout = (LinearLayout) this.findViewById(R.id.profile_new_tasks);
		currentTasks = (TextView) this.findViewById(R.id.newProfile_CurrentTasks);

		enterpriseName = (TextView) this.findViewById(R.id.newProfile_enterprisename);
		enterpriseName.setText(enterpriseSp.getString("enterpriseName", ""));
		switchEnterprise = (LinearLayout) this.findViewById(R.id.profile_new_enterprise);
		enterpriseSetting = (LinearLayout) this.findViewById(R.id.profile_new_enterprise_setting);
		settingTopView = this.findViewById(R.id.enterprise_setting_topview);

		avatarImage.setOnClickListener(this);

		// =============================================添加监听事件===============
		out.setOnClickListener(this);
		DetailLL.setOnClickListener(this);
		ecyclingLayout.setOnClickListener(this);
		currentTasksLayout.setOnClickListener(this);
		performanceLayout.setOnClickListener(this);
		chagePassword.setOnClickListener(this);
		RemindSetting.setOnClickListener(this);
		opinion.setOnClickListener(this);
		aboutTask.setOnClickListener(this);
		switchEnterprise.setOnClickListener(this);
		enterpriseSetting.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 退出登录
		case R.id.profile_new_out:
			AlertDialog.Builder outBuilder = new AlertDialog.Builder(this);
			final AlertDialog.Builder builder = outBuilder
					.setTitle(
							getResources().getString(
									R.string.taskreceived_Prompt))
					.setMessage(
							getResources().getString(
									R.string.setting_outtasking));
			builder.setPositiveButton(getResources().getString(
					R.string.String_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// The progress dialog is kept in a field so LogoutTask.onPostExecute can
					// dismiss it.
					logoutProgressDialog = ProgressDialog.show(
							NewProfileActivity.this,
							getResources()
									.getString(R.string.setting_outtasking1),
							getResources()
									.getString(R.string.setting_outtasking2));
					LogoutTask logoutTask = new LogoutTask();
					logoutTask.execute((Void) null);
				}
			});
			builder.setNegativeButton(getResources().getString(
					R.string.String_Cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			builder.create().show();
			break;
		case R.id.profile_new_detail:
			intent = new Intent(this, ProfileDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.profile_new_avatar:
			// Creates the avatar directory if it is missing, then opens the account's own image in
			// an external viewer; for account id 42 that is AVATAR_PATH/42.jpg. If it does not
			// exist, avatar.jpg in the same directory is opened.
			File file = new File(AvatarUtil.AVATAR_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			File f = new File(AvatarUtil.AVATAR_PATH + "/"
					+ DataHelper.get(getApplicationContext()).getAccount()
							.getAccountId() + ".jpg");
			if (f.exists()) {
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(Uri.fromFile(f), "image/*");
				startActivity(it);
			} else {
				File f2 = new File(AvatarUtil.AVATAR_PATH + "/" + "avatar.jpg");
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(Uri.fromFile(f2), "image/*");
				startActivity(it);
			}
			break;
		// 切换企业
		case R.id.profile_new_enterprise:
			Intent enterpriseIntent = new Intent(this,
					EnterpriseListActivity.class);
			enterpriseIntent.putExtra("enterprise", "enterprise");
			startActivityForResult(enterpriseIntent, GOTOENTERPRISE);
			break;
		// 进入企业设置界面
		case R.id.profile_new_enterprise_setting:
			Intent settingIntent = new Intent(this,
					EnterpriseSettingActivity.class);
			startActivity(settingIntent);
			break;
		// 进入绩效界面
		case R.id.profile_new_performance:
			// Both this row and the password row need a network; without one they only show a
			// toast.
			if (HttpUtil.isNetWork(getApplicationContext())) {
				Intent intent1 = new Intent(this, PerformanceActivity.class);
				intent1.putExtra(
						"Id",
						DataHelper.get(getApplicationContext()).getAccount()
								.getAccountId()
								+ "");
				// The team id comes from the saved enterprise id and is "0" when none was ever
				// saved.
				intent1.putExtra("teamId",
						enterpriseSp.getString("enterpriseId", "0"));
				startActivity(intent1);
			} else {
				Toast.makeText(getBaseContext(),
						getResources().getString(R.string.String_network),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.profile_new_remindsetting_ll:
			Intent intent1 = new Intent(this, RemindSettingActivity.class);
			startActivity(intent1);
			break;
		case R.id.profile_new_chagePassword:
			if (HttpUtil.isNetWork(getApplicationContext())) {
				// The password screen is started from a new thread instead of directly from this
				// handler.
				new Thread(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(NewProfileActivity.this,
								ChangePasswordActivity.class);
						startActivity(intent);
					}
				}).start();
			} else {
				Toast.makeText(getBaseContext(),
						getResources().getString(R.string.String_network),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.profile_new_opinion_ll:
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			String[] emailReciver = new String[] { "support@company.example" };
			emailIntent.putExtra(Intent.EXTRA_EMAIL, emailReciver);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
					.getString(R.string.CompanyServiceActivity_givetask));
			emailIntent.setType("text/html");
			startActivity(Intent.createChooser(
					emailIntent,
					getResources().getString(
							R.string.CompanyServiceActivity_giveemail)));
			break;
		case R.id.profile_new_aboutTask_ll:
			Intent taskIntent = new Intent(this, AboutMelreVioActivity.class);
			startActivity(taskIntent);
			break;
		// 回收站
		case R.id.profile_new_recycling:
			startActivity(new Intent(this, RecylingActivity.class));
			break;
		// 当前执行任务：我执行的任务的统计页
		case R.id.profile_new_tasks:
			// Passes the account id as a string under "accountid".
			intent = new Intent(this, TaskCompletedActivity2.class);
			intent.putExtra("accountid", getAccount().getAccountId() + "");
			startActivity(intent);
			break;
		}
	}

	/**
	 * Reads the account from DataHelper on each call, so callers always see the most recently
	 * stored row.
	 */
	public Account getAccount() {
		return DataHelper.get(getApplicationContext()).getAccount();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 注销线程
	public class LogoutTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... arg0) {
			// Returns -1 without any work; onPostExecute never reads the value, so logout proceeds
			// the same way every time.
			return -1;
		}

		@Override
		protected void onPostExecute(final Integer errCode) {
			// Runs on the main thread after doInBackground; the task-table cleanup is moved to its
			// own thread.
			logoutProgressDialog.dismiss();

			// 清除当前所有的任务
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {

						// Every task is read before the rows are deleted, because each task's
						// alarm can only be cancelled while the task is still known.
						List<Task> dailyTasks = DataHelper
								.get(getApplicationContext()).getTaskDao()
								.queryForAll();
						for (int i = 0; i < dailyTasks.size(); i++) {
							AlarmUtil.getInstance(getApplicationContext())
									.removeTaskAlarm(dailyTasks.get(i));
						}
						// A SQLException skips this delete, and the error is only printed, while
						// logout goes on.
						DataHelper.get(getApplicationContext()).getTaskDao()
								.delete(dailyTasks);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}).start();

			// 清除掉当前所有的闹钟
			android.accounts.Account[] accounts = AccountManager.get(
					NewProfileActivity.this).getAccountsByType(
					"cn.melrevio.enterprise.account");
			// Only the first account of this type is removed; with none, the callback runs
			// directly below.
			android.accounts.Account account = accounts.length > 0 ? accounts[0] : null;

			// Cancels two alarms identified by receiver string resources and the fixed ids -255
			// and -254.
			AlarmUtil.getInstance(getApplicationContext()).removeSetAlarm(getResources().getString(R.string.MelreVioReceiver_shangwu3), -255);
			AlarmUtil.getInstance(getApplicationContext()).removeSetAlarm(getResources().getString(R.string.MelreVioReceiver_xiawu3), -254);
			// The rest runs in the removal callback, or directly when no device account is left.
			// The future's result is not read, so the login screen opens whatever the outcome.
			AccountManagerCallback<Boolean> callback =
					new AccountManagerCallback<Boolean>() {
						@Override
						public void run(AccountManagerFuture<Boolean> arg0) {
							// The login screen is started before the preferences are reset and
							// before this screen finishes.
							Intent intent = new Intent(NewProfileActivity.this,
									LoginActivity.class);
							startActivity(intent);

							SharedPreferences sp = getSharedPreferences(
									"AccessToken", Context.MODE_PRIVATE);
							SharedPreferences.Editor mEditor = sp.edit();
							// The token is overwritten with the String_wu resource value instead
							// of being removed.
							mEditor.putString(
									"accesstoken",
									getResources().getString(
											R.string.String_wu));
							mEditor.commit();
							SharedPreferences.Editor enterpriseEditor = getSharedPreferences(
									"MyEnterprise", Context.MODE_PRIVATE)
									.edit();
							// Both enterprise values become "0", the same default the performance
							// row uses for the id.
							enterpriseEditor.putString("enterpriseName", "0");
							enterpriseEditor.putString("enterpriseId", "0");
							enterpriseEditor.commit();

							finish();
							// Other screens that expose a static instance are finished when
							// present, so they do not stay behind the login screen.
							if (cn.melrevio.enterprise.activity.HomePageActivity.instance != null) {
								cn.melrevio.enterprise.activity.HomePageActivity.instance
										.finish();
							}
							if (cn.melrevio.enterprise.activity.TaskReceivedProcessingActivity.instance != null) {
								cn.melrevio.enterprise.activity.TaskReceivedProcessingActivity.instance
										.finish();
							}
							JPushInterface
									.stopPush(getApplicationContext());
						}
					};
			if (account != null) {
				AccountManager.get(getApplicationContext()).removeAccount(account,
						callback, null);
			} else {
				// The callback never reads its future argument, so passing null is enough.
				callback.run(null);
			}
		}

	}
}
