package cn.melrevio.enterprise.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.HttpUtil;

/**
 * 验证码确认：ChangePhoneNumberActivity 已向新手机号(CHANGE_PHONE / SIGNUP_PHONE)或新邮箱(CHANGE_EMAIL)
 * 发送了验证码，这里输入验证码并提交修改。成功后把新值交给 ProfileDetailActivity.handler
 * (手机号 what=8，邮箱 what=9)，并关闭 ChangePhoneNumberActivity。
 */
public class ChangeAffirmActivity extends Activity {
	// 验证码输入框
	EditText codeEditText;
	// 重新发送按钮
	Button sentButton;
	// 确认按钮
	Button affirmButton;
	ImageView affirmImage;
	TextView affirmText;
	private ProgressDialog progressDialog;
	// 新手机号，修改邮箱时为null
	String phone;
	// 新邮箱，修改手机号时为null
	String email;
	// 重新发送的倒计时线程
	Thread countdown;

	/**
	 * 1 修改结果(arg1)，2 重新发送结果(arg1)，3 倒计时(arg2 剩余秒数)，4 倒计时结束
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				switch (msg.arg1) {
				case 0:
					Toast.makeText(getApplicationContext(), getResources().getString(phone != null ? R.string.changeaffirm_phone : R.string.changeaffirm_email), Toast.LENGTH_SHORT).show();
					// 通知个人信息界面更新手机号或邮箱
					if (ProfileDetailActivity.handler != null) {
						Message message = new Message();
						message.what = phone != null ? 8 : 9;
						message.obj = phone != null ? phone : email;
						ProfileDetailActivity.handler.sendMessage(message);
					}
					if (ChangePhoneNumberActivity.instance != null) {
						ChangePhoneNumberActivity.instance.finish();
					}
					finish();
					break;
				case 1099:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.changeaffirm_Have_been), Toast.LENGTH_SHORT).show();
					break;
				case 1004:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.changeaffirm_expire), Toast.LENGTH_SHORT).show();
					break;
				case 1003:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.changeaffirm_Error), Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.changeaffirm_noId), Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			case 2:
				progressDialog.dismiss();
				if (msg.arg1 == 0) {
					startCountdown();
				} else if (msg.arg1 == 1001 || msg.arg1 == 1002) {
					Toast.makeText(getApplicationContext(), getResources().getString(phone != null ? R.string.ContactPhone_phone : R.string.ContactPhone_email), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				sentButton.setText(msg.arg2 + getResources().getString(R.string.changeaffirm_time_send));
				sentButton.setEnabled(false);
				break;
			case 4:
				sentButton.setText(getResources().getString(R.string.changeaffirm_send));
				sentButton.setEnabled(true);
				break;
			}
		};
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeaffirm);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.changeaffirm_Wait));
		codeEditText = (EditText) findViewById(R.id.change_affirm_edittext);
		sentButton = (Button) findViewById(R.id.change_affirm_sent_button);
		affirmButton = (Button) findViewById(R.id.change_affirm_button);
		affirmImage = (ImageView) findViewById(R.id.change_affirm_image);
		affirmText = (TextView) findViewById(R.id.change_affirm_text);
		// 注册验证手机号时验证码也是由修改手机号的接口发出的，按修改手机号确认
		phone = getIntent().getStringExtra("CHANGE_PHONE") != null ? getIntent().getStringExtra("CHANGE_PHONE") : getIntent().getStringExtra("SIGNUP_PHONE");
		email = phone == null ? getIntent().getStringExtra("CHANGE_EMAIL") : null;
		if (phone != null) {
			getActionBar().setTitle(getResources().getString(R.string.ContactPhone_Modifyphone));
			affirmImage.setImageResource(R.drawable.ic_action_call);
			affirmText.setText(getResources().getString(R.string.changeaffirm_Send_information) + phone);
		} else {
			getActionBar().setTitle(getResources().getString(R.string.ContactPhone_Modifyemail));
			affirmImage.setImageResource(R.drawable.email_blue);
			affirmText.setText(getResources().getString(R.string.changeaffirm_Send_email) + email);
		}
		// 验证码刚刚发出，先倒计时再允许重新发送
		startCountdown();

		sentButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						Message message = new Message();
						message.what = 2;
						message.arg1 = phone != null ? HttpUtil.changePhone(phone, getApplicationContext()) : HttpUtil.changeEmail(email, getApplicationContext());
						handler.sendMessage(message);
					}
				}).start();
			}
		});

		affirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String code = codeEditText.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.changeaffirm_Verification), Toast.LENGTH_SHORT).show();
					return;
				}
				progressDialog.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						Message message = new Message();
						message.what = 1;
						message.arg1 = phone != null ? HttpUtil.changePhoneData(phone, code, getApplicationContext()) : HttpUtil.changeEmailData(email, code, getApplicationContext());
						handler.sendMessage(message);
					}
				}).start();
			}
		});
	}

	/**
	 * 120秒后才可重新发送验证码
	 */
	private void startCountdown() {
		countdown = new Thread(new Runnable() {

			@Override
			public void run() {
				for (int sum = 120; sum >= 0; sum--) {
					Message message = new Message();
					message.what = sum == 0 ? 4 : 3;
					message.arg2 = sum;
					handler.sendMessage(message);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		});
		countdown.start();
	}

	@Override
	protected void onDestroy() {
		countdown.interrupt();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
