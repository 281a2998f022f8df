/*
 * Drives the login screen: it checks the typed account and password, signs in over HTTP on a
 * background task, then chooses the next screen from the user's enterprises. Past accounts are
 * kept as a serialized list in the private file "account.obj". onCreate reads it through init()
 * and prefills the last entry, and a successful login moves the used account to the end and writes
 * the list back. LoginTask stores the access token and the account (both in the local database and
 * as a system account), then a worker thread fetches enterprises and posts code 1, 2 or 3 to the
 * Handler. The Handler dismisses the progress dialog, starts the matching activity and finishes
 * this one.
 */
package cn.melrevio.enterprise.activity;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.adapter.LoginSaveEmailAdapter;
import cn.melrevio.enterprise.util.CommonUtil;
import cn.melrevio.enterprise.util.HttpUtil;
import cn.melrevio.enterprise.util.HttpUtil.AccountResult;

import com.j256.ormlite.dao.Dao;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class LoginActivity extends Activity {
	/**
	 * Preferences file "AccessToken"; LoginTask writes the session token here under the key
	 * "accesstoken".
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor mEditor;
	/**
	 * Preferences file "MyEnterprise"; after login it receives the name and id of a working
	 * enterprise.
	 */
	private SharedPreferences enterpriseSp;
	private SharedPreferences.Editor enterpriseEditor;
	/**
	 * Previously used accounts, oldest first and most recent last; it is replaced by whatever
	 * init() reads from "account.obj" and backs the dropdown adapter.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	private ListView mListView;
	private PopupWindow mPopup;
	private LoginSaveEmailAdapter mAdapter;
	private ProgressDialog progressDialog;
	/** PopupWindow 显示标志 */
	private boolean mShowing;
	/** 下拉框是否已经初始化 */
	private boolean mInitPopup;
	private ImageView mImageView;
	private String email;
	Account account = null;
	EditText emailEditText;
	/**
	 * Written by LoginTask.doInBackground and read later by afterRemoteLogin on the same thread,
	 * where it becomes the system account's password.
	 */
	String password;
	RelativeLayout emailRl;
	/** {@inheritDoc} */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Published through the static field so other code can reach the live login screen;
		// onDestroy clears it only if it still points here.
		instance = this;
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		setContentView(R.layout.activity_login);
		getActionBar().setTitle(getResources().getString(R.string.Login_login_bt));
		getActionBar().hide();
		// The editors are created once and reused by the background task and the enterprise
		// thread, which commit through them.
		sp = getSharedPreferences("AccessToken", MODE_PRIVATE);
		enterpriseSp = getSharedPreferences("MyEnterprise", MODE_PRIVATE);
		mEditor = sp.edit();
		enterpriseEditor = enterpriseSp.edit();
		emailRl = (RelativeLayout) findViewById(R.id.linearLayout1);
		emailEditText = (EditText) findViewById(R.id.Address);

		// Must run after emailEditText is bound, because init() writes the last saved account into
		// it.
		init();
		mImageView = (ImageView) findViewById(R.id.show);
		// With saved accounts the dropdown ImageView is shown and the field gets 45dp of right
		// padding; with none the view is hidden and 10dp is enough.
		if (mList.size() > 0) {
			emailEditText.setText(mList.get(mList.size() - 1));
			mImageView.setVisibility(View.VISIBLE);
			emailEditText.setPadding(0, 0, CommonUtil.dip2px(this, 45), 0);
		} else {
			mImageView.setVisibility(View.GONE);
			emailEditText.setPadding(0, 0, CommonUtil.dip2px(this, 10), 0);
		}
		final EditText passwordEditText = (EditText) findViewById(R.id.password);
		Button submitButton = (Button) findViewById(R.id.login_bt);
		Button signupButton = (Button) findViewById(R.id.register_bt);
		mImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if (v.getId() == R.id.show) {
					// The popup is built lazily on the first tap, and only when there are saved
					// accounts, so mPopup stays null and taps do nothing if the list is empty.
					if (mList != null && mList.size() > 0 && !mInitPopup) {
						mInitPopup = true;
						initPopup();
					}
					if (mPopup != null) {
						// mShowing only returns to false through the popup's dismiss listener or
						// onTouchEvent, so each tap alternates between showing and dismissing.
						if (!mShowing) {
							mPopup.showAsDropDown(emailEditText);
							mShowing = true;
						} else
							mPopup.dismiss();
					}
				}
			}
		});
		signupButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
				
				// Hands the saved-account list to the sign-up screen as a Serializable extra.
				intent.putExtra("mlist", mList);
				startActivity(intent);
			}
		});
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean cancel = false;
				View focusView = null;
				if (TextUtils.isEmpty(emailEditText.getText().toString())) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Signup_email), Toast.LENGTH_SHORT).show();
					focusView = emailEditText;
					cancel = true;
				} else if (!emailEditText.getText().toString().matches("(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)")
						&& !emailEditText.getText().toString().matches("^(1)\\d{10}$")) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Signup_email_eorr), Toast.LENGTH_SHORT).show();
					focusView = emailEditText;
					cancel = true;
				} else if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Signup_password), Toast.LENGTH_SHORT).show();
					focusView = passwordEditText;
					cancel = true;
				} else if ((passwordEditText.getText().toString()).length() < 4) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Signup_password_eorr1), Toast.LENGTH_SHORT).show();
					focusView = passwordEditText;
					cancel = true;
				} else if ((passwordEditText.getText().toString()).length() > 20) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Signup_password_eorr2), Toast.LENGTH_SHORT).show();
					focusView = passwordEditText;
					cancel = true;
				}

				if (cancel) {
					// There was an error; don't attempt login and focus the
					// first
					// form field with an error.
					focusView.requestFocus();

				} else {
					email = (emailEditText.getText().toString());

					// Without a network only a toast appears and no task starts. Otherwise the
					// progress dialog stays up until onPostExecute or the Handler dismisses it.
					if (HttpUtil.isNetWork(getApplicationContext())) {
						LoginTask task2 = new LoginTask();
						task2.execute(emailEditText.getText().toString(),
								passwordEditText.getText().toString());
						progressDialog.setMessage(getResources().getString(R.string.Login_logining_bt));
						progressDialog.show();
					} else {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		TextView forgetpassword = (TextView) findViewById(R.id.forgetpassword); // 找回密码
		forgetpassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		forgetpassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this, ForgetpasswordActivity.class);
				startActivity(intent);
			}

		});
	}

	/**
	 * Failures such as a missing file or an unreadable stream are only printed, and mList then
	 * keeps its empty initial list.
	 */
	private void init() {// 读取保存的账号
		ObjectInputStream in = null;
		try {
			InputStream is = this.openFileInput("account.obj");
			in = new ObjectInputStream(is);
			// The file holds one serialized ArrayList<String>, the same object that onPostExecute
			// writes.
			mList = (ArrayList<String>) in.readObject();
			if (mList.size() > 0) {
				emailEditText.setText(mList.get(mList.size() - 1));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds the dropdown as a ListView inside a focusable PopupWindow. Picking a row copies that
	 * account into the email field and closes the popup.
	 */
	private void initPopup() {
		mAdapter = new LoginSaveEmailAdapter(this.getApplicationContext(),
				mList);
		mListView = new ListView(this);
		mListView.setDivider(null);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				emailEditText.setText(mList.get(position));
				mPopup.dismiss();
			}
		});
		// The width is read from the email row when the popup is first built, so it matches that
		// row's laid-out width at that moment.
		int height = LayoutParams.WRAP_CONTENT;
		int width = emailRl.getWidth();
		mPopup = new PopupWindow(mListView, width, height, true);
		mPopup.setOutsideTouchable(true);
		mPopup.setFocusable(true);
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		// 监听事件
		mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Keeps the toggle flag in step however the popup closes: a row pick, a touch
				// outside or the back key.
				mShowing = false;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity closes an open dropdown and resets the toggle flag
		// before normal handling.
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
			mShowing = false;
		}
		return super.onTouchEvent(event);
	}

	// 按键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyEvent = true;

		// The first press of Back, not key repeats, opens the exit confirmation built in
		// onCreateDialog with id 1; the event is reported as handled.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)

		{
			showDialog(1);
		} else {
			keyEvent = super.onKeyDown(keyCode, event);

		}

		return keyEvent;

	}

	// Class1－－－用户登录
	class LoginTask extends AsyncTask<String, Void, Integer> {
		protected Integer doInBackground(String... params) {
			// The result stays -1 when the request, the parsing or the token handling throws, so
			// onPostExecute takes its generic failure branch.
			Integer i = -1;
			String email = params[0];
			password = params[1];
			HttpClient client = HttpUtil.getNewHttpClient(); // 获取httpclient对象
			// Both values are URI-encoded into the query string of a GET to the account service's
			// Login endpoint.
			HttpGet httpGet = new HttpGet(HttpUtil.ACCOUNT_URI + "Login"
					+ "?account=" + Uri.encode(email) + "&password=" + Uri.encode(password));
			HttpUtil.setHttpGet(httpGet, getApplicationContext(), 0);
			try {
				HttpResponse res = client.execute(httpGet);
				String str = EntityUtils.toString(res.getEntity());
				AccountResult result = HttpUtil.gson.fromJson(str,
						AccountResult.class);
			
				// ErrorCode 0 means success; any other code is returned unchanged for
				// onPostExecute to act on.
				if (result.ErrorCode == 0) {
					// Splits the header's string form on ':' and stores the second piece as the
					// token.
					String token = res.getFirstHeader("Access-Token")
							.toString(); // 获取token
					String ret[] = token.split(":");
					mEditor.putString("accesstoken", ret[1]);
					mEditor.commit();
					account = result.Data;
					// Runs on the background thread, so database and AccountManager work stays off
					// the UI thread.
					afterRemoteLogin(result.Data);
				}

				i = result.ErrorCode;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
		}

		protected void onPostExecute(Integer i) {

			// On success the dialog stays open; the enterprise thread's Handler message dismisses
			// it later.
			if (i == 0) {

				String emailString = emailEditText.getText().toString();
				// Removing before adding keeps entries unique and moves the used one to the end.
				// Example: [a, b], logging in as a, gives [b, a], so a is prefilled next time.
				mList.remove(emailString);// 排重
				mList.add(emailString);
				ObjectOutputStream out = null;
				try {
					FileOutputStream os = LoginActivity.this.openFileOutput(
							"account.obj", MODE_PRIVATE);
					out = new ObjectOutputStream(os);
					out.writeObject(mList);
					for (int j = 0; j < mList.size(); j++) {
						Log.i("TAG", mList.get(j).toString());
					}

				} catch (Exception e) {

				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Fetches the user's enterprises off the UI thread and reports the outcome to the
				// Handler: 1 = list fetched but none working, 2 = at least one working, 3 = list
				// is null.
				new Thread(new Runnable() {
					@Override
					public void run() {
						List<Enterprise> lists = HttpUtil.getEnterprises(getApplicationContext());
						if (lists != null) {
							boolean isgoto = true;
							// Each working enterprise is inserted into the local database. Its
							// name and id overwrite the preferences, so the last working one in
							// the list is the one kept.
							for (int i = 0; i < lists.size(); i++) {
								if (lists.get(i).IsWorking) {
									isgoto = false;
									try {
										DataHelper.get(getApplicationContext()).getEnterpriseDao().create(lists.get(i));
									} catch (SQLException e) {
										e.printStackTrace();
									}
									enterpriseEditor.putString("enterpriseName", lists.get(i).Name);
									enterpriseEditor.putString("enterpriseId", lists.get(i).EnterpriseId + "");
									enterpriseEditor.commit();
								}
							}
							if (isgoto) {
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);

							} else {
								Message message = new Message();
								message.what = 2;
								handler.sendMessage(message);

							}
						} else {
							Message message = new Message();
							message.what = 3;
							handler.sendMessage(message);
						}
					}
				}).start();

			} else if (i == 1005) {
				// Code 1005 dismisses the progress dialog and shows an alert whose only button
				// closes it.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						LoginActivity.this);
				builder.setMessage(getResources().getString(R.string.Login_eorr));
				builder.setNegativeButton(
						getResources().getString(R.string.Login_eorr_sets),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.show();

			} else {
				// Every other failure, including -1 from an exception, just dismisses the dialog
				// without a message.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}

		/**
		 * @param user
		 *            保存到本地数据库，生成一个系统账号
		 */
		public void afterRemoteLogin(Account user) {
			try {
				// Inserts the account if its id is not yet stored and updates it otherwise, so
				// repeated logins do not duplicate rows.
				Dao<Account, Integer> accountDao = DataHelper
						.get(getApplicationContext()).getAccountDao();
				Account accountTmp = accountDao.queryForId(user.getAccountId());
				if (accountTmp == null) {
					accountDao.create(user);
				} else {
					accountDao.update(user);
				}

				// The system account is named by the numeric account id and carries the password
				// from the form.
				android.accounts.Account account = new android.accounts.Account(user.getAccountId() + "",
						"cn.melrevio.enterprise.account");
				AccountManager accountManager = AccountManager
						.get(getApplicationContext());
				boolean ifSuccess = accountManager.addAccountExplicitly(
						account, password, null);

				// Only when the screen was opened with an authenticator response and the account
				// was newly added is a result returned to the requesting caller.
				Bundle extras = getIntent().getExtras();
				if (extras != null && ifSuccess) {
					AccountAuthenticatorResponse response = (AccountAuthenticatorResponse) extras
							.getParcelable(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
					Bundle result = new Bundle();
					// The reported account name is the email, or the phone number when the email
					// is empty.
					if (!user.getEmail().equals("")) {
						result.putString(
								AccountManager.KEY_ACCOUNT_NAME, user.getEmail());
					} else {
						result.putString(
								AccountManager.KEY_ACCOUNT_NAME, user.getPhone());
					}

					result.putString(AccountManager.KEY_ACCOUNT_TYPE,
							"cn.melrevio.enterprise.account");

					response.onResult(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	protected void onDestroy() {
		// Another instance may have replaced the static reference already; only clear it if it is
		// still this one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	public static LoginActivity instance = null;
	/**
	 * Created on the UI thread, so messages from the enterprise thread are handled there and may
	 * touch views and start activities.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// No working enterprise: open the add-enterprise screen with extra "create" = 1 and
			// close login.
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				Intent intent1 = new Intent(LoginActivity.this,
						AddEnterpriseActivity.class);
				intent1.putExtra("create", 1);
				startActivity(intent1);
				finish();
				break;
			// A working enterprise was saved: go straight to the home page.
			case 2:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				Intent intent = new Intent(LoginActivity.this,
						HomePageActivity.class);
				startActivity(intent);
				finish();
				break;
			// The enterprise list came back null: open the enterprise list screen.
			case 3:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				Intent enterpriseIntent = new Intent(LoginActivity.this,
						EnterpriseListCreateActivity.class);
				startActivity(enterpriseIntent);
				finish();

				break;

			// Code 500 shows the network error toast and leaves the screen open.
			case 500:
				Toast.makeText(LoginActivity.this,
						getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}

	};

	// Class2－－－－－发送邮箱任务
	public class SendTicketTask extends AsyncTask<String, Void, Integer> {

		/**
		 * Requests a password ticket for the given email and returns the service's ErrorCode, or
		 * -1 if the request or parsing fails.
		 */
		protected Integer doInBackground(String... params) {
			Log.i("SendTicketTask", params[0]);

			HttpClient client = HttpUtil.getNewHttpClient(); // 获取httpclient对象
			HttpGet httpGet = new HttpGet(HttpUtil.ACCOUNT_URI
					+ "SendPasswordTicket" + "?email=" + Uri.encode(params[0]));

			try {
				HttpUtil.setHttpGet(httpGet, getApplicationContext(), 0);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Header setup errors above are only printed, so the request is still sent.
			Integer i = -1;
			try {
				HttpResponse res = client.execute(httpGet);
				String str = EntityUtils.toString(res.getEntity());
				Log.i("LoginFragment", str);
				AccountResult result = HttpUtil.gson.fromJson(str,
						AccountResult.class);
				i = result.ErrorCode;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
		}

		protected void onPostExecute(Integer i) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// 0 shows the toast for a sent email; any other result, including -1, shows the
			// failure toast.
			if (i == 0) {
				Toast.makeText(LoginActivity.this,
						getResources().getString(R.string.Login_eorr_goemail), Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(LoginActivity.this,
						getResources().getString(R.string.Login_eorr_noemail), Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Id 1 is the exit confirmation opened from onKeyDown; any other id gets no dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			return new AlertDialog.Builder(LoginActivity.this)
					.setMessage(getResources().getString(R.string.Login_out))
					.setTitle(getResources().getString(R.string.Login_out2))
					.setPositiveButton(
							getResources().getString(R.string.String_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									// Confirming ends the whole app process, not only this
									// activity.
									android.os.Process.killProcess(android.os.Process.myPid());
									System.exit(0);
									finish();
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.String_Cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
		}
		return null;

	}
}
