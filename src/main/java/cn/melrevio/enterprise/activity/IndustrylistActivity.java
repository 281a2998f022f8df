/*
 * Shows the top level of a two-level industry picker and returns the combined selection. onCreate
 * starts a thread that fetches the industry groups; the thread posts them to the handler, which
 * stores them in the static list and binds the adapter. Tapping a group saves its index in the
 * static postion and opens IndustrysActivity with that group's items. IndustrysActivity writes
 * selection flags back into this static list. Leaving through the home button or Back collects
 * every item flagged 1 across all groups and returns the names and ids as the result.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melrevio.enerprise.model.IndustryList;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.adapter.IndustryAdapter;
import cn.melrevio.enterprise.util.HttpUtil;

import java.io.Serializable;
import java.util.List;

public class IndustrylistActivity extends Activity {

	ListView industryLV;

	IndustryAdapter adapter;

	/**
	 * Null until the fetch posts its result; IndustrysActivity reads and updates the flags in
	 * list.get(postion).Industrys.
	 */
	public static List<IndustryList> list;

	/**
	 * Index of the group most recently tapped; IndustrysActivity uses it to mirror flag changes
	 * into the matching group here.
	 */
	public static int postion = 0;

	public static final int INDUSTRYLIST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_industrylist);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("所属行业");
		industryLV = (ListView) findViewById(R.id.industry_list_listview);

		new Thread(new Runnable() {

			@Override
			public void run() {
				List<IndustryList> list1 = HttpUtil
						.getIndustryList(getApplicationContext());
				// A null fetch result posts nothing, so the list stays unbound.
				if (list1 != null) {
					Message msg = new Message();
					msg.what = INDUSTRYLIST;
					msg.obj = list1;
					handler.sendMessage(msg);
				}

			}
		}).start();

		industryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				Intent intent = new Intent(IndustrylistActivity.this,
						IndustrysActivity.class);
				Bundle bundle = new Bundle();
				postion = arg2;
				// Passes the tapped group's item list in the "industry" extra.
				bundle.putSerializable("industry", (Serializable) list.get(
						postion).Industrys);
				intent.putExtras(bundle);
				// Any value of the incoming extra is forwarded as "yes". This tells
				// IndustrysActivity to use EnterpriseDataActivity's static fields instead of
				// CreateEnterpriseActivity's.
				if (getIntent().getStringExtra("isEnterpriseData") != null) {
					intent.putExtra("isEnterpriseData", "yes");
				}
				startActivity(intent);

			}
		});

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INDUSTRYLIST:
				list = (List<IndustryList>) msg.obj;

				adapter = new IndustryAdapter(getApplicationContext(), list);
				industryLV.setAdapter(adapter);

				break;
			}

		};
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent industryIntent = new Intent();
			StringBuffer buffer = new StringBuffer();
			StringBuffer bufferID = new StringBuffer();
			// Example: selected items A (id 3) and B (id 7) give names "A,B" once the trailing
			// comma is cut, and ids "3|7|", which keeps its trailing pipe.
			for(int i=0;list!=null&&i<list.size();i++){
				for(int j=0;j<list.get(i).Industrys.size();j++){
					if(list.get(i).Industrys.get(j).flag==1){
						buffer.append(list.get(i).Industrys.get(j).IndustryName+",");
						bufferID.append(list.get(i).Industrys.get(j).IndustryId+"|");
					}
				}
			}

			// With nothing selected the result intent carries no extras, yet RESULT_OK is still
			// set.
			if(buffer.length()>0&&bufferID.length()>0){
				industryIntent.putExtra("IndustryName", buffer.toString().substring(0,buffer.length()-1));
				industryIntent.putExtra("IndustryId", bufferID.toString());
				
			}

			setResult(RESULT_OK, industryIntent);
			finish();
			break;
		}
		// Returns false even after handling the home item.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reacts only to the first Back event of a press, not to auto-repeats, and builds the same
		// result as the home button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent industryIntent = new Intent();
			StringBuffer buffer = new StringBuffer();
			StringBuffer bufferID = new StringBuffer();
			for(int i=0;list!=null&&i<list.size();i++){
				for(int j=0;j<list.get(i).Industrys.size();j++){
					if(list.get(i).Industrys.get(j).flag==1){
						buffer.append(list.get(i).Industrys.get(j).IndustryName+",");
						bufferID.append(list.get(i).Industrys.get(j).IndustryId+"|");
					}
				}
			}

			if(buffer.length()>0&&bufferID.length()>0){
				industryIntent.putExtra("IndustryName", buffer.toString().substring(0,buffer.length()-1));
				industryIntent.putExtra("IndustryId", bufferID.toString());
			}

			setResult(RESULT_OK, industryIntent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
