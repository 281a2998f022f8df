package cn.melrevio.enterprise.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.HttpUtil;

/**
 * 用户协议页面
 * 
 */
public class ClauseActivity extends Activity {
	WebView mWebView;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_webview);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(
				getResources().getString(R.string.ClauseActivity_title));
		mWebView = (WebView) findViewById(R.id.webview);
		// 协议页里的链接也在本页打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(HttpUtil.GET_TASK_PLUS_URL);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
