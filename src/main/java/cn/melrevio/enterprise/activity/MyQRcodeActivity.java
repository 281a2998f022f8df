/*
 * Displays a QR code for the signed-in user or, when the intent carries an "enterprise" extra, for
 * the current enterprise. onCreate picks the action bar title and shows one of two layouts. The
 * personal layout holds the account's avatar, name and a code built locally. The enterprise layout
 * holds a rounded team avatar and the name stored in the "MyEnterprise" preferences. In enterprise
 * mode onStart fetches the code's content on a background thread and posts it as message 1 to the
 * handler, which renders it on the main thread.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.CommonUtil;
import cn.melrevio.enterprise.util.HttpUtil;

public class MyQRcodeActivity extends Activity {
	ImageView myQRcodeImage;
	LinearLayout myQRcodeLL;
	LinearLayout myEnterpriseQRcodeLL;
	ImageView myImage;
	TextView myName;
	ImageView myEnterpriseImage;
	TextView myEnterpriseName;
	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity, so
	 * handleMessage runs on the main thread. Message 1 carries the QR content string in obj and
	 * replaces the image; other codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String content = (String) msg.obj;
				myQRcodeImage.setImageBitmap(CommonUtil.createQRImage(content));
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Only the presence of the "enterprise" extra selects the mode; its value is never read
		// anywhere in this activity.
		if (getIntent().getStringExtra("enterprise") != null)
			getActionBar().setTitle(
					getResources().getString(
							R.string.ProfileDetail_enterprise_erweima));
		else
			getActionBar().setTitle(
					getResources().getString(R.string.ProfileDetail_erweima));
		setContentView(R.layout.activity_myqrcode);
		myQRcodeImage = (ImageView) findViewById(R.id.my_qrcode_image);
		myQRcodeLL = (LinearLayout) findViewById(R.id.my_qrcode_LL);
		myImage = (ImageView) findViewById(R.id.my_image);
		myName = (TextView) findViewById(R.id.my_name);
		myEnterpriseQRcodeLL = (LinearLayout) findViewById(R.id.my_enterprise_qrcode_LL);
		myEnterpriseImage = (ImageView) findViewById(R.id.my_enterprise_image);
		myEnterpriseName = (TextView) findViewById(R.id.my_enterprise_name);
		if (getIntent().getStringExtra("enterprise") != null) {
			myQRcodeLL.setVisibility(View.GONE);
			myEnterpriseQRcodeLL.setVisibility(View.VISIBLE);
			// The team avatar key is "enterprise" followed by the stored enterprise id, for
			// example "enterprise12" for id 12. Its corners are rounded with a radius argument of
			// 15 before it is wrapped as a background drawable.
			Drawable addPerson = new BitmapDrawable(
					CommonUtil.toRoundCorner(AvatarUtil.getTeamAvatar(this,
							"enterprise"
									+ this.getSharedPreferences(
											"MyEnterprise",
											Context.MODE_PRIVATE).getString(
											"enterpriseId", "0")), 15));
			myEnterpriseImage.setBackgroundDrawable(addPerson);
			myEnterpriseName.setText(this.getSharedPreferences("MyEnterprise",
					Context.MODE_PRIVATE).getString("enterpriseName", ""));
		} else {
			myQRcodeLL.setVisibility(View.VISIBLE);
			// Appending "" turns the numeric account id into the string key the avatar lookup
			// expects.
			myImage.setImageBitmap(AvatarUtil.getAvatar(this,
					DataHelper.get(this).getAccount().getAccountId() + ""));
			// A null full name becomes the text "null" here rather than a null argument.
			myName.setText(DataHelper.get(this).getAccount().getFullName() + "");
			myEnterpriseQRcodeLL.setVisibility(View.GONE);
			myQRcodeImage.setImageBitmap(CommonUtil.createQRImage("10783"));
		}

	}

	@Override
	protected void onStart() {
		// Fetch the enterprise QR code content off the main thread
		if (getIntent().getStringExtra("enterprise") != null) {
			// The fetch starts on every onStart, so returning to the activity downloads the
			// content again; a null result leaves the image unchanged.
			new Thread(new Runnable() {

				public void run() {
					String qrcodeContent = HttpUtil.getQrcodeContent(
							getApplicationContext(),
							MyQRcodeActivity.this
									.getSharedPreferences("MyEnterprise",
											Context.MODE_PRIVATE).getString(
											"enterpriseId", "0"));
					if (qrcodeContent != null) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = qrcodeContent;
						// Views must not be touched from this worker thread, so the content is
						// handed to the main-thread handler instead.
						handler.sendMessage(msg);
					}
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
		// Returning false reports the item as not consumed. Only the home id triggers an action.
		return false;
	}

}
