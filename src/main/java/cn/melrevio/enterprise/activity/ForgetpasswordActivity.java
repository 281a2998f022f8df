/*
 * Lets a user ask for a verification code by email or mobile number and then set a new password
 * with that code. The send button checks the input and calls HttpUtil.senPassword on a worker
 * thread; success posts code 1 to the handler, which starts a 120-second countdown thread. That
 * thread posts code 2 each second to keep the send button disabled and showing the remaining
 * seconds, then code 3 to enable it again. The confirm button calls HttpUtil.resetPassword on
 * another worker thread, and code 4 closes the screen on success. All view changes go through the
 * handler, so background threads never touch views directly.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.HttpUtil;

public class ForgetpasswordActivity extends Activity {
	/**
	 * Static, so it is shared by every instance: set to 0 on each countdown tick and to 1 when the
	 * countdown ends.
	 */
	static int isSent = 0;
	EditText editText;
	Button button;
	Button affirmButton;
	EditText code;
	EditText new_password;
	String channel;
	/**
	 * Kept in a field so onDestroy can interrupt a countdown that is still running.
	 */
	Thread countdownThread;
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 发送成功 更改发送按钮的样式
				countdownThread = new Thread(new Runnable() {

					@Override
					public void run() {
						// Sleeps before each message, so the first tick arrives after 1 s carrying
						// 119 and the code 3 message arrives after 120 s carrying 0.
						for (int sum = 119; sum >= 0; sum--) {
							try {
								Thread.sleep(1000);
								if (sum == 0) {

									Message message = new Message();
									message.arg2 = sum;
									message.what = 3;
									handler.sendMessage(message);
								} else {

									Message message = new Message();
									message.arg2 = sum;
									message.what = 2;
									handler.sendMessage(message);
								}

							} catch (InterruptedException e) {
								e.printStackTrace();
								break;

							}
						}
					}
				});
				countdownThread.start();
				break;

			case 2:
				// The label is the remaining seconds followed by a string resource, for example
				// 119 then the resource text.
				button.setText(msg.arg2 + getResources().getString(R.string.changeaffirm_time_send));
				button.setEnabled(false);
				// buttonStyle
				isSent = 0;
				button.setTextColor(getResources().getColor(R.color.darkgray));
				button.setBackgroundColor(getResources().getColor(R.color.comtaskdray));
				break;

			case 3:
				// buttonStyle
				isSent = 1;
				button.setEnabled(true);
				button.setTextColor(getResources().getColor(R.color.white));
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.change_blue_button));
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button));
				break;
			case 4:
				ForgetpasswordActivity.this.finish();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getResources().getString(R.string.forgetpassword_title));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_forgetpassword);
		editText = (EditText) findViewById(R.id.change_context_edittext);
		button = (Button) findViewById(R.id.change_button);
		affirmButton = (Button) findViewById(R.id.change_affirm_button);
		code = (EditText) findViewById(R.id.change_affirm_edittext);
		new_password = (EditText) findViewById(R.id.new_password);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input shows a toast and sends nothing.
				if (TextUtils.isEmpty(editText.getText().toString())) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Signup_email),
							Toast.LENGTH_SHORT).show();
				} else {
					if (editText.getText().toString().matches("(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)")
							|| editText.getText().toString().matches("^(1)\\d{10}$")) {

						channel = editText.getText().toString();
						sendPassword(editText.getText().toString());// 发送验证码。

					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.Signup_email_eorr),
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		affirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Reads the contact field's current text, not the saved channel, together
						// with the new password and the code.
						int cod = HttpUtil.resetPassword(editText.getText().toString(),
								new_password.getText().toString(), code.getText().toString(), getApplicationContext());
						// Any result other than -1 counts as success; on -1 nothing is posted and
						// the screen stays open.
						if (-1 != cod) {
							Message message = new Message();
							message.what = 4;
							handler.sendMessage(message);

						}

					}
				}).start();

			}
		});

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
		// Returns false even after handling the home button.
		return false;
	}

	@Override
	protected void onDestroy() {
		if (countdownThread != null) {
			countdownThread.interrupt();
		}
		// Drops countdown messages already queued so none reach the button after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void sendPassword(final String channel) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int code = HttpUtil.senPassword(channel, getApplicationContext());
				// Only success starts the countdown; on -1 the send button stays enabled.
				if (-1 != code) {
					// 成功
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);

				}

			}
		}).start();

	}
}
