package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.CommonUtil;

/**
 * 导航页：附近任务的"导航到这里"经百度导航SDK跳到这里，Intent里是SDK交来的路线
 * (start_name/start_latitude/start_longitude，end_name/end_latitude/end_longitude)，这里列出起点和终点。
 */
public class BNavigatorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getResources().getString(R.string.BNavigator_title));
		Bundle route = getIntent().getExtras();
		if (route == null) {
			route = new Bundle();
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = CommonUtil.dip2px(this, 16);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(title(R.string.BNavigator_start));
		layout.addView(point(route, "start"));
		layout.addView(title(R.string.BNavigator_end));
		layout.addView(point(route, "end"));
		setContentView(layout);
	}

	private TextView title(int text) {
		TextView view = new TextView(this);
		view.setText(text);
		view.setTextSize(13);
		view.setTextColor(getResources().getColor(R.color.textgray));
		view.setPadding(0, CommonUtil.dip2px(this, 12), 0, CommonUtil.dip2px(this, 4));
		return view;
	}

	// 路线一端：名称和经纬度
	private TextView point(Bundle route, String end) {
		TextView view = new TextView(this);
		view.setText(getResources().getString(R.string.BNavigator_point, route.getString(end + "_name"),
				route.getDouble(end + "_latitude"), route.getDouble(end + "_longitude")));
		view.setTextSize(16);
		view.setTextColor(getResources().getColor(R.color.black));
		return view;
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
