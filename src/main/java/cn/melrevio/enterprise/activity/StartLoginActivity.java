/*
 * Decides on launch whether to show a first-run paging guide or a two-second splash, or to go
 * straight on to login or the home page. onCreate reads a stored first-run flag. On first run,
 * loadNavigation builds the pager pages and dot indicators and clears the flag. Later launches use
 * a static counter on the application class, so the splash shows only once per process.
 * onPageSelected keeps the dots in step with the pager through currentIndex. Each exit path opens
 * LoginActivity when DataHelper holds no account, or HomePageActivity otherwise, and then finishes
 * this activity.
 */
package cn.melrevio.enterprise.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.MelreVioApplication;
import cn.melrevio.enterprise.adapter.StartLoginAdapter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class StartLoginActivity extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private ViewPager viewPager;// 页卡内容
	private boolean flag;
	private SharedPreferences sp;
	private SharedPreferences.Editor mEditor;
	private ArrayList<View> views;
	private StartLoginAdapter slAdapter;
	/**
	 * Three images, matching the three dots that initPoint reads; initData uses only the first two
	 * as backgrounds, because the third page is an inflated layout.
	 */
	private int[] pics = { R.drawable.startlogin_2, R.drawable.startlogin_3,
			R.drawable.startlogin_4 };

	private ImageView[] points;
	/**
	 * Index of the dot currently marked as selected, which is shown by disabling it; starts at 0.
	 */
	private int currentIndex;
	private ArrayList<String> mList = new ArrayList<String>();
	private Timer timer;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = this.getSharedPreferences("welcomeState", MODE_PRIVATE);
		// A missing key means first run, so the default is true; loadNavigation later stores
		// false.
		flag = sp.getBoolean("flag", true);
		if (flag) {
			loadNavigation();// 首次导航页面

			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(getApplicationContext())
					.getAccounts();
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					String NewLocalAccount = account.name;
					// Removing and then adding keeps each name once and moves it to the end, so
					// accounts a, b, a give the list [b, a].
					mList.remove(NewLocalAccount);
					mList.add(NewLocalAccount);
					FileOutputStream fos = null;
					FileOutputStream fos2 = null;
					ObjectOutputStream oos = null;
					try {
						// Both files are rewritten with the whole list so far for each matching
						// account, so after the loop they hold every matching name.
						fos = openFileOutput("account.obj", MODE_PRIVATE);
						fos2 = openFileOutput("account.obj2", MODE_PRIVATE);
						oos = new ObjectOutputStream(fos2);
						oos.writeObject(mList);
						oos.close();
						oos = new ObjectOutputStream(fos);
						oos.writeObject(mList);
					} catch (Exception e) {
					} finally {
						if (null != oos) {
							try {
								oos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

		} else {
			// The static counter outlives this activity but not the process, so a relaunch in the
			// same process skips the splash.
			if (MelreVioApplication.isRuningProcess == 0) {
				loadWelcome();// 欢迎页面
				MelreVioApplication.isRuningProcess = 1;
			} else {
				if (DataHelper.get(getApplicationContext()).getAccount() == null) {
					Intent gotoLogin = new Intent(StartLoginActivity.this,
							LoginActivity.class);
					startActivity(gotoLogin);
					this.finish();
				} else {
					Intent login = new Intent(StartLoginActivity.this,
							HomePageActivity.class);
					startActivity(login);
					this.finish();
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Cancelling stops a pending splash task from starting another activity after this one is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	private void loadWelcome() {
		setContentView(R.layout.activity_startlogin);
		try {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs once on the Timer's own thread, 2000 ms after scheduling.
					if (DataHelper.get(getApplicationContext())
							.getAccount() == null) {
						Intent gotoLogin = new Intent(StartLoginActivity.this,
								LoginActivity.class);
						startActivity(gotoLogin);
						StartLoginActivity.this.finish();
					} else {
						Intent login = new Intent(StartLoginActivity.this,
								HomePageActivity.class);
						startActivity(login);
						StartLoginActivity.this.finish();
					}
				}
			}
			// 设定指定的时间time,此处为2000毫秒
					, 2000);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	private void loadNavigation() {
		setContentView(R.layout.activity_startlogin_welcome);
		initView();
		initData();
		// Storing false here means the guide appears only on the first launch; commit writes
		// synchronously.
		mEditor = sp.edit();
		mEditor.putBoolean("flag", false);
		mEditor.commit();
		initPoint();
	}

	private void initData() {

		// With three pics, this loop adds two image pages; the last page comes from the inflated
		// layout, so it can hold its own widgets.
		for (int i = 0; i < pics.length - 1; i++) {
			View iv = new View(this);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setBackgroundResource(pics[i]);
			views.add(iv);

		}
		View v = LayoutInflater.from(this).inflate(
				R.layout.activity_startlogin_view, null);
		views.add(v);
		// 设置数据
		viewPager.setAdapter(slAdapter);
		// 设置监听
		viewPager.setOnPageChangeListener(this);
		initPoint();
	}

	private void initView() {
		views = new ArrayList<View>();
		// 实例化ViewPager
		viewPager = (ViewPager) findViewById(R.id.welcome_suning_viewpager);
		// 实例化适配器
		slAdapter = new StartLoginAdapter(views);
	}

	/**
	 * Takes the first pics.length children of the ll layout as dots, so that layout needs at least
	 * three ImageView children. Each dot is enabled and tagged with its index, then the dot at
	 * currentIndex is disabled to mark it as current.
	 */
	private void initPoint() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);
		points = new ImageView[pics.length];
		for (int i = 0; i < pics.length; i++) {
			// 得到一个LinearLayout下面的每一个子元素
			points[i] = (ImageView) linearLayout.getChildAt(i);
			// 默认都设为灰色
			points[i].setEnabled(true);
			// 设置位置tag，方便取出与当前位置对应
			points[i].setTag(i);
		}
		points[currentIndex].setEnabled(false);
	}

	// 设置当前页面的位置
	private void setCurView(int position) {
		if (position < 0 || position >= pics.length) {
			return;
		}
		viewPager.setCurrentItem(position);

	}

	/**
	 * Same account check as the splash path: home when an account is stored, otherwise login, and
	 * this activity finishes either way.
	 */
	public void paly_login(View v) {
		if (DataHelper.get(getApplicationContext()).getAccount() != null) {
			Intent intent = new Intent(StartLoginActivity.this,
					HomePageActivity.class);
			startActivity(intent);
			this.finish();
		} else {
			Intent intent = new Intent(StartLoginActivity.this,
					LoginActivity.class);
			startActivity(intent);
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		setCurDot(position);

	}

	// 设置当前的点
	private void setCurDot(int positon) {
		// Ignores out-of-range positions and reselecting the current one. Moving from 0 to 2
		// disables points[2], re-enables points[0] and sets currentIndex to 2.
		if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
			return;
		}
		points[positon].setEnabled(false);
		points[currentIndex].setEnabled(true);
		currentIndex = positon;
	}
}
