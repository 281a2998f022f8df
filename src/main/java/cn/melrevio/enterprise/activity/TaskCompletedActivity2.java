/*
 * Shows a web page of performance data for one account in a WebView, with a progress bar that
 * stays visible until the page finishes loading. The URL is HttpUtil.GET_PERFORMANCE_URI followed
 * by the intent's accountid extra. The refresh menu item reloads the same URL in the same way.
 */
package cn.melrevio.enterprise.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.HttpUtil;

/**
 * 已完成页面
 * 
 */
public class TaskCompletedActivity2 extends Activity {
	WebView mWebView;
	LinearLayout barll;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_completed2);
		barll=(LinearLayout) findViewById(R.id.pull_to_refresh_progress_ll);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(
				getResources().getString(R.string.TaskCompleted2));
		barll.setVisibility(View.VISIBLE);
		mWebView = (WebView) findViewById(R.id.task_completed_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The client hides the progress bar once the page finishes; JavaScript is enabled on the
		// line before so that scripts on the page can run.
		mWebView.setWebViewClient(new WebViewClient() {
	            @Override
	            public void onPageFinished(WebView view, String url) {
	            	barll.setVisibility(View.GONE);
	                super.onPageFinished(view, url);
	            }
	     });
		Log.i("TaskCompletedActivity2",HttpUtil.GET_PERFORMANCE_URI + getIntent().getStringExtra("accountid"));
		// A missing accountid extra is concatenated as the text null.
		mWebView.loadUrl(HttpUtil.GET_PERFORMANCE_URI + getIntent().getStringExtra("accountid"));
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.profile_performance, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		// Shows the bar again and sets a fresh client before reloading, so onPageFinished hides
		// the bar when the reload ends.
		case R.id.action_profile_refresh://刷新
			barll.setVisibility(View.VISIBLE);
			mWebView.setWebViewClient(new WebViewClient() {
		            @Override
		            public void onPageFinished(WebView view, String url) {
		            	barll.setVisibility(View.GONE);
		                super.onPageFinished(view, url);
		            }
		     });
			Log.i("TaskCompletedActivity2",HttpUtil.GET_PERFORMANCE_URI + getIntent().getStringExtra("accountid"));
			mWebView.loadUrl(HttpUtil.GET_PERFORMANCE_URI + getIntent().getStringExtra("accountid"));
			break;
		default:
			break;
		}
		return false;
	}

}
