/*
 * Collects a new phone number or email address, checks it locally, then sends it to the server on
 * a worker thread; the mode is picked by which of the intent extras CHANGE_PHONE, CHANGE_EMAIL or
 * SIGNUP_PHONE is present. Each worker posts the server's result code to the handler, with what=1
 * for the phone calls and what=2 for the email call. The handler dismisses the progress dialog
 * and, on code 0, opens ChangeAffirmActivity with the entered value under the same extra key.
 * Codes 1001 and 1002 show a toast. The static instance field holds the live activity while it
 * exists.
 */
package cn.melrevio.enterprise.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.HttpUtil;

public class ChangePhoneNumberActivity extends Activity {
	EditText changeContextEditText;
	Button changeButton;
	/**
	 * Shown just before each request and dismissed by the handler for both message kinds, so every
	 * started request must end in a handler message.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Static reference, replaced by each new instance in onCreate and cleared when that instance
	 * is destroyed.
	 */
	public static ChangePhoneNumberActivity instance  = null;
	TextView changeText;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_changephonenumber);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.changeaffirm_Wait));
		instance = this;
		changeContextEditText = (EditText) findViewById(R.id.change_context_edittext);
		changeText = (TextView) findViewById(R.id.change_title_text);
		changeButton = (Button) findViewById(R.id.change_button);
		// The three blocks below run in order, so if several extras are present the later block's
		// hint and title win, for example SIGNUP_PHONE over CHANGE_PHONE.
		String changePhone = getIntent().getStringExtra("CHANGE_PHONE");
		String changeEmail = getIntent().getStringExtra("CHANGE_EMAIL");
		String SignupPhone = getIntent().getStringExtra("SIGNUP_PHONE");
		if(changePhone != null){
			changeContextEditText.setHint(getResources().getString(R.string.ContactPhone_newphone));
			changeContextEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			getActionBar().setTitle(getResources().getString(R.string.ContactPhone_Modifyphone));
			changeText.setText(getResources().getString(R.string.ContactPhone_Verificationphone));
		}
		if(changeEmail != null){
			changeText.setText(getResources().getString(R.string.ContactPhone_Verificationemail));
			getActionBar().setTitle(getResources().getString(R.string.ContactPhone_Modifyemail));
			changeContextEditText.setHint(getResources().getString(R.string.ContactPhone_newemail));
		}
		if(SignupPhone != null){
			changeContextEditText.setHint(getResources().getString(R.string.ContactPhone_Inputphone));
			changeContextEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			getActionBar().setTitle(getResources().getString(R.string.ContactPhone_phoneVerification));
		}
		changeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The extras are read again here in the order phone, email, signup, and only the
				// first one present is acted on, unlike onCreate, where a later extra overrides.
				if(getIntent().getStringExtra("CHANGE_PHONE") != null){
					if(!changeContextEditText.getText().toString().equals("")){
						// Rejects a number equal to the current one passed in CHANGE_PHONE, so the
						// same value is never sent.
						if(!changeContextEditText.getText().toString().equals(getIntent().getStringExtra("CHANGE_PHONE"))){
						// Requires exactly eleven digits starting with 1: "13800000000" passes,
						// while a ten-digit number or one starting with 2 fails.
						if(changeContextEditText.getText().toString().matches("^(1)\\d{10}$")){
							progressDialog.show();
							// The HTTP call runs off the main thread, and its result goes back
							// through the handler so that the UI is only touched on the main
							// thread.
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									int code = HttpUtil.changePhone(changeContextEditText.getText().toString(), getApplicationContext());
									Message message = new Message();
									message.arg1  = code;
									message.what = 1;
									handler.sendMessage(message);
								}
							}).start();
						
						}else{
							//提示信息
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.ContactPhone_phoneeorr), Toast.LENGTH_SHORT).show();
						}
						}else{
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.ContactPhone_phonesame), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ContactPhone_Inputphone), Toast.LENGTH_SHORT).show();
					}
					
				}else if(getIntent().getStringExtra("CHANGE_EMAIL") != null){
					if(!changeContextEditText.getText().toString().equals("")){
					if(!changeContextEditText.getText().toString().equals(getIntent().getStringExtra("CHANGE_EMAIL"))){
						if(changeContextEditText.getText().toString().matches("(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)")){
							progressDialog.show();
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									int code = HttpUtil.changeEmail(changeContextEditText.getText().toString(), getApplicationContext());
									Message message = new Message();
									message.arg1 = code;
									message.what = 2;
									handler.sendMessage(message);
								}
							}).start();
						}else{
							//提示信息
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.ContactPhone_emaileorr), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ContactPhone_emailsame), Toast.LENGTH_SHORT).show();
					}
					}else{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ContactPhone_Inputemail), Toast.LENGTH_SHORT).show();
					}
				}else if(getIntent().getStringExtra("SIGNUP_PHONE") != null){
					// Signup mode skips the same-number check but calls the same changePhone
					// request and posts what=1, so it shares the phone result handling.
					if(!changeContextEditText.getText().toString().equals("")){
						if(changeContextEditText.getText().toString().matches("^(1)\\d{10}$")){
							progressDialog.show();
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									int code = HttpUtil.changePhone(changeContextEditText.getText().toString(), getApplicationContext());
									Message message = new Message();
									message.arg1  = code;
									message.what = 1;
									handler.sendMessage(message);
								}
							}).start();
						
						}else{
							//提示信息
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.ContactPhone_phoneeorr), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ContactPhone_Inputphone), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	
	}
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				progressDialog.dismiss();
				int code = msg.arg1;
				Log.i("Change",code + "CODE");
				// Both 1001 and 1002 give the same toast. Any other nonzero code is only logged,
				// and the user sees just the dialog close.
				if(code == 1001 || code == 1002){
					Log.i("Change",getResources().getString(R.string.ContactPhone_phone));
					Toast.makeText(ChangePhoneNumberActivity.this, getResources().getString(R.string.ContactPhone_phone), Toast.LENGTH_SHORT).show();
				}
			// The confirm screen gets the entered number under the key that opened this screen, so
			// it can tell a change apart from signup verification.
			if(code == 0){
				Intent intent = new Intent(ChangePhoneNumberActivity.this,ChangeAffirmActivity.class);
				if(getIntent().getStringExtra("CHANGE_PHONE") != null){
				intent.putExtra("CHANGE_PHONE", changeContextEditText.getText().toString());
				}
				if(getIntent().getStringExtra("SIGNUP_PHONE") != null){
					intent.putExtra("SIGNUP_PHONE", changeContextEditText.getText().toString());
				}
				startActivity(intent);
			}
				break;
			case 2:
				progressDialog.dismiss();
				int code2 = msg.arg1;
				// Email results: 0 opens the confirm screen, 1001 and 1002 give the same toast,
				// and any other code only closes the dialog.
				switch(code2){
				case 0:
					Intent intent = new Intent(ChangePhoneNumberActivity.this,ChangeAffirmActivity.class);
					intent.putExtra("CHANGE_EMAIL", changeContextEditText.getText().toString());
					startActivity(intent);
					break;
				case 1001:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.ContactPhone_email), Toast.LENGTH_SHORT).show();
					
				break;
				case 1002:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.ContactPhone_email), Toast.LENGTH_SHORT).show();
					
				break;
				}
				break;
			
			}
		};
	};
	/**
	 * The Skip item, with id 1, is added only in signup mode, so case 1 below is reached only when
	 * SIGNUP_PHONE exists.
	 */
	public boolean onCreateOptionsMenu(Menu menu){
		if(getIntent().getStringExtra("SIGNUP_PHONE") != null){
			menu.add(0, 1, 1, getResources().getString(R.string.ContactPhone_Skip)).setIcon(R.drawable.sigup_phone).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
		case 1:
			// With the value "SignupPhone", skipping goes to the home page and closes this screen.
			// With "ContactPhone", the menu click does nothing.
			if(getIntent().getStringExtra("SIGNUP_PHONE").equals("SignupPhone")){
				Intent intent = new Intent(ChangePhoneNumberActivity.this,HomePageActivity.class);
				startActivity(intent);
				this.finish();
			}else if(getIntent().getStringExtra("SIGNUP_PHONE").equals("ContactPhone")){
			}
		
			break;
		case android.R.id.home:
			finish();
		
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points here, so a newer instance whose onCreate ran before this
		// onDestroy keeps its reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
