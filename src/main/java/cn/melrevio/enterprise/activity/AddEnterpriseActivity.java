package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.HttpUtil;

/**
 * 搜索要加入的企业：输入企业名称或企业号，结果在TeamAddListActivity中列出("SearchTeam")。
 * "create"为1时(登录/注册后没有当前企业)另有按钮进入我的企业列表。
 */
public class AddEnterpriseActivity extends Activity {

	EditText searchKey;
	Button searchButton;
	Button mineButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getResources().getString(R.string.AddEnterpriseActivity_title));
		setContentView(R.layout.activity_addenterprise);
		searchKey = (EditText) findViewById(R.id.searchkey);
		searchButton = (Button) findViewById(R.id.add_enterprise_btn);
		mineButton = (Button) findViewById(R.id.add_enterprise_btn2);

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		searchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});

		// 从登录、注册进来(create为1)：可以不搜索，直接进入我的企业列表
		if (getIntent().getIntExtra("create", 0) == 1) {
			mineButton.setVisibility(View.VISIBLE);
			mineButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddEnterpriseActivity.this,
							EnterpriseListCreateActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}
	}

	/** 关键字为空时提示，否则打开搜索结果 */
	private void search() {
		String keyword = searchKey.getText().toString().trim();
		if (keyword.length() == 0) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.Teamlist_teamidname),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!HttpUtil.isNetWork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.String_network),
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(AddEnterpriseActivity.this,
				TeamAddListActivity.class);
		intent.putExtra("SearchTeam", keyword);
		startActivity(intent);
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
		return false;
	}
}
