package cn.melrevio.enterprise.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.HttpUtil;

/**
 * 关于：当前版本、检查更新(HttpUtil.aboutMelreVio)、客户服务(CompanyServiceActivity)和用户协议(ClauseActivity)
 */
public class AboutMelreVioActivity extends Activity implements View.OnClickListener {
	// 当前版本
	TextView versionText;
	// 检查更新
	View updateButton;
	TextView updateText;
	// 客户服务
	View serviceLayout;
	// 用户协议
	View agreementLayout;

	/**
	 * 1 服务器上的版本信息(obj 为 HttpUtil.AboutMelreVio，失败时为null)
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateButton.setEnabled(true);
				final HttpUtil.AboutMelreVio about = (HttpUtil.AboutMelreVio) msg.obj;
				if (about == null) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
				} else if (Integer.parseInt(about.VersioinCode) > HttpUtil.getVersionName(getApplicationContext()).versionCode) {
					// 有新版本，确认后到下载地址
					updateText.setText(getResources().getString(R.string.AboutTask2) + about.VersionName);
					new AlertDialog.Builder(AboutMelreVioActivity.this).setTitle(getResources().getString(R.string.taskreceived_Prompt))
							.setMessage(getResources().getString(R.string.AboutTask2) + about.VersionName)
							.setPositiveButton(getResources().getString(R.string.String_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(about.URL)));
								}
							}).setNegativeButton(getResources().getString(R.string.String_Cancel), null).create().show();
				} else {
					updateText.setText(getResources().getString(R.string.AboutTask));
				}
				break;
			}
		};
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abouttaskplus);
		getActionBar().setTitle(getResources().getString(R.string.AboutTask_title));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		versionText = (TextView) findViewById(R.id.about_version_code);
		updateButton = findViewById(R.id.update_bt);
		updateText = (TextView) findViewById(R.id.update_text);
		serviceLayout = findViewById(R.id.service_about);
		agreementLayout = findViewById(R.id.agreement_about);
		versionText.setText(getResources().getString(R.string.AboutTask_code) + HttpUtil.getVersionName(this).versionName);
		updateButton.setOnClickListener(this);
		serviceLayout.setOnClickListener(this);
		agreementLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_bt:
			if (!HttpUtil.isNetWork(this)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
				break;
			}
			updateButton.setEnabled(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					message.obj = HttpUtil.aboutMelreVio(getApplicationContext());
					handler.sendMessage(message);
				}
			}).start();
			break;
		case R.id.service_about:
			startActivity(new Intent(this, CompanyServiceActivity.class));
			break;
		case R.id.agreement_about:
			startActivity(new Intent(this, ClauseActivity.class));
			break;
		}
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
