/*
 * Shows the user's enterprises and the pending employee applications, and lets the user switch
 * enterprise, search, scan a QR code to join, create an enterprise or log out. Each network or
 * database call runs on a worker thread, which posts a numbered Message to the static handler. The
 * handler, built in onCreate, updates the views on the main thread and owns the writes to
 * enterpriseList and enterpriseApplyList. Worker threads only read these lists. Logout runs
 * through LogoutTask, which clears local tasks and alarms, removes the device account, resets the
 * stored token and enterprise, and returns to LoginActivity.
 */
package cn.melrevio.enterprise.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enerprise.model.EnterpriseApply;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.MelreVioReceiver;
import cn.melrevio.enterprise.adapter.ChangeEnterpriseAdapter;
import cn.melrevio.enterprise.adapter.EmployeeApplyListAdapter;
import cn.melrevio.enterprise.util.AlarmUtil;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.CommonUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import java.sql.SQLException;
import java.util.List;

public class EnterpriseListActivity extends Activity {

	/**
	 * Pixel height given to each list row, set in onCreate from CommonUtil.dip2px for 60. It is
	 * static, so it holds whatever the latest onCreate wrote, and it is 0 before that.
	 */
	public static int itemH = 0;
	/**
	 * Extra pixels added once to each container height (dip2px for 20). With itemH 120 and itemH2
	 * 40, three rows give 3*120+40+2 = 402.
	 */
	public static int itemH2 = 0;
	/**
	 * Lets onActivityResult recognise the result coming back from CaptureActivity.
	 */
	private final static int SCANNIN_GREQUEST_CODE = 1;

	LinearLayout souLayout;
	LinearLayout saoLayout;
	LinearLayout createLayout;
	LinearLayout switchEnterpriseLL;
	LinearLayout enterpriseApplyll;

	ListView switchlistview;
	ListView employeelistview;
	ChangeEnterpriseAdapter adapter;
	EmployeeApplyListAdapter aEmployeeApplyListAdapter;
	ProgressDialog logoutProgressDialog;

	/**
	 * Null until handler case 1 stores the first load. Cases 0 and 2 and the item-click thread
	 * rely on case 1 having run, which also installs the adapter.
	 */
	List<Enterprise> enterpriseList = null;
	/**
	 * Replaced by handler cases 3, 6 and 7. Of these, only case 6 accepts a null list.
	 */
	List<EnterpriseApply> enterpriseApplyList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);

		// Only the presence of the "enterprise" extra matters for the title; its value is never
		// read.
		if (getIntent().getStringExtra("enterprise") != null) {
			this.getActionBar().setTitle(
					getResources().getString(R.string.switch_Enterprise_title2));
		} else {
			this.getActionBar().setTitle(
					getResources().getString(R.string.switch_Enterprise_title));
		}
		this.setContentView(R.layout.activity_enterpriselist);

		// Assigned to the static field, so a later instance's onCreate replaces it. Worker threads
		// still running from an earlier instance then deliver to the newer handler.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent after a successful switch. It resizes and refreshes the list, then closes
				// the screen.
				case 0:

					switchEnterpriseLL.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, enterpriseList.size()
									* itemH + itemH2 + 2));
					adapter.refresh();

					EnterpriseListActivity.this.finish();
					break;
				case 1:
					enterpriseList = (List<Enterprise>) msg.obj;
					// An empty list leaves the container hidden, as onCreate set it, but the
					// adapter is still installed.
					if (enterpriseList.size() > 0) {
						switchEnterpriseLL.setVisibility(View.VISIBLE);
						switchEnterpriseLL.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT, enterpriseList
										.size()
										* itemH + itemH2 + 2));
					}
					adapter = new ChangeEnterpriseAdapter(
							getApplicationContext(), enterpriseList);
					switchlistview.setAdapter(adapter);
					// 下载头像
					new Thread(new Runnable() {

						@Override
						public void run() {
							for (int i = 0; i < enterpriseList.size(); i++) {
								Bitmap bitmap = AvatarUtil.getTeamBitmap(
										EnterpriseListActivity.this,
										enterpriseList.get(i).Avatar);
								if (bitmap != null) {
									AvatarUtil.saveBitmap("enterprise"
											+ enterpriseList.get(i).EnterpriseId, bitmap);
								}
							}
							Message message = new Message();
							message.what = 2;
							handler.sendMessage(message);

						}
					}).start();

					break;
				case 2:
					switchEnterpriseLL.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, enterpriseList.size()
									* itemH + itemH2 + 2));
					adapter.refresh();
					break;
				case 3:
					enterpriseApplyList = (List<EnterpriseApply>) msg.obj;
					if (enterpriseApplyList.size() > 0) {
						enterpriseApplyll.setVisibility(View.VISIBLE);
						enterpriseApplyll
								.setLayoutParams(new LayoutParams(
										LayoutParams.MATCH_PARENT,
										enterpriseApplyList.size() * itemH
												+ itemH2 + 2));
					} else {
						enterpriseApplyll.setVisibility(View.GONE);
					}
					aEmployeeApplyListAdapter = new EmployeeApplyListAdapter(
							getApplicationContext(), enterpriseApplyList);
					employeelistview.setAdapter(aEmployeeApplyListAdapter);

					break;
				// Codes 4 and 5 both re-fetch the applications; the answer comes back as code 6.
				case 4:
					getEmployeeapplylist();

					break;
				case 5:
					getEmployeeapplylist();
					break;
				case 6:
					// getEmployeeapplylist sends its list even when the fetch returned null, so
					// this case hides the container on null. The adapter is still built with that
					// null list.
					enterpriseApplyList = (List<EnterpriseApply>) msg.obj;
					if (enterpriseApplyList != null) {
						if (enterpriseApplyList.size() > 0) {
							enterpriseApplyll.setVisibility(View.VISIBLE);
							enterpriseApplyll.setLayoutParams(new LayoutParams(
									LayoutParams.MATCH_PARENT,
									enterpriseApplyList.size() * itemH + itemH2
											+ 2));
						} else {
							enterpriseApplyll.setVisibility(View.GONE);
						}
					} else {
						enterpriseApplyll.setVisibility(View.GONE);
					}

					aEmployeeApplyListAdapter = new EmployeeApplyListAdapter(
							getApplicationContext(), enterpriseApplyList);
					employeelistview.setAdapter(aEmployeeApplyListAdapter);

					break;
				case 7:
					// Same handling as case 3.
					enterpriseApplyList = (List<EnterpriseApply>) msg.obj;
					if (enterpriseApplyList.size() > 0) {
						enterpriseApplyll.setVisibility(View.VISIBLE);
						enterpriseApplyll
								.setLayoutParams(new LayoutParams(
										LayoutParams.MATCH_PARENT,
										enterpriseApplyList.size() * itemH
												+ itemH2 + 2));
					} else {
						enterpriseApplyll.setVisibility(View.GONE);
					}

					aEmployeeApplyListAdapter = new EmployeeApplyListAdapter(
							getApplicationContext(), enterpriseApplyList);
					employeelistview.setAdapter(aEmployeeApplyListAdapter);

					break;
				// Answers to the create check in the createLayout listener: 8 opens creation, 9
				// shows a refusal toast.
				case 8:
					Intent intent = new Intent(EnterpriseListActivity.this,
							CreateEnterpriseActivity.class);
					startActivity(intent);
					break;
				case 9:
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.AddEnterpriseActivity_nocreate),
							Toast.LENGTH_SHORT).show();
					break;
				case 10:
					// the server's answer to a scanned QR code
					Toast.makeText(getApplicationContext(), msg.obj != null ? (String) msg.obj
							: getResources().getString(R.string.Teamlist_noapply), Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}

			}

		};
		// Set after the handler exists but before it can handle anything. Messages to this
		// main-looper handler only run after onCreate returns.
		itemH = CommonUtil.dip2px(getApplicationContext(), 60);
		itemH2 = CommonUtil.dip2px(getApplicationContext(), 20);

		souLayout = (LinearLayout) findViewById(R.id.switch_enterprise_sousuo);
		saoLayout = (LinearLayout) findViewById(R.id.switch_enterprise_saosao);
		createLayout = (LinearLayout) findViewById(R.id.switch_Enterprise_create);
		switchEnterpriseLL = (LinearLayout) findViewById(R.id.switch_enterprise_ll);
		// Both containers start hidden and are shown only when a load returns rows.
		switchEnterpriseLL.setVisibility(View.GONE);
		switchlistview = (ListView) findViewById(R.id.switch_enterprise_list);
		employeelistview = (ListView) findViewById(R.id.switch_enterprise_add_list);
		enterpriseApplyll = (LinearLayout) findViewById(R.id.switch_Enterprise_ll);
		enterpriseApplyll.setVisibility(View.GONE);
		switchlistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// arg2 indexes enterpriseList directly, which assumes each adapter row
						// matches the list entry at the same position.
						int code = HttpUtil.changeEnterprise(""
								+ enterpriseList.get(arg2).EnterpriseId,
								getApplicationContext());
						// Only code 0 counts as success. Any other code does nothing and the
						// screen stays open.
						if (code == 0) {
							// The same "MyEnterprise" keys are read by onCreateOptionsMenu and
							// reset on logout.
							SharedPreferences etSharedPreferences = getSharedPreferences(
									"MyEnterprise", MODE_PRIVATE);
							Editor Editor = etSharedPreferences.edit();
							Editor.putString("enterpriseName",
									enterpriseList.get(arg2).Name);
							Editor.putString("enterpriseId", ""
									+ enterpriseList.get(arg2).EnterpriseId);

							Editor.commit();
							try {
								// Upsert: the enterprise is looked up by EnterpriseId, then
								// updated if a row exists and created if not.
								Enterprise enterprise = DataHelper.get(
										getApplicationContext())
										.getEnterpriseDao().queryBuilder()
										.where()
										.eq("EnterpriseId",
												enterpriseList.get(arg2).EnterpriseId)
										.queryForFirst();
								if (enterprise != null) {
									DataHelper.get(
											getApplicationContext())
											.getEnterpriseDao()
											.update(enterpriseList.get(arg2));
								} else {
									DataHelper.get(
											getApplicationContext())
											.getEnterpriseDao()
											.create(enterpriseList.get(arg2));
								}

							} catch (SQLException e) {
								// A database failure is only printed; message 0 is still sent and
								// the screen closes.
								e.printStackTrace();
							}
							Message message = new Message();
							message.what = 0;
							handler.sendMessage(message);
						}
					}
				}).start();

			}
		});
		souLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(EnterpriseListActivity.this,
						AddEnterpriseActivity.class);
				intent.putExtra("create", 0);
				startActivity(intent);
			}
		});
		// 扫一扫
		saoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(EnterpriseListActivity.this,
						CaptureActivity.class);
				// The scan result comes back through onActivityResult with SCANNIN_GREQUEST_CODE.
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
		});
		// 创建企业
		createLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Code 0 means the user may create an enterprise (message 8); any other
						// code shows the refusal toast (message 9).
						int code = HttpUtil
								.isCreateEnterprise(getApplicationContext());
						if (code == 0) {
							Message message = new Message();
							message.what = 8;
							handler.sendMessage(message);

						} else {
							Message message = new Message();
							message.what = 9;
							handler.sendMessage(message);
						}
					}
				}).start();
			}
		});

		// The first load starts last, after the views and handler are ready, so its messages find
		// everything in place.
		new Thread(load).start();
	}

	/** Loads my enterprises (message 1) and the invitations (message 3); again after a scan joins. */
	Runnable load = new Runnable() {

			@Override
			public void run() {
				// This local list shadows the field, which changes only when the handler processes
				// code 1. If either request returns null, nothing is sent and that section keeps
				// its current state.
				List<Enterprise> enterpriseList = HttpUtil
						.getEnterprises(getApplicationContext());
				if (enterpriseList != null) {
					Message message = new Message();
					message.what = 1;
					message.obj = enterpriseList;
					handler.sendMessage(message);
				}

				List<EnterpriseApply> list = HttpUtil
						.getEmployeeapplylist(getApplicationContext());

				if (list != null) {
					Message message = new Message();
					message.what = 3;
					message.obj = list;
					handler.sendMessage(message);
				}

			}
		};

	/**
	 * Public and static, so any code can post to it. Until onCreate replaces it, its empty
	 * handleMessage ignores every message.
	 */
	public static Handler handler = new Handler() {};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		// 没有所属企业时才显示退出按钮
		SharedPreferences prefs = getSharedPreferences("MyEnterprise", 0);
		// A missing id falls back to "0", so the menu also shows when no enterprise was ever
		// stored.
		if ("0".equals(prefs.getString("enterpriseId", "0"))) {
			getMenuInflater().inflate(R.menu.qiehuan, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_qiehuan:
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle(
					getResources().getString(
							R.string.taskreceived_Prompt))
					.setMessage(
							getResources().getString(
									R.string.setting_outtasking));
			builder.setPositiveButton(
					getResources().getString(R.string.String_ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Kept in a field so LogoutTask.onPostExecute can dismiss it.
							logoutProgressDialog = ProgressDialog.show(
									EnterpriseListActivity.this,
									getResources()
											.getString(
													R.string.setting_outtasking1),
									getResources()
											.getString(
													R.string.setting_outtasking2));
							LogoutTask logoutTask = new LogoutTask();
							logoutTask.execute((Void) null);
						}
					});
			builder.setNegativeButton(getResources().getString(
					R.string.String_Cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
			builder.create().show();
			break;

		default:
			break;
			
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// A cancelled scan is ignored.
			if (resultCode == RESULT_OK) {
				final Bundle bundle = data.getExtras();
				// 用扫描到的地址加入企业，显示结果后重新加载
				new Thread(new Runnable() {

					@Override
					public void run() {
						Message message = new Message();
						message.what = 10;
						// The server's answer becomes the toast text; a null answer falls back to
						// Teamlist_noapply in case 10.
						message.obj = HttpUtil.addQREnterprise(getApplicationContext(), bundle.getString("result"));
						handler.sendMessage(message);
						// Called directly, so the reload runs on this worker thread after message
						// 10 is queued. The toast is therefore handled before the refreshed lists
						// arrive.
						load.run();
					}
				}).start();
			}
			break;
		default:

			break;
		}
	}

	/**
	 * Unlike load, this always sends code 6, even when the fetch returned null.
	 */
	private void getEmployeeapplylist() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				List<EnterpriseApply> list = HttpUtil
						.getEmployeeapplylist(getApplicationContext());
				Message message = new Message();
				message.what = 6;
				message.obj = list;
				handler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * doInBackground does no work and returns -1 at once; all the logout steps run in
	 * onPostExecute on the main thread.
	 */
	public class LogoutTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			return -1;
		}

		@Override
		protected void onPostExecute(final Integer code) {

			logoutProgressDialog.dismiss();
			// Cancels the alarm of every stored Task and then deletes them all. This runs
			// alongside the account removal and nothing waits for it; on a database error the
			// tasks stay stored.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						List<Task> dailyTasks = DataHelper.get(
								getApplicationContext()).getTaskDao()
								.queryForAll();
						for (int i = 0; i < dailyTasks.size(); i++) {
							AlarmUtil.getInstance(getApplicationContext())
									.removeTaskAlarm(dailyTasks.get(i));
						}
						DataHelper.get(getApplicationContext())
								.getTaskDao().delete(dailyTasks);
					} catch (SQLException e) {
						e.printStackTrace();
					}

				}
			}).start();

			AccountManager am = AccountManager
					.get(EnterpriseListActivity.this);
			Account[] accounts = am.getAccountsByType("cn.melrevio.enterprise.account");

			// Removes the two fixed reminder alarms, each found by its label string and its own
			// id.
			AlarmUtil.getInstance(getApplicationContext()).removeSetAlarm(getResources().getString(R.string.MelreVioReceiver_shangwu3), -255);
			AlarmUtil.getInstance(getApplicationContext()).removeSetAlarm(getResources().getString(R.string.MelreVioReceiver_xiawu3), -254);

			// The rest runs in the removal callback, or directly when no device account is left.
			AccountManagerCallback<Boolean> callback =
					new AccountManagerCallback<Boolean>() {

						@Override
						public void run(AccountManagerFuture<Boolean> arg0) {

							Intent intent = new Intent(
									EnterpriseListActivity.this,
									LoginActivity.class);
							startActivity(intent);

							Editor mEditor;
							mEditor = getSharedPreferences("AccessToken",
									EnterpriseListActivity.this.MODE_PRIVATE)
									.edit();
							// The access token is overwritten with the String_wu resource text
							// rather than removed.
							mEditor.putString("accesstoken", getResources()
									.getString(R.string.String_wu));
							mEditor.commit();
							SharedPreferences etSharedPreferences = getSharedPreferences(
									"MyEnterprise", MODE_PRIVATE);
							Editor Editor = etSharedPreferences.edit();
							// Resets to "0", the same value onCreateOptionsMenu treats as having
							// no enterprise.
							Editor.putString("enterpriseName", "0");
							Editor.putString("enterpriseId", "0");

							Editor.commit();

							EnterpriseListActivity.this.finish();
							// Other screens are closed through their static instance fields, if
							// they are set.
							if (HomePageActivity.instance != null) {
								HomePageActivity.instance.finish();
							}
							if (TaskReceivedProcessingActivity.instance != null) {
								TaskReceivedProcessingActivity.instance.finish();
							}
							JPushInterface
									.stopPush(EnterpriseListActivity.this
											.getApplicationContext());
						}
					};
			if (accounts.length > 0) {
				// Only the first account of this type is removed. With a null Handler,
				// AccountManager runs the callback on the main thread, so starting activities
				// there is allowed.
				AccountManager.get(getApplicationContext()).removeAccount(accounts[0],
						callback, null);
			} else {
				// The callback never reads its future, so passing null is fine here.
				callback.run(null);
			}
		}
	}

}
