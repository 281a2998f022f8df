package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melrevio.enerprise.model.Province;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.CharacterParser;
import cn.melrevio.enterprise.util.HttpUtil;
import cn.melrevio.enterprise.util.PinyinComparatorProvince;
import cn.melrevio.enterprise.util.SideBar;
import cn.melrevio.enterprise.util.SideBar.OnTouchingLetterChangedListener;

import java.util.Collections;
import java.util.List;

/**
 * Lists the provinces of country 1 sorted by pinyin. Picking one writes provinceId and addressname on
 * CreateEnterpriseActivity, and also on EnterpriseDataActivity when "isEnterpriseData" is present,
 * then opens CityActivity for its cities ("provinceid", "isEnterpriseData" passed on) and closes.
 */
public class ProvinceActivity extends Activity {
	ListView listview;
	List<Province> provinceList;
	ProvinceAdapter adapter;
	private SideBar sideBar;
	private TextView dialog;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("选择省份");
		setContentView(R.layout.activity_province);
		listview = (ListView) findViewById(R.id.province_listview);
		sideBar = (SideBar) findViewById(R.id.province_sidrbar);
		dialog = (TextView) findViewById(R.id.province_dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter == null) {
					return;
				}
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listview.setSelection(position);
				}
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Province province = provinceList.get(arg2);
				// CityActivity appends " " + the city name to addressname
				CreateEnterpriseActivity.provinceId = province.ProvinceId + "";
				CreateEnterpriseActivity.addressname = province.ProvinceName;
				Intent intent = new Intent(ProvinceActivity.this, CityActivity.class);
				intent.putExtra("provinceid", province.ProvinceId + "");
				if (getIntent().getStringExtra("isEnterpriseData") != null) {
					EnterpriseDataActivity.provinceId = province.ProvinceId + "";
					EnterpriseDataActivity.addressname = province.ProvinceName;
					intent.putExtra("isEnterpriseData", "yes");
				}
				startActivity(intent);
				finish();
			}
		});
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<Province> list = HttpUtil.getProinceList(getApplicationContext(), "1");
				if (list != null) {
					Message message = new Message();
					message.what = 1;
					message.obj = list;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return false;
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				provinceList = (List<Province>) msg.obj;
				adapter = new ProvinceAdapter(getApplicationContext(), provinceList);
				listview.setAdapter(adapter);
				break;
			}
		};
	};

	/**
	 * 省份列表：按拼音首字母就地排序传入的list(点击按同一list的位置取省份)
	 */
	static class ProvinceAdapter extends BaseAdapter {
		Context context;
		List<Province> list;

		ProvinceAdapter(Context context, List<Province> list) {
			this.context = context;
			this.list = list;
			for (int i = 0; i < list.size(); i++) {
				Province province = list.get(i);
				String pinyin = province.ProvinceName == null ? ""
						: CharacterParser.getInstance().getSelling(province.ProvinceName);
				String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
				province.flag = sortString.matches("[A-Z]") ? sortString : "#";
			}
			Collections.sort(list, new PinyinComparatorProvince());
		}

		/** 首字母为section的第一个省份的位置，没有时返回-1 */
		int getPositionForSection(int section) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).flag.charAt(0) == section) {
					return i;
				}
			}
			return -1;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_city, null);
			}
			((TextView) convertView.findViewById(R.id.city)).setText(list.get(position).ProvinceName);
			return convertView;
		}
	}
}
