/*
 * Lets the user look up a member of the stored enterprise and see their details before a transfer.
 * onCreate reads the enterprise from the local database to show its current admin name. The search
 * text view then starts a worker thread that asks HttpUtil for an account matching the typed key.
 * Handler shows the found account's name, email and phone with the transfer button, or hides both
 * when nothing matched, and starts a second thread whose avatar arrives as code 2.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import java.sql.SQLException;

public class TransferActivity extends Activity {
	Button button;
	TextView chazhao, addminName;
	EditText key;
	LinearLayout data;
	SharedPreferences enterpriseSp;
	String enterpriseId;
	/**
	 * Holds the last search result; it is cleared on each new search and set again by handler code
	 * 1.
	 */
	Account account = null;
	Enterprise enterprise = null;
	ImageView imageView;
	TextView name, phone, email;
	
	/**
	 * Runs on the UI thread; code 1 carries the Account, which may be null, and code 2 carries the
	 * avatar bitmap.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: // 找到用户信息
				account = (Account) msg.obj;
				if(account != null){
					data.setVisibility(View.VISIBLE);
					button.setVisibility(View.VISIBLE);
					name.setText(account.getFullName());
					email.setText(account.getEmail());
					phone.setText(account.getPhone());
					final Account found = account;
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// The account is captured before this thread starts, so a new search
							// resetting the field to null does not affect it.
							Bitmap bitmap = AvatarUtil.getBitmap(TransferActivity.this, found.getAvatar() + "");
							Message msg = new Message();
							msg.obj = bitmap;
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}).start();
				}else{
					data.setVisibility(View.GONE);
					button.setVisibility(View.GONE);
				}
				break;
			case 2:
				imageView.setImageBitmap((Bitmap) msg.obj);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle("所有者");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_transfer);
		enterpriseSp = getSharedPreferences("MyEnterprise", Context.MODE_PRIVATE);
		enterpriseId = enterpriseSp.getString("enterpriseId", "");
		addminName = (TextView) findViewById(R.id.transfer_name);
		chazhao = (TextView) findViewById(R.id.transfer_chazhao);
		key = (EditText) findViewById(R.id.transfer_chazhao_et);
		data = (LinearLayout) findViewById(R.id.transfer_ll);
		imageView = (ImageView) findViewById(R.id.transfer_imageview);
		name = (TextView) findViewById(R.id.transfer_fullname_text);
		email = (TextView) findViewById(R.id.transfer_email_text);
		phone = (TextView) findViewById(R.id.transfer_phone_text);
		button = (Button) findViewById(R.id.transfer_button);
		
		try {
			// Looks up the first local Enterprise row whose EnterpriseId equals the stored id. If
			// no id was stored, parsing the empty default throws NumberFormatException, which is
			// caught, so the admin name keeps its layout text.
			enterprise = (Enterprise) DataHelper.get(getApplicationContext()).getEnterpriseDao().queryBuilder().where().eq("EnterpriseId", Integer.parseInt(enterpriseId)).queryForFirst();
			
			if(enterprise != null){
				addminName.setText(enterprise.AdminName);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		
		chazhao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				account = null;
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The typed key is read on this worker thread and sent with the enterprise
						// id; whatever comes back, null included, goes to handler code 1.
						Account testAccount = HttpUtil.getUsersList(TransferActivity.this, enterpriseId, key.getText().toString());
						
						Message msg = new Message();
						msg.what  = 1;
						msg.obj = testAccount;
						handler.sendMessage(msg);
					}
				}).start();
			}
		});
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Only the up arrow is handled, and it finishes the activity; false is returned for every
	 * item.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		
		}
		return false;
	}
}
