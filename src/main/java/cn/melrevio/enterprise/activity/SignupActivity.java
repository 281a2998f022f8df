/*
 * Runs a sign-up screen where the user enters a full name, a phone number or email address, a
 * verification code and a password. The code button and the submit button each call HttpUtil on a
 * background thread, and the result comes back to the main thread as a message for the handler. A
 * successful sign-up records the account in the local database and in AccountManager, saves the
 * list of used addresses, and then fetches enterprises to choose the next screen. The static
 * countdown fields are shared by every instance, and the handler's case 1 and case 2 pass messages
 * back and forth to run the resend timer.
 */
package cn.melrevio.enterprise.activity;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.adapter.LoginSaveEmailAdapter;
import cn.melrevio.enterprise.util.HttpUtil;

import com.j256.ormlite.dao.Dao;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class SignupActivity extends Activity { 
	
	EditText emailEditText;
	EditText passwordEditText;
	EditText fullnameEditText;
	TextView agreementText;
	TextView switchText;
	Button getTicketcodeBtn;
	EditText ticketcodeEdit;
	/**
	 * Written by SignupTask from the parsed response body; its ErrorCode becomes the task's
	 * result.
	 */
	HttpUtil.SignupResult signupResult;
	private ProgressDialog progressDialog;
	ImageView switchImage;
	/**
	 * 0 means phone mode and 1 means email mode, and this value decides which HttpUtil code
	 * request and which setSignup argument slot the entered text goes to.
	 */
	int isSwitch=0;
	String Password;
	/**
	 * Saved addresses read by init(); the last element is treated as the most recent one.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	private LoginSaveEmailAdapter mAdapter;
	private ListView mListView;
	private PopupWindow mPopup;
	private boolean mInitPopup;
	/**
	 * Cleared by the popup's dismiss listener.
	 */
	private boolean mShowing;
	LinearLayout sigupll;
    /**
     * Seconds left on the resend countdown; it is static, so it carries over between instances of
     * this activity.
     */
    static int myI=120;
    /**
     * Keeps the countdown running while true; a successful sign-up sets it false so that the next
     * tick stops and resets the button.
     */
    static boolean mybl=true;
   
	/**
	 * Runs on the main thread and turns worker results into UI changes: 1001 to 1004 and 0 show
	 * toasts, 1 to 3 drive the countdown, 4 handles a successful sign-up, and 11 to 13 pick the
	 * next screen.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg){
			switch (msg.what) {
			//1001邮箱没有注册
			case 1001:
				// The code request failed, so the button is enabled again so the user can retry.
				getTicketcodeBtn.setEnabled(true);
				Toast.makeText(SignupActivity.this, R.string.Signup_nosignup_email,
						Toast.LENGTH_SHORT).show();
				break;
			//1002手机没有注册
			case 1002:
				getTicketcodeBtn.setEnabled(true);
				Toast.makeText(SignupActivity.this, R.string.Signup_nosignup_phone,
						Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				Toast.makeText(SignupActivity.this, R.string.Signup_nocode,
						Toast.LENGTH_SHORT).show();
				break;
			case 1004:
				Toast.makeText(SignupActivity.this, R.string.Signup_nocode2,
						Toast.LENGTH_SHORT).show();
				break;
			// Also reached when setSignup returns an error code other than 0, 1003 or 1004,
			// because a new Message has what equal to 0.
			case 0:
				Toast.makeText(SignupActivity.this, R.string.String_network,
						Toast.LENGTH_SHORT).show();
				break;
			// Each tick sleeps one second on a worker thread, sends 2 and then decrements myI;
			// case 2 immediately sends 1 again, which closes the loop. Starting from 120, the loop
			// runs about 120 times before myI reaches 0.
			case 1:
				
				if(myI>0&&mybl){
					new Thread(new Runnable() {						
						@Override
						public void run() {
							try {
								new Thread();
								Thread.sleep(1000);
								Message message=new Message();
								message.what = 2;
								handler.sendMessage(message);
								myI=myI-1;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
				else{
					// Reached when the count runs out or mybl was cleared; it restores the button
					// through case 3 and resets both statics for the next request.
					Message message=new Message();
					message.what = 3;
					handler.sendMessage(message);
					myI=120;
					mybl=true;
				}
				break;
			case 2:							
				// Shows the remaining seconds and keeps the button disabled and greyed out while
				// the countdown runs.
				getTicketcodeBtn.setText(myI+getResources().getString(R.string.changeaffirm_time_send));
				getTicketcodeBtn.setBackgroundColor(getResources().getColor(R.color.comtaskdray));
				getTicketcodeBtn.setTextColor(getResources().getColor(R.color.darkgray));
				getTicketcodeBtn.setEnabled(false);	
				Message message=new Message();
				message.what = 1;
				handler.sendMessage(message);
				break;
			case 3:
				getTicketcodeBtn.setText(getResources().getString(R.string.changeaffirm_send));
				getTicketcodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button));
				getTicketcodeBtn.setTextColor(getResources().getColor(R.color.white));
				getTicketcodeBtn.setEnabled(true);
				break;
			case 4:
				// msg.obj carries the Account returned by setSignup.
				final Account remoteUser = (Account)msg.obj;
				afterRemoteLogin(remoteUser);
				List<String> mList2=new ArrayList<String>();
				Intent getintent=getIntent();
				// Expects the launching intent to carry the saved address list under "mlist".
				mList2=getintent.getStringArrayListExtra("mlist");
				// Removing before adding moves an existing entry to the end, so the list holds no
				// duplicate of it and its last element is the address just used.
				mList2.remove(emailEditText.getText().toString());
				mList2.add(emailEditText.getText().toString());
				ObjectOutputStream oos = null;
				try {
					// A private file is overwritten with the updated list; init() reads the list
					// back from account.obj2.
					FileOutputStream fs = openFileOutput("account.obj", MODE_PRIVATE);
					oos = new ObjectOutputStream(fs);
					oos.writeObject(mList2);
				} catch (Exception e) {
					// a failed write of the saved list is ignored
				}finally{
					if(oos != null){
		                try {
		                	oos.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}	
		            }		
				}
				// Fetches enterprises off the main thread, because HttpUtil performs network I/O.
				new Thread(new Runnable() {						
					@Override
					public void run() {
						List<Enterprise> elst = HttpUtil.getEnterprises(SignupActivity.this.getApplicationContext());
						if (elst != null) {
							boolean isgoto = true;
							// Each enterprise marked IsWorking is stored in the local database and
							// in preferences; if several are marked, the preferences keep the last
							// one.
							for (int i = 0; i < elst.size(); i++) {
								if (elst.get(i).IsWorking) {
									isgoto = false;
									try {
										DataHelper.get(getApplicationContext())
												.getEnterpriseDao().create(elst.get(i));
									} catch (SQLException e) {
										e.printStackTrace();
									}

									SharedPreferences sp = getSharedPreferences(
											"MyEnterprise", MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("enterpriseName",
											elst.get(i).Name);
									editor.putString("enterpriseId", ""+elst.get(i).EnterpriseId);
									editor.commit();
								}
							}
							// No working enterprise leads to 11, at least one leads to 12, and a
							// null list leads to 13.
							if (isgoto) {
								Message message=new Message();
								message.what = 11;
								handler.sendMessage(message);
							} else {
								Message message=new Message();
								message.what = 12;
								handler.sendMessage(message);
							}
						} else {
							Message message=new Message();
							message.what = 13;
							handler.sendMessage(message);
						}
					}
				}).start();
				break;
			// Opens the add-enterprise screen with create set to 1.
			case 11:
				if(progressDialog != null)
					progressDialog.dismiss(); 
				Intent intent = new Intent(SignupActivity.this,
						AddEnterpriseActivity.class);
				intent.putExtra("create", 1);
				startActivity(intent);
				finish();
				break;
			case 12:
				if(progressDialog != null)
					progressDialog.dismiss(); 
				Intent i = new Intent(SignupActivity.this,HomePageActivity.class);
				startActivity(i);
				finish();
				break;
			// Also finishes the login screen, if one is alive, so that back navigation does not
			// return to it.
			case 13:
				if(progressDialog != null)
					progressDialog.dismiss(); 
				Intent i2 = new Intent(SignupActivity.this,
						EnterpriseListCreateActivity.class);				
				SignupActivity.this.startActivity(i2);
				progressDialog.dismiss();
				finish();
				if (LoginActivity.instance != null) {
					LoginActivity.instance.finish();
				}	
				break;
			
			}
		};
	};
	
	/**
	 * getActionBar needs a newer API level than the lint minimum, which is why NewApi is
	 * suppressed here.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.Signup_Title);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.SignupActivity_dialog));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The dialog cannot be dismissed by the user, so only the handler's cases 11 to 13 or
		// SignupTask close it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		setContentView(R.layout.activity_signup);
		sigupll=(LinearLayout)findViewById(R.id.sigupll);
		emailEditText = (EditText)findViewById(R.id.text_email);
		passwordEditText = (EditText)findViewById(R.id.text_password);
		agreementText = (TextView)findViewById(R.id.user_agreement_text);
		fullnameEditText = (EditText)findViewById(R.id.text_fullname);
		Button submitButton = (Button)findViewById(R.id.submit);
		switchText=(TextView)findViewById(R.id.Switch_text);
		switchImage=(ImageView)findViewById(R.id.switch_image);
		getTicketcodeBtn=(Button)findViewById(R.id.ticketcode_btn);
		ticketcodeEdit=(EditText)findViewById(R.id.ticketcode_edit);
		getTicketcodeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty field shows a hint that fits the current mode and sends no request.
				if(emailEditText.getText().toString().equals("")){
					if(isSwitch==0){
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.Signup_email1), Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.Signup_email2), Toast.LENGTH_SHORT).show();
					}
				}else if(emailEditText.getText().toString().matches("(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)")||emailEditText.getText().toString().matches("^(1)\\d{10}$")){										
					// The button stays disabled until a handler message re-enables it, either case
					// 1001/1002 or case 3 at the end of the countdown.
					getTicketcodeBtn.setEnabled(false);
					new Thread(new Runnable() { 
						
						@Override
						public void run() {
							if(isSwitch==0){
								int getPhote = HttpUtil.getPhoneTicketcode(emailEditText.getText().toString(),getApplicationContext());
								// Only 0 starts the countdown and only 1002 reports an error; any
								// other return code sends no message.
								if(getPhote==0){
									Message msg=new Message();
									msg.what=1;
									handler.sendMessage(msg);
								}else if(getPhote == 1002){
									Message msg=new Message();									
									msg.what =1002;
									handler.sendMessage(msg);
								}
							}
							else{
								int getEmail=HttpUtil.getEmailTicketcode(emailEditText.getText().toString(),getApplicationContext());
								if(getEmail==0){
									Message msg=new Message();
									msg.what=1;
									handler.sendMessage(msg);
								}else if(getEmail == 1001){
									Message msg=new Message();
									
									msg.what =1001;
									handler.sendMessage(msg);
								}
							}							
						}
					}).start();
					
				}
				
			}
		});
		isSwitch=0;
		// Flips isSwitch and swaps the icon, the switch label and the input hint between phone and
		// email.
		switchText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isSwitch==0){
					isSwitch=1;
					switchImage.setImageDrawable(getResources().getDrawable(R.drawable.email_blue));
					switchText.setText(getResources().getString(R.string.Signup_text_switchphone));
					emailEditText.setHint(getResources().getString(R.string.Signup_text_email));
				}
				else{
					switchImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_call));
					switchText.setText(getResources().getString(R.string.Signup_text_switchemail));
					emailEditText.setHint(getResources().getString(R.string.Signup_text_phone));
					isSwitch=0;
				}
				
			}
		});
		// Called after emailEditText is found, because init() may prefill that field.
		init();
		agreementText.setOnClickListener(new View.OnClickListener() {
			
			@Override 
			public void onClick(View v) {
		         
				// The device connection is checked on the main thread; the server check runs on a
				// worker because it uses the network.
				boolean isNetWork = HttpUtil.isNetWork(getApplicationContext());
				if (isNetWork) {		
		        	 new Thread(new Runnable() {
						
						@Override
						public void run() {
							boolean isworkservice=HttpUtil.isNetWorkService();
							if(isworkservice){
								Intent intent = new Intent(SignupActivity.this, ClauseActivity.class);
						        startActivity(intent);
							}
							else{
								Message msg=new Message();
					        	msg.what=0;
					        	handler.sendMessage(msg);
							}	
						}
					}).start();
				}else {
					Toast.makeText(getBaseContext(), getResources().getString(R.string.String_network),
							   Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		submitButton.setBackgroundResource(R.drawable.blue_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order and the first failure wins: name 1 to 20 characters, address
				// not empty, password 6 to 20 characters. A three-character password, for example,
				// shows the eorr1 toast and moves focus to the password field.
				boolean cancel = false;
				View focusView = null;
				if (TextUtils.isEmpty(fullnameEditText.getText().toString())) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Signup_fullname),
							   Toast.LENGTH_SHORT).show();
					focusView = fullnameEditText;
					cancel = true;
				}
				else if(fullnameEditText.getText().toString().length() > 20) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Signup_fullname_eorr1),
							   Toast.LENGTH_SHORT).show();
					focusView = fullnameEditText;
					cancel = true;
				}
				else if (TextUtils.isEmpty(emailEditText.getText().toString())) {
					
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Signup_email),
							   Toast.LENGTH_SHORT).show();
					focusView = emailEditText;
					cancel = true;
				}				
				else if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Signup_password),
							   Toast.LENGTH_SHORT).show(); 
					focusView = passwordEditText;
					cancel = true;
				}
				else if(passwordEditText.getText().toString().length() < 6) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Signup_password_eorr1),
							   Toast.LENGTH_SHORT).show(); 
					focusView = passwordEditText;
					cancel = true;
				}
				else if(passwordEditText.getText().toString().length() > 20) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Signup_password_eorr2),
							   Toast.LENGTH_SHORT).show(); 
					focusView = passwordEditText;
					cancel = true;
				}
				
				if (cancel) {
					focusView.requestFocus();
				} else {
					// In phone mode the entered text goes in setSignup's second argument and the
					// first is empty; email mode swaps them.
					if (isSwitch==0) {
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								HttpUtil.AccountResult accountResult = HttpUtil.setSignup("", emailEditText.getText().toString(), fullnameEditText.getText().toString(),ticketcodeEdit.getText().toString(),passwordEditText.getText().toString() , getApplicationContext());
								Message msg=new Message();
								// A 0 code clears mybl so that the running countdown stops, and
								// passes the returned account to case 4.
								if (accountResult.ErrorCode == 0) {
									mybl = false;
									msg.what = 4;
									msg.obj = accountResult.Data;
								}
								else if (accountResult.ErrorCode == 1003) {		
									msg.what = 1003;
								}
								else if (accountResult.ErrorCode == 1004) {
									msg.what = 1004;
								}		
								handler.sendMessage(msg);
							}
						}).start();						
						}
					else{
						new Thread(new Runnable() {
										
							@Override
							public void run() {
								HttpUtil.AccountResult accountResult = HttpUtil.setSignup(emailEditText.getText().toString(), "", fullnameEditText.getText().toString(),ticketcodeEdit.getText().toString(),passwordEditText.getText().toString() , getApplicationContext());
								Message msg=new Message();
								if (accountResult.ErrorCode == 0) {
									mybl = false;
									msg.what = 4;
									msg.obj = accountResult.Data;
								}
								else if (accountResult.ErrorCode == 1003) {		
									msg.what = 1003;
								}
								else if (accountResult.ErrorCode == 1004) {
									msg.what = 1004;
								}		
								handler.sendMessage(msg);
							}
						}).start();
						
						
					}
				}
			}
		});
	}
	/**
	 * Builds a dropdown of the saved addresses; picking one copies it into the address field and
	 * closes the popup.
	 */
	private void initPopup() {
		mAdapter=new LoginSaveEmailAdapter(getApplicationContext(), mList);
		mListView=new ListView(this);
		mListView.setDivider(null);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				emailEditText.setText(mList.get(position));
				mPopup.dismiss();
			}
		});
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The width is taken from the layout at call time, so it is 0 if this runs before the
		// layout has been measured.
		int width = sigupll.getWidth();
		mPopup = new PopupWindow(mListView, width, height, true);
		mPopup.setOutsideTouchable(true);
		mPopup.setFocusable(true);
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mShowing = false;
			}

		});

	}
	/**
	 * Restores the saved address list and prefills the most recent one. A missing or unreadable
	 * file is caught, which leaves mList as the empty list it was created with.
	 */
	private void init() {
		InputStream is = null;
		ObjectInputStream ois = null;
		try {
			is=openFileInput("account.obj2");
			ois = new ObjectInputStream(is);
			// The stored object is cast unchecked to a list of strings.
			mList= (ArrayList<String>) ois.readObject();
			if (mList.size()>0) {
				emailEditText.setText(mList.get(mList.size()-1));
			}
			} catch (Exception e) {
			e.printStackTrace();
			} finally {
				if(ois != null){
	                try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}	
	            }		
		}
	}	
	
	 @Override
     public boolean onCreateOptionsMenu(Menu menu) {
         return super.onCreateOptionsMenu(menu);
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
         // The up arrow in the action bar just closes this screen.
         switch (item.getItemId()) {
             case android.R.id.home:
                 finish();
                 return true;
             }
         return false;
     }
     
 	/**
 	 * Sends email, password and full name as a GET request and returns the server's ErrorCode, or
 	 * -1 if any step throws.
 	 */
 	class SignupTask extends AsyncTask<String, Void, Integer>
 	{

 		@Override
 		protected Integer doInBackground(String... params) {			
 			String email = params[0];
 			String password = params[1];
 			String fullname = params[2];
 			HttpClient httpClient = HttpUtil.getNewHttpClient();
 			try {
 				String encodedEmail = URLEncoder.encode(email, "UTF-8");
 				String encodedPassword = URLEncoder.encode(password, "UTF-8");
 				String encodedFullname = URLEncoder.encode(fullname, "UTF-8");
 				// Each value is URL-encoded as UTF-8 so that characters such as & or @ do not
 				// break the query string.
 				HttpGet request = new HttpGet(HttpUtil.ACCOUNT_URI + "Signup?email=" + encodedEmail + "&password=" + encodedPassword + "&fullname=" + encodedFullname + "&teamid=");
				// the password is left out of the log
				Log.i("Access-Token", HttpUtil.ACCOUNT_URI + "Signup?email=" + encodedEmail + "&fullname=" + encodedFullname + "&teamid=");
 				HttpUtil.setHttpGet(request, getApplicationContext(), 0);
				HttpResponse response = httpClient.execute(request);				
				String responseString = EntityUtils.toString(response.getEntity());
				Log.i(HttpUtil.class.getSimpleName(), responseString);
				signupResult = HttpUtil.gson.fromJson(responseString, HttpUtil.SignupResult.class);
				return signupResult.ErrorCode;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			} 
 		}

 		@Override
 		protected void onPostExecute(Integer errorCode) {
 			// Closes the dialog whatever the result, but finishes the activity only on code 0.
 			progressDialog.dismiss();
 			if (errorCode == 0) {
 				finish();
 			}
 		}

 	}
 	/**
 	 * Stores the signed-up account both locally and as a system account, and answers a pending
 	 * authenticator request if there is one.
 	 */
 	public void afterRemoteLogin(Account remoteUser) {
		// update remote user to our database
		// create a new account
 		try {
			Dao<Account, Integer> dao = DataHelper.get(
					getApplicationContext()).getAccountDao();
			// Queries by account id so that a returning user is updated rather than inserted
			// twice.
			Account account = dao.queryForId(remoteUser.getAccountId());
			if (account == null) {
				dao.create(remoteUser);
			} else {
				dao.update(remoteUser);
			}
			// The system account is named by the numeric account id turned into a string, under
			// this app's account type.
			final android.accounts.Account fAccount = new android.accounts.Account(
					remoteUser.getAccountId() + "", "cn.melrevio.enterprise.account");
			AccountManager accountManager = AccountManager
					.get(getApplicationContext());
			// addAccountExplicitly returns false when the account already exists, so the
			// authenticator response is sent only when a new account is added.
			boolean accountCreated = accountManager.addAccountExplicitly(
					fAccount, emailEditText.getText().toString(), null);
			Bundle extras = getIntent().getExtras();
			if (extras != null && accountCreated) {
				AccountAuthenticatorResponse response = (AccountAuthenticatorResponse) extras
						.getParcelable(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
				Bundle result = new Bundle();
				// The reported account name is the email, or the phone number when no email is
				// set.
				if (remoteUser.getEmail() != null)
					result.putString(AccountManager.KEY_ACCOUNT_NAME,
							remoteUser.getEmail());
				else
					result.putString(AccountManager.KEY_ACCOUNT_NAME,
							remoteUser.getPhone());
				result.putString(AccountManager.KEY_ACCOUNT_TYPE,
						"cn.melrevio.enterprise.account");
				response.onResult(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
