/*
 * Shows the signed-in user's enterprises and pending enterprise applications, and lets the user
 * switch the current enterprise, search, scan a QR code, create an enterprise or log out. Network
 * calls through HttpUtil run on background threads, which post numbered messages to the static
 * handler so that views change only on the main thread. The current enterprise is kept in the
 * "MyEnterprise" preferences as strings and also written to the local database through DataHelper,
 * matched by EnterpriseId. The data reloads each time the screen starts.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import cn.melrevio.enterprise.util.CommonUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import java.sql.SQLException;
import java.util.List;

public class EnterpriseListCreateActivity extends Activity {
	/**
	 * Request code passed to the scanner and matched again in onActivityResult.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * Shared static value, set to 48 dp in pixels by onCreate; it reads 0 until some instance has
	 * run onCreate.
	 */
	public static int itemH = 0;
	LinearLayout switchEnterpriseLL;
	LinearLayout souLayout, saoLayout, createLayout,enterpriseApplyll;
	ListView switchlistview, employeelistview;
	EmployeeApplyListAdapter aEmployeeApplyListAdapter;
	List<Enterprise> enterpriseList = null;
	List<EnterpriseApply> enterpriseApplyList = null;
	/**
	 * Starts as a handler that does nothing, so messages sent before onCreate are ignored;
	 * onCreate replaces it with the handler this screen uses.
	 */
	public static Handler handler = new Handler() {
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Only the presence of the "enterprise" extra is checked, not its value, to choose between
		// the two titles.
		if(getIntent().getStringExtra("enterprise")!=null){
			getActionBar().setTitle(getResources().getString(R.string.switch_Enterprise_title2));
		}else{
			getActionBar().setTitle(getResources().getString(R.string.switch_Enterprise_title));
		}
		this.setContentView(R.layout.activity_enterpriselist);

		// Message codes: 1 enterprise list, 2 refresh after a switch, 3, 6 and 7 application list,
		// 4 and 5 reload applications, 8 open the create screen, 9 creation refused, 10 scan
		// answer. This handler runs on the main thread, so only it touches views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Each time the enterprise list loads, the home screen opens and this activity
				// finishes, and the switch list is still filled from msg.obj. The list is never
				// null here, because load posts code 1 only for a non-null result.
				case 1: {
					Intent intent3 = new Intent(
							EnterpriseListCreateActivity.this,
							HomePageActivity.class);
					startActivity(intent3);
					EnterpriseListCreateActivity.this.finish();
					enterpriseList = (List<Enterprise>) msg.obj;
					// An empty list leaves the switch section hidden, as onCreate set it.
					if (enterpriseList.size() > 0) {
						switchEnterpriseLL.setVisibility(View.VISIBLE);
					}
					adapter = new ChangeEnterpriseAdapter(
							getApplicationContext(), enterpriseList);
					switchlistview.setAdapter(adapter);
					break;
				}
				case 2:
					// Uses the adapter built by code 1.
					adapter.refresh();
					break;
				case 3:
					// The list is non-null because load posts code 3 only when the fetch returned
					// a list.
					enterpriseApplyList = (List<EnterpriseApply>) msg.obj;
					if (enterpriseApplyList.size()>0) {
						enterpriseApplyll.setVisibility(View.VISIBLE);
					}else{
						enterpriseApplyll.setVisibility(View.GONE);
					}
					aEmployeeApplyListAdapter = new EmployeeApplyListAdapter(
							getApplicationContext(), enterpriseApplyList);
					// Gives the adapter this handler so that messages it sends arrive in this
					// switch.
					aEmployeeApplyListAdapter.handler = handler;
					employeelistview.setAdapter(aEmployeeApplyListAdapter);
					break;
				case 4:
					// Codes 4 and 5 both reload through getEmployeeapplylist, which answers with
					// code 6.
					getEmployeeapplylist(0);
					break;
				case 5:
					getEmployeeapplylist(1);
					break;
				case 6:
					enterpriseApplyList = (List<EnterpriseApply>) msg.obj;
					// Unlike codes 3 and 7, this case checks for null, because
					// getEmployeeapplylist posts its result even when the fetch returned null.
					if (enterpriseApplyList != null && enterpriseApplyList.size()>0) {
						enterpriseApplyll.setVisibility(View.VISIBLE);
					}else{
						enterpriseApplyll.setVisibility(View.GONE);
					}
					aEmployeeApplyListAdapter = new EmployeeApplyListAdapter(
							getApplicationContext(), enterpriseApplyList);
					aEmployeeApplyListAdapter.handler = handler;
					employeelistview.setAdapter(aEmployeeApplyListAdapter);
					break;
				case 7:
					enterpriseApplyList = (List<EnterpriseApply>) msg.obj;
					if (enterpriseApplyList.size()>0) {
						enterpriseApplyll.setVisibility(View.VISIBLE);
					}else{
						enterpriseApplyll.setVisibility(View.GONE);
					}
					aEmployeeApplyListAdapter = new EmployeeApplyListAdapter(
							getApplicationContext(), enterpriseApplyList);
					aEmployeeApplyListAdapter.handler = handler;
					employeelistview.setAdapter(aEmployeeApplyListAdapter);
					break;
				case 8: {
					Intent intent = new Intent(
							EnterpriseListCreateActivity.this,
							CreateEnterpriseActivity.class);
					startActivity(intent);
					break;
				}
				case 9:
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.AddEnterpriseActivity_nocreate),
							Toast.LENGTH_SHORT).show();
					break;
				case 10:
					// the server's answer to a scanned QR code
					Toast.makeText(getApplicationContext(), msg.obj != null ? (String) msg.obj
							: getResources().getString(R.string.Teamlist_noapply), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

		// The pixel value comes from CommonUtil.dip2px, so it changes with the screen density.
		itemH = CommonUtil.dip2px(getApplicationContext(), 48);
		souLayout = (LinearLayout) findViewById(R.id.switch_enterprise_sousuo);
		saoLayout = (LinearLayout) findViewById(R.id.switch_enterprise_saosao);
		createLayout = (LinearLayout) findViewById(R.id.switch_Enterprise_create);
		switchEnterpriseLL = (LinearLayout) findViewById(R.id.switch_enterprise_ll);
		// Both sections stay hidden until a loaded list has entries.
		switchEnterpriseLL.setVisibility(View.GONE);
		switchlistview = (ListView) findViewById(R.id.switch_enterprise_list);
		employeelistview = (ListView) findViewById(R.id.switch_enterprise_add_list);
		enterpriseApplyll=(LinearLayout) findViewById(R.id.switch_Enterprise_ll);
		enterpriseApplyll.setVisibility(View.GONE);
		
		switchlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The row position is captured as final so the thread can read the field
						// list that code 1 filled. A result of 0 is treated as a successful
						// switch; any other value ends the thread silently.
						int result=HttpUtil.changeEnterprise(""+enterpriseList.get(position).EnterpriseId,getApplicationContext());
						if(result==0){
							// Mode 0 is private. The id is stored as a string, the same way load
							// and logout store it.
							SharedPreferences enterpriseSp = getSharedPreferences(
									"MyEnterprise", 0);
							SharedPreferences.Editor  enterpriseEditor = enterpriseSp.edit();
							enterpriseEditor.putString("enterpriseName",enterpriseList.get(position).Name);
							enterpriseEditor.putString("enterpriseId",""+enterpriseList.get(position).EnterpriseId);
							enterpriseEditor.commit();
							try {
								// Upsert by EnterpriseId: update the row if one matches, otherwise
								// create it. A SQLException is only logged, and code 2 is still
								// posted.
								Enterprise enterprise = DataHelper.get(getApplicationContext()).getEnterpriseDao().queryBuilder().where().eq("EnterpriseId", enterpriseList.get(position).EnterpriseId).queryForFirst();
							if (enterprise != null) {
								DataHelper.get(getApplicationContext())
								.getEnterpriseDao().update(enterpriseList.get(position));
							} else {
								DataHelper.get(getApplicationContext())
								.getEnterpriseDao().create(enterpriseList.get(position));
							}
							} catch (SQLException e) {
								e.printStackTrace();
							}
							

							// The list refreshes only after a successful switch.
							Message message=new Message();
							message.what=2;
							handler.sendMessage(message);
						}
					}
				}).start();
			}
		});
		
		souLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EnterpriseListCreateActivity.this,
						AddEnterpriseActivity.class);
				// Opens the search screen with "create" set to 0.
				intent.putExtra("create", 0);
				startActivity(intent);
			}
		});

		saoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EnterpriseListCreateActivity.this,
						CaptureActivity.class);
				// The scanner's answer comes back to onActivityResult under SCANNIN_GREQUEST_CODE.
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
		});
		createLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			new Thread(new Runnable() {					
					@Override
					public void run() {
						// A result of 0 means creation is allowed and posts code 8, which opens
						// the create screen. Any other value posts code 9, which shows a refusal
						// toast.
						int result = HttpUtil.isCreateEnterprise(getApplicationContext());
						if(result==0){
							Message message=new Message();
							message.what=8;
							handler.sendMessage(message);
						}else{
							Message message=new Message();
							message.what=9;
							handler.sendMessage(message);
						}
					}
				}).start();
				
			}
		});
		
	}
	/**
	 * Assigned only when code 1 is handled; code 2 calls refresh on it.
	 */
	ChangeEnterpriseAdapter adapter;
	@Override
	protected void onStart() {

		// Runs load on a new thread every time the screen becomes visible, including on return
		// from the search, create or scan screens.
		new Thread(load).start();
		super.onStart();

	}

	/** Loads my enterprises (code 1) and the applications (code 3); again after a scan joins. */
	Runnable load = new Runnable() {

			@Override
			public void run() {
				// This local list hides the field of the same name; the field is set only when the
				// handler processes code 1.
				List<Enterprise> enterpriseList = HttpUtil
						.getEnterprises(EnterpriseListCreateActivity.this.getApplicationContext());
				// A null result posts nothing. An empty list skips saving but still posts code 1.
				if (enterpriseList != null) {
					// the first enterprise becomes the current one
					if (!enterpriseList.isEmpty()) {
					SharedPreferences enterpriseSp = getSharedPreferences(
							"MyEnterprise", 0);
					SharedPreferences.Editor  enterpriseEditor = enterpriseSp.edit();
					enterpriseEditor.putString("enterpriseName",enterpriseList.get(0).Name);
					enterpriseEditor.putString("enterpriseId",""+enterpriseList.get(0).EnterpriseId);
					enterpriseEditor.commit();
					try {
						Enterprise enterprise = DataHelper.get(getApplicationContext()).getEnterpriseDao().queryBuilder().where().eq("EnterpriseId", enterpriseList.get(0).EnterpriseId).queryForFirst();
					if (enterprise != null) {
						DataHelper.get(getApplicationContext())
						.getEnterpriseDao().update(enterpriseList.get(0));
					} else {
						DataHelper.get(getApplicationContext())
						.getEnterpriseDao().create(enterpriseList.get(0));
					}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					}
					Message message = new Message();
					message.what = 1;
					message.obj = enterpriseList;
					handler.sendMessage(message);
				}
				// Applications are fetched even when the enterprise fetch returned null.
				List<EnterpriseApply> employeeApplyList = HttpUtil
						.getEmployeeapplylist(EnterpriseListCreateActivity.this
								.getApplicationContext());
				if (employeeApplyList != null) {
					Message message = new Message();
					message.what = 3;
					message.obj = employeeApplyList;
					handler.sendMessage(message);
				}

			}
		};
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// "0" is both the default and the value logout writes. Only then is the qiehuan menu
		// inflated, so action_qiehuan can be chosen only when no enterprise is current.
		SharedPreferences accessTokenSp = getSharedPreferences("MyEnterprise", 0);
		String enterpriseid = accessTokenSp.getString("enterpriseId", "0");
		if("0".equals(enterpriseid)){
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.qiehuan, menu);
		}	
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch returns false.
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		case R.id.action_qiehuan:
			// Confirmation dialog: OK shows a progress dialog and starts LogoutTask, and Cancel
			// only closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(EnterpriseListCreateActivity.this)
					.setTitle(
							getResources().getString(
									R.string.taskreceived_Prompt))
					.setMessage(
							getResources().getString(
									R.string.setting_outtasking));
			builder.setPositiveButton(
					getResources().getString(R.string.String_ok),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							logoutProgressDialog = ProgressDialog
									.show(EnterpriseListCreateActivity.this,
											getResources().getString(
													R.string.setting_outtasking1),
											getResources()
													.getString(
															R.string.setting_outtasking2));
							LogoutTask logoutTask = new LogoutTask(); 
							logoutTask.execute((Void) null);
						}
					});
			builder.setNegativeButton(
					getResources().getString(R.string.String_Cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create().show();

			break;
		default:
			break;
		}
		return false;
	}
	
	
	/**
	 * Created in the OK handler and dismissed first thing in LogoutTask.onPostExecute.
	 */
	ProgressDialog logoutProgressDialog;  
	/**
	 * The logout itself is done in onPostExecute on the main thread; the Integer result is not
	 * read there.
	 */
	public class LogoutTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {

			return -1;
		} 

		@Override
		protected void onPostExecute(final Integer result) {
			logoutProgressDialog.dismiss();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Removes every stored task's alarm and then deletes all task rows in one
						// call. This runs on its own thread, so the login screen may open before
						// it finishes.
						List<Task> tasks = DataHelper
								.get(getApplicationContext()).getTaskDao()
								.queryForAll();
						for (int i = 0; i < tasks.size(); i++) {
							AlarmUtil.getInstance(getApplicationContext())
									.removeTaskAlarm(tasks.get(i));
						}
						DataHelper.get(getApplicationContext()).getTaskDao()
								.delete(tasks);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}).start();
			// Looks up device accounts of this app's account type; only the first one is removed
			// below.
			AccountManager accountManager = AccountManager
					.get(EnterpriseListCreateActivity.this);
			Account[] accounts = accountManager
					.getAccountsByType("cn.melrevio.enterprise.account");

			// Cancels the two set alarms, keyed by these strings and negative ids.
			AlarmUtil.getInstance(getApplicationContext()).removeSetAlarm(getResources().getString(R.string.MelreVioReceiver_shangwu3), -255);
			AlarmUtil.getInstance(getApplicationContext()).removeSetAlarm(getResources().getString(R.string.MelreVioReceiver_xiawu3), -254);

			// The rest of logout runs in this callback, after the account is removed, or directly
			// when no device account is left. With a null handler the callback runs on the main
			// thread, so it may start activities.
			AccountManagerCallback<Boolean> callback = new AccountManagerCallback<Boolean>() {
						@Override
						public void run(AccountManagerFuture<Boolean> result) {
							Intent intent = new Intent(
									EnterpriseListCreateActivity.this,
									LoginActivity.class);
							startActivity(intent);
							// The access token is overwritten with the String_wu resource rather
							// than removed.
							SharedPreferences.Editor mEditor = getSharedPreferences(
									"AccessToken", 0).edit();
							mEditor.putString(
									"accesstoken",
									EnterpriseListCreateActivity.this
											.getResources().getString(
													R.string.String_wu));
							mEditor.commit();
							SharedPreferences.Editor  enterpriseEditor = getSharedPreferences("MyEnterprise", 0).edit();
						    // Writing "0" makes onCreateOptionsMenu treat the user as having no
						    // enterprise.
						    enterpriseEditor.putString("enterpriseName", "0");
						    enterpriseEditor.putString("enterpriseId", "0");
						    enterpriseEditor.commit();
							finish();
							// Other screens expose static instances; finishing them keeps back
							// navigation from reaching signed-in screens after login opens.
							if (HomePageActivity.instance != null) {
								HomePageActivity.instance.finish();
							}
							if (TaskReceivedProcessingActivity.instance != null) {
								TaskReceivedProcessingActivity.instance.finish();
							}
							// Stops push delivery for this device until push is started again.
							JPushInterface.stopPush(getApplicationContext());
						}
					};
			if (accounts.length > 0) {
				AccountManager.get(EnterpriseListCreateActivity.this.getApplicationContext())
						.removeAccount(accounts[0], callback, null);
			} else {
				// The callback never reads its future, so passing null here is harmless.
				callback.run(null);
			}

		}
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        switch (requestCode) {  
        case SCANNIN_GREQUEST_CODE:  
            // A cancelled scan shows nothing. The scanned address joins its enterprise (code 10),
            // then both lists reload.
            if(resultCode == RESULT_OK){  
                // The scanner puts the scanned text under the "result" key.
                final Bundle bundle = data.getExtras();   
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = HttpUtil.addQREnterprise(getApplicationContext(), bundle.getString("result"));
                        handler.sendMessage(message);
                        // Calls load directly on this background thread after code 10 is posted.
                        // If a list comes back, its code 1 then opens the home screen.
                        load.run();
                    }
                }).start();
            }   
            break;  
        }  
    }  
	
	/**
	 * Reloads pending applications and posts code 6, with null when none is left.
	 */
	private void getEmployeeapplylist(int isyo) {
		// The network call runs off the main thread, and the result reaches the views only through
		// code 6.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<EnterpriseApply> employeeApplyList = HttpUtil
						.getEmployeeapplylist(EnterpriseListCreateActivity.this
								.getApplicationContext());
				Message message = new Message();
				message.what = 6;
				message.obj = employeeApplyList;
				handler.sendMessage(message);
			}
		}).start();
	}
}
