/*
 * Lets the signed-in user change their password, or ask for a reset email, and after a successful
 * change logs them out and returns to the login screen. The password request runs on a plain
 * thread and posts code 1 (accepted) or 2 (rejected or failed) to the handler, which runs on the
 * main thread. Code 1 starts LogoutTask, which calls the logout endpoint and then clears task
 * alarms, the device account, the stored access token and push. The single logoutProgressDialog is
 * shared by the reset-email request and the logout, and each one dismisses it when it finishes.
 */
package cn.melrevio.enterprise.activity;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.MelreVioReceiver;
import cn.melrevio.enterprise.util.AlarmUtil;
import cn.melrevio.enterprise.util.CommonUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ChangePasswordActivity extends Activity {

	// 旧密码输入框
	EditText oldPassword;
	// 新密码输入框
	EditText newPassword;
	// 重复新密码输入框
	EditText verifynewPassword;
	// 忘记密码按钮
	TextView ForgetPasswordText;
	//退出的进度条显示类
	ProgressDialog logoutProgressDialog;
	//处理修改密码结果的Handler
	Handler handler = new Handler() {
		// The codes come only from the thread started in onOptionsItemSelected. Because this runs
		// on the main thread, it can show toasts and dialogs directly.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case 1:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.ChangePassword_ok), Toast.LENGTH_LONG).show();
				//进度块提示布局
				logoutProgressDialog = ProgressDialog.show(ChangePasswordActivity.this,
						getResources().getString(R.string.ChangePassword_ok1),getResources().getString(R.string.ChangePassword_ok2));
				// The dialog shown just above stays up until LogoutTask.onPostExecute dismisses
				// it.
				LogoutTask logoutTask=new LogoutTask();
				logoutTask.execute((Void) null);
				
				break;
			// Code 2 covers both a nonzero ErrorCode from the server and any exception raised
			// while sending the request.
			case 2:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.ChangePassword_nook), Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar()
				.setTitle(
						getResources().getString(R.string.ChangePassword_title));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_change_password);
		//实例化进度条布局
		logoutProgressDialog = new ProgressDialog(this);
		//忘记密码布局
		ForgetPasswordText = (TextView) findViewById(R.id.change_password_forget_text);
		//忘记密码文字加下划线
		ForgetPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		//旧密码
		oldPassword = (EditText) findViewById(R.id.old_password);
		//新密码
		newPassword = (EditText) findViewById(R.id.new_password);
		//重复密码
		verifynewPassword = (EditText) findViewById(R.id.verify_new_password);
		
		//忘记密码点击事件
		ForgetPasswordText.setOnClickListener(new View.OnClickListener() {

			// Builds a dialog with an email field prefilled from the stored account, so the user
			// usually only has to confirm it.
			public void onClick(View v) {
				
				//向服务器请求验证码
				final EditText emailSendEditText = new EditText(
						ChangePasswordActivity.this);
				emailSendEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				String email = DataHelper.get(getApplicationContext()).getAccount().getEmail();
				emailSendEditText.setText(email);
				AlertDialog.Builder emailSendBuilder = new AlertDialog.Builder(
						ChangePasswordActivity.this)
						.setTitle(
								getResources().getString(R.string.ChangePasswordc_forgetpassword))
						.setView(emailSendEditText)
						.setMessage(
								getResources().getString(R.string.ChangePasswordc_email))
						.setPositiveButton(
								getResources().getString(R.string.ChangePasswordc_password),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The only check is that the text contains an "@", so
										// "user" is rejected and "a@b" is accepted.
										if (!emailSendEditText.getText()
												.toString().contains("@")) {
											emailSendEditText
													.setError(getResources().getString(R.string.Signup_email_eorr));
											emailSendEditText.requestFocus();
											//通过反射让对话框保持显示
											try {
												// The field is looked up on the superclass of the
												// dialog's runtime class. If the lookup fails, the
												// error is only printed, and the method still
												// returns without sending anything.
												Field field = dialog
														.getClass()
														.getSuperclass()
														.getDeclaredField(
																"mShowing");
												field.setAccessible(true);
												field.set(dialog, false);
											} catch (Exception e) {
												e.printStackTrace();
											}
											return;
										} else {

											//恢复对话框可关闭
											try {
												// The same dialog instance may have been set to
												// false by an earlier invalid attempt. Setting it
												// back to true lets the dialog close normally once
												// the email passes the check.
												Field field = dialog
														.getClass()
														.getSuperclass()
														.getDeclaredField(
																"mShowing");
												field.setAccessible(true);
												field.set(dialog, true);
											} catch (Exception e) {
												e.printStackTrace();
											}
											// With no network, only a toast is shown and no
											// request is sent.
											boolean result = HttpUtil
													.isNetWork(getApplicationContext());
											if (result) {

												//发送重置密码的验证码
												new AsyncTask<String, Void, Integer>() {
													protected Integer doInBackground(String... params) {
														return HttpUtil.senPassword(params[0], getApplicationContext());
													}
													// A result of -1 selects Login_eorr_noemail, and any
													// other value, for example 0, selects
													// Login_eorr_goemail.
													protected void onPostExecute(Integer i) {
														logoutProgressDialog.dismiss();
														Toast.makeText(ChangePasswordActivity.this, getResources().getString(i != -1 ? R.string.Login_eorr_goemail : R.string.Login_eorr_noemail), Toast.LENGTH_LONG).show();
													}
												}.execute(emailSendEditText
																.getText()
																.toString());
												// The dialog is shown right after execute is queued.
												// onPostExecute runs later on the main thread, so
												// the dismiss always comes after this show.
												logoutProgressDialog.setMessage(getResources().getString(R.string.ChangePasswordc_go));
												logoutProgressDialog.show();
											} else {
												Toast
														.makeText(
																getApplicationContext(),
																getResources()
																		.getString(
																				R.string.String_network),
																Toast.LENGTH_SHORT)
														.show();
											}

										}
									}
								}).setNegativeButton(
								getResources().getString(R.string.String_Cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										//恢复对话框可关闭
										try {
											// This clears any false flag left by an invalid
											// attempt, so that the dismiss below actually closes
											// the dialog.
											Field field = dialog.getClass()
													.getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											field.set(dialog, true);
										} catch (Exception e) {
											e.printStackTrace();
										}
										dialog.dismiss();
									}
								});

				emailSendBuilder.show();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_password, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returning true marks the home and change items as handled, and default passes every
		// other item on as false.
		boolean back = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		// The length rule is checked before the match rule. For example, "abc12" (5 characters)
		// gets the ChangePasswordc_dayu toast, while "abcdef" against "abcdeg" gets
		// ChangePasswordc_nosame.
		case R.id.action_change:
			//新密码长度不能少于6位
			if(newPassword.getText().toString().length()>=6){
				//并且新密码和重复密码要相同，并且不能为空
			if (newPassword.getText().toString()
					.equals(verifynewPassword.getText().toString())
					&& !verifynewPassword.getText().toString().equals("")) {
				//请求修改密码的后台接口
				new Thread(new Runnable() {
					// Both passwords go through Uri.encode so that characters such as "&" or a
					// space cannot split the query. For example, "a&b" is sent as "a%26b".
					public void run() {
						DefaultHttpClient client = new DefaultHttpClient();
						HttpGet httpGet = new HttpGet(HttpUtil.ACCOUNT_URI
								+ "modifypassword?newpassword="
								+ Uri.encode(verifynewPassword.getText().toString())
								+ "&currentpassword="
								+ Uri.encode(oldPassword.getText().toString()));
						HttpUtil.setHttpGet(httpGet, getApplicationContext(),
								1);
						try {
							HttpResponse httpResponse = client.execute(httpGet);
							String response = EntityUtils
									.toString(httpResponse.getEntity());
							Log.i(HttpUtil.class.getSimpleName(), response);
							// Gson returns null for an empty body, so reading ErrorCode then
							// throws, and the catch below reports that as code 2.
							HttpUtil.AccountResult result = HttpUtil.gson.fromJson(
									response, HttpUtil.AccountResult.class);
							// Only ErrorCode 0 leads to the logout path, and every other value is
							// treated as a failure.
							if (result.ErrorCode == 0) {

								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);

							} else {
								Message message = new Message();
								message.what = 2;
								handler.sendMessage(message);
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(2);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(2);
						}
					};
				}).start();

			} else {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.ChangePasswordc_nosame),
						Toast.LENGTH_SHORT).show();
			}
			
		}else{
			Toast.makeText(
					this,
					getResources().getString(
							R.string.ChangePasswordc_dayu),
					Toast.LENGTH_SHORT).show();
		}
			break;
		default:
			back = false;
			break;
		}
		return back;

	}
	/**
	 * Logs the account out on the server, then clears local state and opens LoginActivity. The
	 * cleanup in onPostExecute runs whatever code doInBackground returns.
	 */
	public class LogoutTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... arg0) {
			// This stays 0 when the request or parsing throws, because the catch block leaves it
			// unchanged.
			Integer integer = 0;
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(HttpUtil.ACCOUNT_URI + "Logout?accountid="
					+ new DataHelper(getApplicationContext()).getAccount().getAccountId());
			httpGet.addHeader("Access-Token",
					CommonUtil.getAccesstoken(getApplicationContext()));
			// The terminal type is "android" followed directly by the version name, so version
			// name "1.2" is sent as "android1.2". The version code goes in its own header as a
			// decimal string.
			httpGet.addHeader("Terminal-Type", "android"+HttpUtil.getVersionName(getApplicationContext()).versionName);
			httpGet.addHeader("Terminal-Version", HttpUtil.getVersionName(getApplicationContext()).versionCode+"");
			try {
				HttpResponse httpResponse = client.execute(httpGet);
				String response = EntityUtils.toString(httpResponse.getEntity());
				Log.i(HttpUtil.class.getSimpleName(), response);
				HttpUtil.AccountResult result = HttpUtil.gson.fromJson(response, HttpUtil.AccountResult.class);
				// On success, the stored account is read and written back through its DAO. This
				// code does not change any field in between.
				if(result.ErrorCode==0){
				
					Account user=new DataHelper(getApplicationContext()).getAccount();
					new DataHelper(getApplicationContext()).getAccountDao().update(user);
				}
				integer=result.ErrorCode;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return integer;
		}
		@Override
		protected void onPostExecute(final Integer code) {
			logoutProgressDialog.dismiss();
			// The database query and the alarm removals run on their own thread. Only tasks whose
			// ExecutorId equals the current account id have their alarms removed.
			new Thread(new Runnable() {
				public void run() {
					try {
						List<Task> task=DataHelper.get(getApplicationContext()).getTaskDao().queryBuilder().where().eq("ExecutorId",DataHelper.get(getApplicationContext()).getAccount().getAccountId()).query();
						for(int i=0;i<task.size();i++){
							AlarmUtil.getInstance(getApplicationContext()).removeTaskAlarm(task.get(i));
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					
				};
			}).start();
			final android.accounts.Account[] accounts = AccountManager.get(ChangePasswordActivity.this).getAccountsByType(
					"cn.melrevio.enterprise.account");
			// Cancels two more alarms through AlarmUtil, each identified by a string resource
			// together with a fixed id.
			AlarmUtil.getInstance(getApplicationContext()).removeSetAlarm(getResources().getString(R.string.MelreVioReceiver_shangwu3), -255);
			AlarmUtil.getInstance(getApplicationContext()).removeSetAlarm(getResources().getString(R.string.MelreVioReceiver_xiawu3), -254);
			// The rest runs in the removal callback, or directly when no device account is left.
			AccountManagerCallback<Boolean> callback =
					new AccountManagerCallback<Boolean>() {
						// Opens LoginActivity, overwrites the saved access token with the
						// String_wu text, and finishes this screen plus HomePageActivity and
						// TaskReceivedProcessingActivity when their static instances are set. Push
						// is stopped last. The future is never read, so a null future is accepted.
						public void run(AccountManagerFuture<Boolean> future) {
							Intent t = new Intent(
									ChangePasswordActivity.this,
									LoginActivity.class);
							startActivity(t);
							SharedPreferences.Editor mEditor = getSharedPreferences(
									"AccessToken", MODE_PRIVATE)
									.edit();
							mEditor.putString("accesstoken",
									getResources().getString(R.string.String_wu));
							mEditor.commit();
							finish();
							if (HomePageActivity.instance != null)
								HomePageActivity.instance.finish();
							if (TaskReceivedProcessingActivity.instance != null)
								TaskReceivedProcessingActivity.instance.finish();
							JPushInterface.stopPush(getApplicationContext());
						}
					};
			// Only the first account of this type is removed. When there is none, the callback
			// runs at once so that logout still finishes.
			if (accounts.length > 0) {
				AccountManager.get(getApplicationContext()).removeAccount(accounts[0],
						callback, null);
			} else {
				callback.run(null);
			}
		}
	}
	
}
