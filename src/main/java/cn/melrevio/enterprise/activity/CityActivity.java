/*
 * Lists the cities of the province whose id arrives in the "provinceid" extra, loading them on a
 * worker thread and handing them to the handler, which builds the CityAdapter. Touching a SideBar
 * letter jumps the list to that letter's first city. Picking a city writes its id, and appends its
 * name, into static fields of CreateEnterpriseActivity, and also of EnterpriseDataActivity when
 * the "isEnterpriseData" extra is present; it then finishes.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.melrevio.enerprise.model.City;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.adapter.CityAdapter;
import cn.melrevio.enterprise.util.HttpUtil;
import cn.melrevio.enterprise.util.SideBar;
import cn.melrevio.enterprise.util.SideBar.OnTouchingLetterChangedListener;

import java.util.List;

public class CityActivity extends Activity {
	ListView listview;
	String provinceid;
	List<City> cityList;
	CityAdapter adapter;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("选择省份");
		setContentView(R.layout.activity_province);
		provinceid = getIntent().getStringExtra("provinceid");
		listview = (ListView) findViewById(R.id.province_listview);
		sideBar = (SideBar) findViewById(R.id.province_sidrbar);
		dialog = (TextView) findViewById(R.id.province_dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// Letter touches before the list has loaded are ignored, since there is no adapter
				// to ask yet.
				if(adapter == null){
					return;
				}
				// A result of -1 means no city falls under that letter, and the list stays where
				// it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					listview.setSelection(position);
				}
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				CreateEnterpriseActivity.cityId =  cityList.get(arg2).CityId +"" ;
				// Appends to the name already stored, so earlier text stays in front: "A" becomes
				// "A B".
				CreateEnterpriseActivity.addressname = CreateEnterpriseActivity.addressname + " " +cityList.get(arg2).CityName;
				if(getIntent().getStringExtra("isEnterpriseData") != null){
				
				EnterpriseDataActivity.cityId =  cityList.get(arg2).CityId +"" ;
				EnterpriseDataActivity.addressname = EnterpriseDataActivity.addressname + " " +cityList.get(arg2).CityName;
				Message msg = new Message();
				msg.what = 5;
				// Message 5 tells EnterpriseDataActivity, through its static handler, that cityId
				// and addressname have changed.
				EnterpriseDataActivity.handler.sendMessage(msg);

				
				}
				finish();
			}
		});
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<City> list = HttpUtil.getCityList(getApplicationContext(), provinceid);
				// A null list sends nothing, so the list stays empty, the adapter stays null and
				// the SideBar does nothing.
				if(list != null){
				Message message = new Message();
				message.what = 1;
				message.obj = list;
				handler.sendMessage(message);
				}
			}
		}).start();
	}
	private SideBar sideBar;
	private TextView dialog;
	public boolean onCreateOptionsMenu(Menu menu){
		return super.onCreateOptionsMenu(menu);
	}
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
		case android.R.id.home:
			finish();
			break;
		
		}
		return false;
	}
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// The click listener indexes this list by row position, so it must be the same
				// list that was given to the adapter.
				cityList = (List<City>) msg.obj;
				adapter = new CityAdapter(getApplicationContext(), cityList);
			listview.setAdapter(adapter);
				break;
			
			}
		};
	};
}
