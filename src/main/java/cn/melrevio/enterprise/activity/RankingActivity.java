package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enerprise.model.RanKingInfo;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.adapter.RankingAdapter;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.HttpUtil;
import cn.melrevio.enterprise.util.MyDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 企业排行榜：所选时间段内成员的贡献值和满意度，默认为本月。
 */
public class RankingActivity extends Activity implements View.OnClickListener {
	TextView startText, endText;
	ListView listView;
	RankingAdapter adapter;
	String enterpriseId;
	Calendar start, end;
	SimpleDateFormat dateFormat;
	// 发给服务器的日期格式
	SimpleDateFormat sendFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	// 最近一次排行榜请求的序号
	int requestSeq;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 != requestSeq) {
				return;
			}
			switch (msg.what) {
			case 1:
				adapter.refresh((List<RanKingInfo>) msg.obj);
				break;
			case 2:
				adapter.refresh(new ArrayList<RanKingInfo>());
				Toast.makeText(RankingActivity.this,
						getResources().getString(R.string.ranking_fail),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getResources().getString(R.string.ranking_title));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_ranking);
		enterpriseId = getSharedPreferences("MyEnterprise", MODE_PRIVATE).getString(
				"enterpriseId", "0");
		dateFormat = new SimpleDateFormat(getResources().getString(R.string.datetime1),
				Locale.getDefault());
		startText = (TextView) findViewById(R.id.ranking_starttime);
		endText = (TextView) findViewById(R.id.ranking_endtime);
		listView = (ListView) findViewById(R.id.ranking_listview);
		startText.setOnClickListener(this);
		endText.setOnClickListener(this);
		// 本月第一天到今天
		end = Calendar.getInstance();
		start = Calendar.getInstance();
		start.set(Calendar.DAY_OF_MONTH, 1);
		adapter = new RankingAdapter(this, new ArrayList<RanKingInfo>());
		listView.setAdapter(adapter);
		showDates();
		loadRanking();
	}

	private void showDates() {
		startText.setText(getResources().getString(R.string.ranking_start)
				+ dateFormat.format(start.getTime()));
		endText.setText(getResources().getString(R.string.ranking_end)
				+ dateFormat.format(end.getTime()));
	}

	private void loadRanking() {
		final String startDate = sendFormat.format(start.getTime());
		// 结束日期当天也算在内
		Calendar next = (Calendar) end.clone();
		next.add(Calendar.DATE, 1);
		final String endDate = sendFormat.format(next.getTime());
		final int seq = ++requestSeq;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<RanKingInfo> list = HttpUtil.getRanKingLsit(enterpriseId, startDate,
						endDate, getApplicationContext());
				Message msg = new Message();
				msg.what = list == null ? 2 : 1;
				msg.obj = list;
				msg.arg1 = seq;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		final Calendar which = v.getId() == R.id.ranking_starttime ? start : end;
		new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				which.set(year, monthOfYear, dayOfMonth);
				showDates();
				loadRanking();
			}
		}, which.get(Calendar.YEAR), which.get(Calendar.MONTH),
				which.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 在新线程中下载头像，下载到时在该线程中回调。
	 */
	public static void getAvatarBitmap(final Context context, final String avatar,
			final setAvatarBitmap callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = AvatarUtil.getBitmap(context, avatar + "");
				if (bitmap != null) {
					callback.avatarBitmap(bitmap, avatar);
				}
			}
		}).start();
	}

	public interface setAvatarBitmap {
		void avatarBitmap(Bitmap bitmap, String avatar);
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
